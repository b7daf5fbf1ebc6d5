/*
 * Stores measurement records for several tools (anglemeter single, difference and bubble-level
 * readings, laser level angles, ruler lengths and areas, protractor angles), plus gallery image
 * details, in a local SQLite database and reads them back. A caller gets the one shared instance
 * from either getDatabaseManager overload, and whichever overload runs first fixes the
 * SQLiteOpenHelper for the rest of the process. Each data method opens the writable database
 * through openDatabase when the cached handle is null or closed. Insert methods turn a model
 * object into ContentValues, insert it with replace-on-conflict and write the new row ID back into
 * the object. Get methods turn each cursor row into a new model object, and delete methods remove
 * either every row of a table or one row by id. A RuntimeException is caught and printed, and the
 * method then returns -1, false, or an empty or partial list instead of throwing.
 */
package com.dalsatec.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.libs.gallery.model.ImageDetails;
import com.dalsatec.model.MeasurementAnglemeter;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementProtractor;
import com.dalsatec.model.MeasurementRuler;

import java.util.ArrayList;
import java.util.List;

/**
 * Creating DatabaseManager Class
 * Needs Singleton Pattern (Restrict class instantiation to one object)
 * 操作資料庫的方法
 */
public class DatabaseManager {
    // Database helper
    private static SQLiteOpenHelper mDatabaseHelper;
    /**
     * Cached connection that every data method of the single instance shares. It stays open
     * between calls and is replaced only when it is null or has been closed, so after
     * closeDatabase the next data call reopens it.
     */
    private SQLiteDatabase mDatabase;
    // Singleton instance
    private static DatabaseManager mDBManager;


    /**
     * 建構子
     * private for Singleton Pattern
     */
    private DatabaseManager() {
    }


    /**
     * Using Singleton Pattern
     * 單例
     *
     * @param mDatabaseHelper Database Helper
     */
    public static synchronized DatabaseManager getDatabaseManager(SQLiteOpenHelper mDatabaseHelper) {
        // 如果還沒有創建數據庫管理
        if (mDBManager == null) {
            //初始化數據庫管理
            mDBManager = new DatabaseManager();
            // 初始化數據庫助理
            DatabaseManager.mDatabaseHelper = mDatabaseHelper;
        }
        // The helper is stored only when the instance is first created. A later call that passes a
        // different helper gets the existing instance back, and the first helper stays in use.
        return mDBManager;
    }


    /**
     * Using Singleton Pattern
     *
     * @param context Context
     * @return DatabaseManager
     */
    public static synchronized DatabaseManager getDatabaseManager(Context context) {
        // Same lazy creation as the other overload. Because both static methods are synchronized
        // on the class, two threads cannot each create an instance.
        if (mDBManager == null) {
            mDBManager = new DatabaseManager();
            // Building the helper from the application context means it keeps no reference to a
            // short-lived caller context such as an Activity.
            mDatabaseHelper = new DatabaseOpenHelper(context.getApplicationContext());
        }
        // Returns the existing instance unchanged on every call after the first, and the context
        // argument is then ignored.
        return mDBManager;
    }


    /**
     * Opens database for operations
     *
     * @return database
     */
    public synchronized SQLiteDatabase openDatabase() {
        //如果數據庫為空或未打開，取得可寫的數據庫
        if (mDatabase == null || !mDatabase.isOpen()) {
            // Only the reopen runs under the instance lock. The data methods read mDatabase
            // directly after calling this method and ignore its return value.
            try {
                // On first use, getWritableDatabase lets the helper create or upgrade the
                // database, and it can throw if the database file cannot be opened for writing.
                mDatabase = mDatabaseHelper.getWritableDatabase();
            } catch (RuntimeException e) {
                // The exception is only printed, so mDatabase keeps its previous value, which may
                // be null or a closed handle.
                e.printStackTrace();
            }
        }
        // May be null if the first open failed. The data methods use mDatabase inside their try
        // blocks, so a failed open shows up there as a caught exception and produces their error
        // return.
        return mDatabase;
    }


    /**
     * 關閉數據庫
     */
    public synchronized void closeDatabase() {
        // 如果數據庫不爲空且正在打開
        if (mDatabase != null && mDatabase.isOpen())
            // 關閉數據庫
            mDatabase.close();
    }


