/*
 * Robolectric tests of DatabaseManager against the application context. Each kind of record is
 * inserted, read back with its getAll method and compared field by field. Image details are looked
 * up by name, and single-row and whole-table deletes are checked through their boolean results.
 * The helper titled fills the fields every kind shares: the note is derived from the title and the
 * date is fixed at 1000, so exact values can be compared after reading back.
 */
package com.dalsatec.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.dalsatec.model.MeasurementAnglemeter;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementProtractor;
import com.dalsatec.model.MeasurementRuler;
import com.libs.gallery.model.ImageDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private DatabaseManager db;

    @Before
    public void setUp() {
        // The manager is a process-wide singleton, so rows of earlier tests are cleared first.
        db = DatabaseManager.getDatabaseManager(RuntimeEnvironment.getApplication());
        // The measurement tables are emptied because the checks below read index 0 or count rows.
        db.deleteAllAnglemeterSingle();
        db.deleteAllAnglemeterDifference();
        db.deleteAllAnglemeterBubble();
        db.deleteAllLaserAngle();
        db.deleteAllProtractor();
        db.deleteAllRulerLength();
        db.deleteAllRulerArea();
    }

    /**
     * Generic over Measurement, so one helper fills title, unit, note and date on any kind and
     * returns the same object for chaining.
     */
    private static <T extends com.dalsatec.model.Measurement> T titled(T m, String title) {
        m.setTitle(title);
        m.setUnit("°");
        m.setNote("note " + title);
        // A fixed date lets the read-back value be compared exactly.
        m.setDate(1000L);
        return m;
    }

    @Test
    public void anglemeterKindsAreSavedAndReadBack() {
        MeasurementAnglemeter single = titled(new MeasurementAnglemeter(), "single");
        single.setAngleSingle(12.5);
        long id = db.insertAnglemeterSingle(single);
        // insert returns the new row id, positive on success, and also stores it on the object.
        assertTrue(id > 0);
        assertEquals(id, single.getId());

        MeasurementAnglemeter diff = titled(new MeasurementAnglemeter(), "diff");
        diff.setAngle1(10);
        diff.setAngle2(40);
        diff.setAngleDiff(30);
        db.insertAnglemeterDifference(diff);

        MeasurementAnglemeter bubble = titled(new MeasurementAnglemeter(), "bubble");
        bubble.setAngleHorizontal(1.5);
        bubble.setAngleVertical(-2.5);
        db.insertAnglemeterBubbleLevel(bubble);

        MeasurementAnglemeter readSingle = db.getAllAnglemeterSingle().get(0);
        assertEquals("single", readSingle.getTitle());
        assertEquals("°", readSingle.getUnit());
        assertEquals("note single", readSingle.getNote());
        assertEquals(1000L, readSingle.getDate());
        assertEquals(12.5, readSingle.getAngleSingle(), 1e-9);
        assertEquals(id, readSingle.getId());

        MeasurementAnglemeter readDiff = db.getAllAnglemeterDifference().get(0);
        assertEquals(10, readDiff.getAngle1(), 1e-9);
        assertEquals(40, readDiff.getAngle2(), 1e-9);
        assertEquals(30, readDiff.getAngleDiff(), 1e-9);

        MeasurementAnglemeter readBubble = db.getAllAnglemeterBubble().get(0);
        assertEquals(1.5, readBubble.getAngleHorizontal(), 1e-9);
        assertEquals(-2.5, readBubble.getAngleVertical(), 1e-9);
    }

    @Test
    public void laserProtractorAndRulerAreSavedAndReadBack() {
        MeasurementLaser laser = titled(new MeasurementLaser(), "laser");
        laser.setAngle(45);
        laser.setAzimuth(270);
        laser.setPitch(3);
        laser.setRoll(-4);
        laser.setBearing("N0W");
        db.insertLaserAngle(laser);
        MeasurementLaser readLaser = db.getAllLaserAngle().get(0);
        assertEquals(45, readLaser.getAngle(), 1e-9);
        assertEquals(270, readLaser.getAzimuth(), 1e-9);
        assertEquals(3, readLaser.getPitch(), 1e-9);
        assertEquals(-4, readLaser.getRoll(), 1e-9);
        assertEquals("N0W", readLaser.getBearing());

        MeasurementProtractor protractor = titled(new MeasurementProtractor(), "protractor");
        protractor.setAngle(60);
        protractor.setPitch(1);
        protractor.setRoll(2);
        db.insertProtractorAngle(protractor);
        MeasurementProtractor readProtractor = db.getAllProtractorAngle().get(0);
        assertEquals(60, readProtractor.getAngle(), 1e-6);
        assertEquals(2, readProtractor.getRoll(), 1e-6);

        MeasurementRuler length = titled(new MeasurementRuler(), "length");
        // Ruler values are floats, so they are compared within 1e-6.
        length.setLength(2.5f);
        db.insertRulerLength(length);
        assertEquals(2.5f, db.getAllRulerLength().get(0).getLength(), 1e-6);

        MeasurementRuler area = titled(new MeasurementRuler(), "area");
        area.setLength(2f);
        area.setWidth(3f);
        area.setArea(6f);
        db.insertRulerArea(area);
        MeasurementRuler readArea = db.getAllRulerArea().get(0);
        assertEquals(3f, readArea.getWidth(), 1e-6);
        assertEquals(6f, readArea.getArea(), 1e-6);
    }

    @Test
    public void imageDetailsAreFoundByName() {
        ImageDetails details = new ImageDetails();
        details.setName("IMG_1.jpg");
        details.setAngle(33);
        details.setBearing("S10E");
        details.setArtist("me");
        db.insertImageDetails(details);
        ImageDetails other = new ImageDetails();
        other.setName("IMG_2.jpg");
        db.insertImageDetails(other);

        ImageDetails found = db.getImageDetails("IMG_1.jpg");
        assertEquals(details.getId(), found.getId());
        assertEquals(33, found.getAngle(), 1e-9);
        assertEquals("S10E", found.getBearing());
        assertEquals("me", found.getArtist());
        // A name with no stored row gives an object with id 0 rather than null.
        assertEquals(0, db.getImageDetails("missing.jpg").getId());
    }

    @Test
    public void deleteOneAndDeleteAll() {
        MeasurementRuler first = titled(new MeasurementRuler(), "a");
        MeasurementRuler second = titled(new MeasurementRuler(), "b");
        db.insertRulerLength(first);
        db.insertRulerLength(second);
        // Deleting an id reports true once; a second delete of the same id finds no row and
        // reports false.
        assertTrue(db.deleteRowRulerLength(first.getId()));
        assertFalse(db.deleteRowRulerLength(first.getId()));
        List<MeasurementRuler> left = db.getAllRulerLength();
        assertEquals(1, left.size());
        assertEquals("b", left.get(0).getTitle());

        MeasurementRuler area = titled(new MeasurementRuler(), "area");
        db.insertRulerArea(area);
        assertTrue(db.deleteRowRulerArea(area.getId()));
        MeasurementProtractor protractor = titled(new MeasurementProtractor(), "p");
        db.insertProtractorAngle(protractor);
        assertTrue(db.deleteRowProtractor(protractor.getId()));
        // Protractor rows are deleted by id the same way, leaving that table empty.
        assertTrue(db.getAllProtractorAngle().isEmpty());

        // Two rows saved: delete-all reports true and leaves none; on an empty table it reports false.
        for (int i = 0; i < 2; i++) {
            db.insertAnglemeterSingle(titled(new MeasurementAnglemeter(), "s" + i));
            db.insertAnglemeterDifference(titled(new MeasurementAnglemeter(), "d" + i));
            db.insertAnglemeterBubbleLevel(titled(new MeasurementAnglemeter(), "b" + i));
            db.insertLaserAngle(titled(new MeasurementLaser(), "l" + i));
        }
        assertTrue(db.deleteAllAnglemeterSingle());
        assertTrue(db.deleteAllAnglemeterDifference());
        assertTrue(db.deleteAllAnglemeterBubble());
        assertTrue(db.deleteAllLaserAngle());
        assertTrue(db.getAllAnglemeterSingle().isEmpty());
        assertTrue(db.getAllLaserAngle().isEmpty());
        assertFalse(db.deleteAllAnglemeterSingle());
    }
}
