/*
 * Builds one Measurement per mode with fixed values and inserts it through DatabaseManager's
 * insert call for that mode. It also reads a mode's table back through the matching getAll call.
 * freshDatabase must run first in each test, since it replaces the shared manager whose result
 * save and load are given.
 */
package com.dalsatec.dbmanager;

import android.content.Context;

import com.dalsatec.model.Measurement;
import com.dalsatec.model.MeasurementAnglemeter;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementProtractor;
import com.dalsatec.model.MeasurementRuler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: saves one measurement of a kind (the mode numbers 0 to 6) through DatabaseManager
 * and reads the kind's rows back as the record list takes them.
 */
public final class SavedRecords {
    /**
     * Fixed timestamp stored as the date of every saved record, so tests can format it into the
     * expected Date cell.
     */
    public static final long DATE = 1700000000000L;

    private SavedRecords() {
    }

    /** The manager is a process-wide singleton: each test starts on a new database file. */
    public static DatabaseManager freshDatabase(Context context) throws Exception {
        // Closing the old instance before clearing the static field releases its open database.
        // getDatabaseManager then finds null and creates a new manager.
        Field field = DatabaseManager.class.getDeclaredField("mDBManager");
        field.setAccessible(true);
        if (field.get(null) != null)
            ((DatabaseManager) field.get(null)).closeDatabase();
        field.set(null, null);
        return DatabaseManager.getDatabaseManager(context);
    }

    public static void save(DatabaseManager db, int mode, String title, String unit) {
        Measurement m;
        // Modes 0 to 2 share one anglemeter object with the fields of all three tables set, so
        // whichever table is written finds its columns filled. Negative modes also take this
        // branch.
        if (mode <= 2) {
            MeasurementAnglemeter a = new MeasurementAnglemeter();
            a.setAngleSingle(12.3456);
            a.setAngle1(10.5);
            a.setAngle2(40.25);
            a.setAngleDiff(29.75);
            a.setAngleHorizontal(1.5);
            a.setAngleVertical(-2.25);
            m = a;
        } else if (mode == 3) {
            MeasurementLaser l = new MeasurementLaser();
            l.setAngle(45.678);
            l.setAzimuth(270);
            l.setPitch(3.5);
            l.setRoll(-4.5);
            l.setBearing("W");
            m = l;
        } else if (mode == 4) {
            MeasurementProtractor p = new MeasurementProtractor();
            // These float values are exact in binary, so when read back as doubles they equal
            // 30.5, 5.25 and 6.75.
            p.setAngle(30.5f);
            p.setPitch(5.25f);
            p.setRoll(6.75f);
            m = p;
        } else {
            MeasurementRuler r = new MeasurementRuler();
            r.setLength(2.5f);
            r.setWidth(4f);
            r.setArea(10f);
            m = r;
        }
        m.setTitle(title);
        m.setUnit(unit);
        m.setNote("note " + title);
        m.setDate(DATE);
        // A mode outside 0 to 6 matches no case and leaves id at -1, which ends in the
        // AssertionError below. An insert that returns a negative id ends there too.
        long id = -1;
        switch (mode) {
            case 0: id = db.insertAnglemeterSingle((MeasurementAnglemeter) m); break;
            case 1: id = db.insertAnglemeterDifference((MeasurementAnglemeter) m); break;
            case 2: id = db.insertAnglemeterBubbleLevel((MeasurementAnglemeter) m); break;
            case 3: id = db.insertLaserAngle((MeasurementLaser) m); break;
            case 4: id = db.insertProtractorAngle((MeasurementProtractor) m); break;
            case 5: id = db.insertRulerLength((MeasurementRuler) m); break;
            case 6: id = db.insertRulerArea((MeasurementRuler) m); break;
        }
        if (id < 0)
            throw new AssertionError("not saved: mode " + mode);
    }

    public static List<Measurement> load(DatabaseManager db, int mode) {
        // Rows are copied into a new list. A mode outside 0 to 6 gives an empty list.
        List<Measurement> list = new ArrayList<>();
        switch (mode) {
            case 0: list.addAll(db.getAllAnglemeterSingle()); break;
            case 1: list.addAll(db.getAllAnglemeterDifference()); break;
            case 2: list.addAll(db.getAllAnglemeterBubble()); break;
            case 3: list.addAll(db.getAllLaserAngle()); break;
            case 4: list.addAll(db.getAllProtractorAngle()); break;
            case 5: list.addAll(db.getAllRulerLength()); break;
            case 6: list.addAll(db.getAllRulerArea()); break;
        }
        return list;
    }
}