    /**
     * Insert data to the SQLite database
     * 插入一個 Measurement Anglemeter 的值
     *
     * @param measurementAnglemeter Anglemeter Measurement result
     * @return the inserted new row ID
     */
    public long insertAnglemeterSingle(MeasurementAnglemeter measurementAnglemeter) {
        // Opening happens on demand, so callers need not call openDatabase before inserting.
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            //創建新的ContentValues
            ContentValues values = new ContentValues();
            // Keys mix TableStatements constants with literal names such as unit. Each key must
            // match a column of table_anglemeter_single, or the insert throws and the method
            // returns -1.
            values.put(TableStatements.COLUMN_TITLE, measurementAnglemeter.getTitle());
            values.put("unit", measurementAnglemeter.getUnit());
            // Only the single angle is written here. The difference and bubble-level values of the
            // same model class go to their own tables through the methods below.
            values.put(TableStatements.COLUMN_ANGLE, measurementAnglemeter.getAngleSingle());
            values.put(TableStatements.COLUMN_NOTE, measurementAnglemeter.getNote());
            values.put(TableStatements.COLUMN_DATE, measurementAnglemeter.getDate());
            // 插入新的行，衝突時取代舊的行
            long insertId = mDatabase.insertWithOnConflict("table_anglemeter_single", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            // setId receives whatever insertWithOnConflict returned, so the caller's object
            // carries the new row ID. For example, if the insert returns 7, the object's id
            // becomes 7 and the method returns 7.
            measurementAnglemeter.setId(insertId);
            return insertId;
        } catch (RuntimeException e) {
            e.printStackTrace();
            // -1 is also the value insertWithOnConflict reports on failure, so callers check a
            // single sentinel. On this path setId is skipped and the object keeps its earlier id.
            return -1;
        }
    }


