/*
 * Gives the app one shared SQLite helper for the "anglemeter.sqlite3" database at schema version
 * 1, and creates all the measurement tables the first time the database is opened.
 */
package com.dalsatec.dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "anglemeter.sqlite3";
	
	/**
	 * The single instance that getHelper creates on first use; it is held statically for the life
	 * of the process.
	 */
	private static DatabaseOpenHelper mDatabaseOpenHelper;
	
	
	public DatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Synchronized so that two first calls at the same time cannot build two helpers. It wraps the
	 * application context, so the static instance never holds on to an Activity.
	 */
	public static synchronized DatabaseOpenHelper getHelper(Context context) {
        if (mDatabaseOpenHelper == null)
        	mDatabaseOpenHelper = new DatabaseOpenHelper(context.getApplicationContext());
        return mDatabaseOpenHelper;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet; each statement creates one table,
		// nine in all.
		db.execSQL(TableStatements.CREATE_TABLE_ANGLE_METER_SINGLE);
		db.execSQL(TableStatements.CREATE_TABLE_ANGLE_METER_DIFFERENCE);
		
		db.execSQL(TableStatements.CREATE_TABLE_ANGLE_METER_BUBBLE_LEVEL);
		db.execSQL(TableStatements.CREATE_TABLE_LASER_LEVEL_ANGLE);
		db.execSQL(TableStatements.CREATE_TABLE_GALLERY_SMART_LASER_LEVEL);
		
		db.execSQL(TableStatements.CREATE_TABLE_RULER_LENGTH);
		db.execSQL(TableStatements.CREATE_TABLE_RULER_AREA);
		db.execSQL(TableStatements.CREATE_TABLE_PROTRACTOR);
		db.execSQL(TableStatements.CREATE_TABLE_COLOR_DETECTOR);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