    /**
     * 取得所有的 Measurement Anglemeter 的值
     *
     * @return List<MeasurementAnglemeter>
     */
    public List<MeasurementAnglemeter> getAllAnglemeterSingle() {
        // The list is created before the try, so the result is never null. An empty table gives an
        // empty list, and a failure partway through gives the rows mapped before it.
        List<MeasurementAnglemeter> anglemeterList = new ArrayList<>();
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // No selection, grouping, ordering or limit is given. Every row comes back in the
            // order SQLite returns it, restricted to the columns in
            // SELECTED_COLUMNS_ANGLE_METER_SINGLE.
            Cursor cursor = mDatabase.query("table_anglemeter_single", TableStatements.SELECTED_COLUMNS_ANGLE_METER_SINGLE,
                    null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // The cursor starts before the first row, so each moveToNext call visits rows 0
                // through count-1 once and returns false after the last.
                while (cursor.moveToNext()) {
                    MeasurementAnglemeter measurementAnglemeter = new MeasurementAnglemeter();
                    // getColumnIndex looks up names within the query's projection, so every name
                    // read here must be in SELECTED_COLUMNS_ANGLE_METER_SINGLE. A missing name
                    // gives index -1.
                    measurementAnglemeter.setId(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_ID)));
                    measurementAnglemeter.setTitle(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_TITLE)));
                    measurementAnglemeter.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    measurementAnglemeter.setAngleSingle(cursor.getDouble(cursor.getColumnIndex(TableStatements.COLUMN_ANGLE)));
                    measurementAnglemeter.setNote(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_NOTE)));
                    measurementAnglemeter.setDate(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_DATE)));
                    // A new model object is built for every row, so list entries never share
                    // state.
                    anglemeterList.add(measurementAnglemeter);
                }
            }
            // 關閉物件並釋放所有系統資源
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return anglemeterList;
    }


    /**
     * Delete all records from the table
     * 刪除在資料表中的所有資料
     *
     * @return true when at least one row was removed
     */
    public boolean deleteAllAnglemeterSingle() {
        // Like the other methods, this one opens the database on demand, so clearing works even
        // after closeDatabase.
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // The condition and arguments are null, so every row in the table is removed; true when
            // at least one row went.
            return mDatabase.delete("table_anglemeter_single", null, null) > 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Reached only after an exception. An empty table also returns false through the count
        // test above, so false does not tell a failure apart from an empty table.
        return false;
    }


    /**
     * Insert data to the SQLite database
     * 插入一個 Measurement Anglemeter Difference 的值
     *
     * @param measurementAnglemeter AnglemeterDifference Measurement result
     * @return the inserted new row ID
     */
    public long insertAnglemeterDifference(MeasurementAnglemeter measurementAnglemeter) {
        // Same flow as insertAnglemeterSingle but aimed at table_anglemeter_difference, with two
        // input angles and their difference in place of a single angle.
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            //創建新的ContentValues
            ContentValues values = new ContentValues();
            values.put(TableStatements.COLUMN_TITLE, measurementAnglemeter.getTitle());
            values.put("unit", measurementAnglemeter.getUnit());
            values.put("angle1", measurementAnglemeter.getAngle1());
            values.put("angle2", measurementAnglemeter.getAngle2());
            // The difference is stored exactly as the model supplies it. This method neither
            // recomputes it from angle1 and angle2 nor checks it against them.
            values.put("difference", measurementAnglemeter.getAngleDiff());
            values.put(TableStatements.COLUMN_NOTE, measurementAnglemeter.getNote());
            values.put(TableStatements.COLUMN_DATE, measurementAnglemeter.getDate());
            // 插入新的行，衝突時取代舊的行
            long insertId = mDatabase.insertWithOnConflict("table_anglemeter_difference", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            // Writes the new row ID, or -1 from a failed insert, back into the caller's object.
            measurementAnglemeter.setId(insertId);
            return insertId;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * 取得所有的 Measurement Anglemeter Difference 的值
     *
     * @return List<MeasurementAnglemeter>
     */
    public List<MeasurementAnglemeter> getAllAnglemeterDifference() {
        // Never null: an empty list for an empty table or a failure before the first row.
        List<MeasurementAnglemeter> anglemeterList = new ArrayList<>();
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // Uses the difference table's own projection constant, which must include the angle1,
            // angle2 and difference names read below.
            Cursor cursor = mDatabase.query("table_anglemeter_difference", TableStatements.SELECTED_COLUMNS_ANGLE_METER_DIFFERENCE,
                    null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MeasurementAnglemeter measurementAnglemeter = new MeasurementAnglemeter();
                    measurementAnglemeter.setId(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_ID)));
                    measurementAnglemeter.setTitle(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_TITLE)));
                    measurementAnglemeter.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    measurementAnglemeter.setAngle1(cursor.getDouble(cursor.getColumnIndex("angle1")));
                    measurementAnglemeter.setAngle2(cursor.getDouble(cursor.getColumnIndex("angle2")));
                    // The difference is read back from its own column, not derived from the two
                    // angles just read.
                    measurementAnglemeter.setAngleDiff(cursor.getDouble(cursor.getColumnIndex("difference")));
                    measurementAnglemeter.setNote(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_NOTE)));
                    measurementAnglemeter.setDate(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_DATE)));
                    anglemeterList.add(measurementAnglemeter);
                }
            }
            // 關閉物件並釋放所有系統資源
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return anglemeterList;
    }


    /**
     * Delete all records from the table
     * 刪除在資料表中的所有資料
     *
     * @return true when at least one row was removed
     */
    public boolean deleteAllAnglemeterDifference() {
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // A null where clause removes every row. The result is true only if at least one row
            // was deleted, so clearing an already empty table returns false.
            return mDatabase.delete("table_anglemeter_difference", null, null) > 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Insert data to the SQLite database
     * 插入一個 Measurement Anglemeter BubbleLevel 的值
     *
     * @param measurementAnglemeter AnglemeterBubbleLevel Measurement result
     * @return the inserted new row ID
     */
    public long insertAnglemeterBubbleLevel(MeasurementAnglemeter measurementAnglemeter) {
        // Same flow as the other anglemeter inserts, aimed at table_anglemeter_bubble_level.
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            //創建新的ContentValues
            ContentValues values = new ContentValues();
            values.put(TableStatements.COLUMN_TITLE, measurementAnglemeter.getTitle());
            values.put("unit", measurementAnglemeter.getUnit());
            // The horizontal and vertical angles go into separate literal-named columns.
            // getAllAnglemeterBubble reads them back under the same names, so renaming one side
            // alone breaks the round trip.
            values.put("angle_horizontal", measurementAnglemeter.getAngleHorizontal());
            values.put("angle_vertical", measurementAnglemeter.getAngleVertical());
            values.put(TableStatements.COLUMN_NOTE, measurementAnglemeter.getNote());
            values.put(TableStatements.COLUMN_DATE, measurementAnglemeter.getDate());
            // 插入新的行，衝突時取代舊的行
            long insertId = mDatabase.insertWithOnConflict("table_anglemeter_bubble_level", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            // Writes the new row ID back so the caller can later match this object to its stored
            // row.
            measurementAnglemeter.setId(insertId);
            return insertId;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * 取得所有的 Measurement Anglemeter BubbleLevel 的值
     *
     * @return List<MeasurementAnglemeter>
     */
    public List<MeasurementAnglemeter> getAllAnglemeterBubble() {
        // Never null: an empty list for an empty table or a failure before the first row.
        List<MeasurementAnglemeter> anglemeterList = new ArrayList<>();
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // Reads every bubble-level row through SELECTED_COLUMNS_ANGLE_METER_BUBBLE_LEVEL,
            // which must contain angle_horizontal and angle_vertical.
            Cursor cursor = mDatabase.query("table_anglemeter_bubble_level", TableStatements.SELECTED_COLUMNS_ANGLE_METER_BUBBLE_LEVEL,
                    null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MeasurementAnglemeter measurementAnglemeter = new MeasurementAnglemeter();
                    measurementAnglemeter.setId(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_ID)));
                    measurementAnglemeter.setTitle(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_TITLE)));
                    measurementAnglemeter.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    // The horizontal and vertical values are read with getDouble and set back on
                    // the same model fields the insert took them from.
                    measurementAnglemeter.setAngleHorizontal(cursor.getDouble(cursor.getColumnIndex("angle_horizontal")));
                    measurementAnglemeter.setAngleVertical(cursor.getDouble(cursor.getColumnIndex("angle_vertical")));
                    measurementAnglemeter.setNote(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_NOTE)));
                    measurementAnglemeter.setDate(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_DATE)));
                    anglemeterList.add(measurementAnglemeter);
                }
            }
            // 關閉物件並釋放所有系統資源
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return anglemeterList;
    }


    /**
     * Delete all records from the table
     * 刪除在資料表中的所有資料
     *
     * @return true when at least one row was removed
     */
    public boolean deleteAllAnglemeterBubble() {
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // Removes every row of the bubble-level table and returns true only when at least one
            // row existed.
            return mDatabase.delete("table_anglemeter_bubble_level", null, null) > 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Insert data to the SQLite database
     * 插入一個 Measurement Laser level angle 的值
     *
     * @param measurementLaser Laser angle Measurement result
     * @return the inserted new row ID
     */
    public long insertLaserAngle(MeasurementLaser measurementLaser) {
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            //創建新的ContentValues
            ContentValues values = new ContentValues();
            // This table has no unit column. Besides title, note and date, it stores the angle
            // together with azimuth, pitch, roll and bearing, the same orientation columns the
            // gallery table uses.
            values.put(TableStatements.COLUMN_TITLE, measurementLaser.getTitle());
            values.put(TableStatements.COLUMN_ANGLE, measurementLaser.getAngle());
            values.put(TableStatements.COLUMN_AZIMUTH, measurementLaser.getAzimuth());
            values.put(TableStatements.COLUMN_PITCH, measurementLaser.getPitch());
            values.put(TableStatements.COLUMN_ROLL, measurementLaser.getRoll());
            // Bearing is stored as given by the model, and getAllLaserAngle reads it back with
            // getString while the other orientation fields use getDouble.
            values.put(TableStatements.COLUMN_BEARING, measurementLaser.getBearing());
            values.put(TableStatements.COLUMN_NOTE, measurementLaser.getNote());
            values.put(TableStatements.COLUMN_DATE, measurementLaser.getDate());
            // 插入新的行，衝突時取代舊的行
            long insertId = mDatabase.insertWithOnConflict("table_laser_level_angle", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            // Writes the new row ID back into the caller's object.
            measurementLaser.setId(insertId);
            return insertId;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * 取得所有的 Measurement Laser level angle 的值
     *
     * @return List<MeasurementLaser>
     */
    public List<MeasurementLaser> getAllLaserAngle() {
        // Never null: an empty list for an empty table or a failure before the first row.
        List<MeasurementLaser> laserList = new ArrayList<>();
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // Reads every laser row through SELECTED_COLUMNS_LASER_LEVEL_ANGLE, which must include
            // each orientation column read below.
            Cursor cursor = mDatabase.query("table_laser_level_angle", TableStatements.SELECTED_COLUMNS_LASER_LEVEL_ANGLE,
                    null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MeasurementLaser measurementLaser = new MeasurementLaser();
                    measurementLaser.setId(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_ID)));
                    measurementLaser.setTitle(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_TITLE)));
                    measurementLaser.setAngle(cursor.getDouble(cursor.getColumnIndex(TableStatements.COLUMN_ANGLE)));
                    measurementLaser.setAzimuth(cursor.getDouble(cursor.getColumnIndex(TableStatements.COLUMN_AZIMUTH)));
                    measurementLaser.setPitch(cursor.getDouble(cursor.getColumnIndex(TableStatements.COLUMN_PITCH)));
                    measurementLaser.setRoll(cursor.getDouble(cursor.getColumnIndex(TableStatements.COLUMN_ROLL)));
                    // Bearing is read as text, matching how it comes back from the model getter,
                    // unlike the numeric columns around it.
                    measurementLaser.setBearing(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_BEARING)));
                    measurementLaser.setNote(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_NOTE)));
                    measurementLaser.setDate(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_DATE)));
                    laserList.add(measurementLaser);
                }
            }
            // 關閉物件並釋放所有系統資源
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return laserList;
    }


    /**
     * Delete all records from the table
     * 刪除在資料表中的所有資料
     *
     * @return true when at least one row was removed
     */
    public boolean deleteAllLaserAngle() {
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // Clears the laser table and returns true only if at least one row was removed.
            return mDatabase.delete("table_laser_level_angle", null, null) > 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Insert data to the SQLite database
     * 插入一個 Image Details results 的值
     *
     * @param imageDetails Image detail measurement results
     * @return the inserted new row ID
     */
    public long insertImageDetails(ImageDetails imageDetails) {
        // Same flow as the measurement inserts, but the source object is an ImageDetails and the
        // target is the gallery table.
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            //創建新的ContentValues
            ContentValues values = new ContentValues();
            // The gallery name column is the key getImageDetails later searches on. The date
            // column holds the image's last-modified value, not a measurement time.
            values.put(TableStatements.COLUMN_GALLERY_NAME, imageDetails.getName());
            values.put(TableStatements.COLUMN_DATE, imageDetails.getDateLastModified());
            values.put(TableStatements.COLUMN_ANGLE, imageDetails.getAngle());
            values.put(TableStatements.COLUMN_AZIMUTH, imageDetails.getAzimuth());
            values.put(TableStatements.COLUMN_PITCH, imageDetails.getPitch());
            values.put(TableStatements.COLUMN_ROLL, imageDetails.getRoll());
            values.put(TableStatements.COLUMN_BEARING, imageDetails.getBearing());
            values.put(TableStatements.COLUMN_GALLERY_ARTIST, imageDetails.getArtist());
            values.put(TableStatements.COLUMN_GALLERY_COPYRIGHT, imageDetails.getCopyright());
            values.put(TableStatements.COLUMN_GALLERY_COMMENT, imageDetails.getComment());
            values.put(TableStatements.COLUMN_GALLERY_DESCRIPTION, imageDetails.getDescription());
            // 插入新的行，衝突時取代舊的行
            long insertId = mDatabase.insertWithOnConflict("table_smart_tools_laser_gallery", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            // Writes the new row ID back into the caller's ImageDetails.
            imageDetails.setId(insertId);
            return insertId;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * 取得所有的 Image Details 的值
     *
     * @return List<ImageDetails>
     */
    public List<ImageDetails> getImageDetailsList(String name) {
        // Never null: an empty list when the table is empty or the read fails before the first
        // row.
        List<ImageDetails> detailsList = new ArrayList<>();
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // No selection is passed to the query, so every gallery row is read, in the order
            // SQLite returns them.
            Cursor cursor = mDatabase.query("table_smart_tools_laser_gallery", TableStatements.SELECTED_COLUMNS_GALLERY_SMART_LASER_LEVEL,
                    null, null, null, null, null, null);
            // The loop advances the cursor first, so an empty result ends the loop immediately and
            // the list stays empty.
            while (cursor.moveToNext()) {
                if (cursor != null && cursor.getCount() > 0) {
                    ImageDetails imageDetails = new ImageDetails();
                    imageDetails.setId(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_ID)));
                    imageDetails.setName(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_GALLERY_NAME)));
                    imageDetails.setDateLastModified(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_DATE)));
                    imageDetails.setAngle(cursor.getDouble(cursor.getColumnIndex(TableStatements.COLUMN_ANGLE)));
                    imageDetails.setAzimuth(cursor.getDouble(cursor.getColumnIndex(TableStatements.COLUMN_AZIMUTH)));
                    imageDetails.setPitch(cursor.getDouble(cursor.getColumnIndex(TableStatements.COLUMN_PITCH)));
                    imageDetails.setRoll(cursor.getDouble(cursor.getColumnIndex(TableStatements.COLUMN_ROLL)));
                    imageDetails.setBearing(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_BEARING)));
                    imageDetails.setArtist(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_GALLERY_ARTIST)));
                    imageDetails.setCopyright(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_GALLERY_COPYRIGHT)));
                    imageDetails.setDescription(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_GALLERY_DESCRIPTION)));
                    imageDetails.setComment(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_GALLERY_COMMENT)));
                    // Each row adds a separate ImageDetails, so the list size equals the number of
                    // gallery rows read.
                    detailsList.add(imageDetails);
                }
            }
            // 關閉物件並釋放所有系統資源
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return detailsList;
    }


    /**
     * 查詢 Image Details results 回傳所需的行
     */
    public ImageDetails getImageDetails(String name) {
        // A new ImageDetails is returned even when no row matches or the query fails. Callers get
        // an object with default field values rather than null; for example, an unknown name
        // yields an object whose setters were never called.
        ImageDetails imageDetails = new ImageDetails();
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // The name is bound through a ? placeholder, so quotes or other SQL characters in it
            // are matched literally rather than parsed as SQL.
            String where = TableStatements.COLUMN_GALLERY_NAME + " = ?";
            String[] whereArgs = {name};
            Cursor cursor = mDatabase.query("table_smart_tools_laser_gallery", TableStatements.SELECTED_COLUMNS_GALLERY_SMART_LASER_LEVEL,
                    where, whereArgs, null, null, null, null);
            // moveToFirst returns false for an empty result. When several rows share the name,
            // only the first row returned is mapped.
            if (cursor != null && cursor.moveToFirst()) {
                imageDetails.setId(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_ID)));
                imageDetails.setName(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_GALLERY_NAME)));
                imageDetails.setDateLastModified(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_DATE)));
                imageDetails.setAngle(cursor.getDouble(cursor.getColumnIndex(TableStatements.COLUMN_ANGLE)));
                imageDetails.setAzimuth(cursor.getDouble(cursor.getColumnIndex(TableStatements.COLUMN_AZIMUTH)));
                imageDetails.setPitch(cursor.getDouble(cursor.getColumnIndex(TableStatements.COLUMN_PITCH)));
                imageDetails.setRoll(cursor.getDouble(cursor.getColumnIndex(TableStatements.COLUMN_ROLL)));
                imageDetails.setBearing(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_BEARING)));
                imageDetails.setArtist(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_GALLERY_ARTIST)));
                imageDetails.setCopyright(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_GALLERY_COPYRIGHT)));
                imageDetails.setDescription(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_GALLERY_DESCRIPTION)));
                imageDetails.setComment(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_GALLERY_COMMENT)));
            }
            cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The same object is returned whether it was filled from a row or left at its defaults.
        return imageDetails;
    }


    /**
     * Insert data to the SQLite database
     * 插入一個 Measurement ruler length 的值
     *
     * @param measurementRuler ruler length Measurement result
     * @return the inserted new row ID
     */
    public long insertRulerLength(MeasurementRuler measurementRuler) {
        // Same flow as the other inserts, aimed at table_ruler_length, with a single length value.
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            //創建新的ContentValues
            ContentValues values = new ContentValues();
            values.put(TableStatements.COLUMN_TITLE, measurementRuler.getTitle());
            values.put("unit", measurementRuler.getUnit());
            // Length is stored under the literal column name length, which getAllRulerLength reads
            // back with getFloat.
            values.put("length", measurementRuler.getLength());
            values.put(TableStatements.COLUMN_NOTE, measurementRuler.getNote());
            values.put(TableStatements.COLUMN_DATE, measurementRuler.getDate());
            // 插入新的行，衝突時取代舊的行
            long insertId = mDatabase.insertWithOnConflict("table_ruler_length", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            // Writes the new row ID back. deleteRowRulerLength needs this id to remove the row
            // later.
            measurementRuler.setId(insertId);
            return insertId;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * 取得所有的 Measurement Ruler Length 的值
     *
     * @return List<MeasurementRuler>
     */
    public List<MeasurementRuler> getAllRulerLength() {
        // Never null: an empty list for an empty table or a failure before the first row.
        List<MeasurementRuler> rulerList = new ArrayList<>();
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // Reads every ruler-length row through SELECTED_COLUMNS_RULER_LENGTH, which must
            // include unit and length.
            Cursor cursor = mDatabase.query("table_ruler_length", TableStatements.SELECTED_COLUMNS_RULER_LENGTH,
                    null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MeasurementRuler measurementRuler = new MeasurementRuler();
                    measurementRuler.setId(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_ID)));
                    measurementRuler.setTitle(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_TITLE)));
                    measurementRuler.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    // The length column is read back as a float.
                    measurementRuler.setLength(cursor.getFloat(cursor.getColumnIndex("length")));
                    measurementRuler.setNote(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_NOTE)));
                    measurementRuler.setDate(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_DATE)));
                    rulerList.add(measurementRuler);
                }
            }
            // 關閉物件並釋放所有系統資源
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return rulerList;
    }


    /**
     * 刪除 Measurement Ruler Length 中指定 id 的列
     *
     * @return boolean
     */
    public boolean deleteRowRulerLength(long id) {
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // The id is bound as its decimal string, so 42 becomes "42". The result is true only
            // when exactly one row was removed, so an unknown id gives false.
            return mDatabase.delete("table_ruler_length", TableStatements.COLUMN_ID + " = ?", new String[]{String.valueOf(id)}) == 1;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 刪除 Measurement Ruler Length 全部資料
     *
     * @return boolean
     */
    public boolean deleteAllRulerLength() {
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // Clears the whole length table, unlike deleteRowRulerLength, and returns true when at
            // least one row went.
            return mDatabase.delete("table_ruler_length", null, null) > 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Insert data to the SQLite database
     * 插入一個 Measurement ruler area 的值
     *
     * @param measurementRuler ruler area Measurement result
     * @return the inserted new row ID
     */
    public long insertRulerArea(MeasurementRuler measurementRuler) {
        // Same flow as insertRulerLength, aimed at table_ruler_area, with width and area added.
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            //創建新的ContentValues
            ContentValues values = new ContentValues();
            values.put(TableStatements.COLUMN_TITLE, measurementRuler.getTitle());
            values.put("unit", measurementRuler.getUnit());
            values.put("length", measurementRuler.getLength());
            values.put("width", measurementRuler.getWidth());
            // Area is stored as the model supplies it, next to length and width. This method does
            // not compute it from them.
            values.put("area", measurementRuler.getArea());
            values.put(TableStatements.COLUMN_NOTE, measurementRuler.getNote());
            values.put(TableStatements.COLUMN_DATE, measurementRuler.getDate());
            // 插入新的行，衝突時取代舊的行
            long insertId = mDatabase.insertWithOnConflict("table_ruler_area", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            // Writes the new row ID back so deleteRowRulerArea can target this record later.
            measurementRuler.setId(insertId);
            return insertId;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Here the -1 sits after the catch block instead of inside it, but the outcome is the
        // same: -1 only after an exception.
        return -1;
    }


    /**
     * 取得所有的 Measurement Ruler area 的值
     *
     * @return List<MeasurementRuler>
     */
    public List<MeasurementRuler> getAllRulerArea() {
        // Never null: an empty list for an empty table or a failure before the first row.
        List<MeasurementRuler> rulerList = new ArrayList<>();
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // Reads every area row through SELECTED_COLUMNS_RULER_AREA, which must include length,
            // width and area.
            Cursor cursor = mDatabase.query("table_ruler_area", TableStatements.SELECTED_COLUMNS_RULER_AREA,
                    null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MeasurementRuler measurementRuler = new MeasurementRuler();
                    measurementRuler.setId(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_ID)));
                    measurementRuler.setTitle(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_TITLE)));
                    measurementRuler.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    measurementRuler.setLength(cursor.getFloat(cursor.getColumnIndex("length")));
                    measurementRuler.setWidth(cursor.getFloat(cursor.getColumnIndex("width")));
                    // Area is read from its own column, not recomputed from the length and width
                    // just read.
                    measurementRuler.setArea(cursor.getFloat(cursor.getColumnIndex("area")));
                    measurementRuler.setNote(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_NOTE)));
                    measurementRuler.setDate(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_DATE)));
                    rulerList.add(measurementRuler);
                }
            }
            // 關閉物件並釋放所有系統資源
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return rulerList;
    }


    /**
     * 刪除 Measurement Ruler Area 中指定 id 的列
     *
     * @return boolean
     */
    public boolean deleteRowRulerArea(long id) {
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // Binds the id as a string argument and reports true only for exactly one deleted row,
            // so a missing id returns false.
            return mDatabase.delete("table_ruler_area", TableStatements.COLUMN_ID + " = ?", new String[]{String.valueOf(id)}) == 1;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 刪除 Measurement Ruler Area 全部資料
     *
     * @return boolean
     */
    public boolean deleteAllRulerArea() {
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // Removes every area row and returns true only when the table held at least one.
            return mDatabase.delete("table_ruler_area", null, null) > 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Insert data to the SQLite database
     * 插入一個 Measurement protractor Angle 的值
     *
     * @param measurementProtractor protractor Measurement result
     * @return the inserted new row ID
     */
    public long insertProtractorAngle(MeasurementProtractor measurementProtractor) {
        // Same flow as the other inserts, aimed at table_protractor, with an angle plus pitch and
        // roll.
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            //創建新的ContentValues
            ContentValues values = new ContentValues();
            values.put(TableStatements.COLUMN_TITLE, measurementProtractor.getTitle());
            values.put("unit", measurementProtractor.getUnit());
            // The angle, pitch and roll keys reuse the shared TableStatements constants, and only
            // unit is a literal name.
            values.put(TableStatements.COLUMN_ANGLE, measurementProtractor.getAngle());
            values.put(TableStatements.COLUMN_PITCH, measurementProtractor.getPitch());
            values.put(TableStatements.COLUMN_ROLL, measurementProtractor.getRoll());
            values.put(TableStatements.COLUMN_NOTE, measurementProtractor.getNote());
            values.put(TableStatements.COLUMN_DATE, measurementProtractor.getDate());
            // 插入新的行，衝突時取代舊的行
            long insertId = mDatabase.insertWithOnConflict("table_protractor", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            // Writes the new row ID back so deleteRowProtractor can remove this record later by
            // id.
            measurementProtractor.setId(insertId);
            return insertId;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Here the -1 comes after the catch block, so the method returns -1 only after an
        // exception.
        return -1;
    }


    /**
     * 取得所有的 Measurement Protractor Angle 的值
     *
     * @return List<MeasurementProtractor>
     */
    public List<MeasurementProtractor> getAllProtractorAngle() {
        // Never null: an empty list for an empty table or a failure before the first row.
        List<MeasurementProtractor> protractorList = new ArrayList<>();
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // Reads every protractor row through SELECTED_COLUMNS_PROTRACTOR, which must include
            // unit, angle, pitch and roll.
            Cursor cursor = mDatabase.query("table_protractor", TableStatements.SELECTED_COLUMNS_PROTRACTOR,
                    null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MeasurementProtractor measurementProtractor = new MeasurementProtractor();
                    measurementProtractor.setId(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_ID)));
                    measurementProtractor.setTitle(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_TITLE)));
                    measurementProtractor.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    // Angle, pitch and roll are read with getFloat, while the laser and gallery
                    // readers read the same columns with getDouble.
                    measurementProtractor.setAngle(cursor.getFloat(cursor.getColumnIndex(TableStatements.COLUMN_ANGLE)));
                    measurementProtractor.setPitch(cursor.getFloat(cursor.getColumnIndex(TableStatements.COLUMN_PITCH)));
                    measurementProtractor.setRoll(cursor.getFloat(cursor.getColumnIndex(TableStatements.COLUMN_ROLL)));
                    measurementProtractor.setNote(cursor.getString(cursor.getColumnIndex(TableStatements.COLUMN_NOTE)));
                    measurementProtractor.setDate(cursor.getLong(cursor.getColumnIndex(TableStatements.COLUMN_DATE)));
                    protractorList.add(measurementProtractor);
                }
            }
            // 關閉物件並釋放所有系統資源
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return protractorList;
    }


    /**
     * 刪除 Measurement Protractor 中指定 id 的列
     *
     * @return boolean
     */
    public boolean deleteRowProtractor(long id) {
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // True only when exactly one row with this id was removed. For example, id 5 is bound
            // as "5", and a table without that id returns false.
            return mDatabase.delete("table_protractor", TableStatements.COLUMN_ID + " = ?", new String[]{String.valueOf(id)}) == 1;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 刪除 Measurement protractor 全部資料
     *
     * @return boolean
     */
    public boolean deleteAllProtractor() {
        try {
            // 當數據庫爲空或未打開時開啟
            if (mDatabase == null || !mDatabase.isOpen())
                openDatabase();
            // Removes every protractor row and returns true only when at least one row existed.
            return mDatabase.delete("table_protractor", null, null) > 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }


}
