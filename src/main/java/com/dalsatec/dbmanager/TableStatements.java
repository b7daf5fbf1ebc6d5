/*
 * Defines the database schema as string constants and runs no SQL itself. Column-name constants
 * are joined into each CREATE TABLE statement and reused in the matching SELECTED_COLUMNS array,
 * so a table's statement and its array must name the same columns in the same order. Every table
 * starts with the shared ID fragment. Columns such as unit, length or angle1 are written as
 * literals in both places, so renaming one means editing both.
 */
package com.dalsatec.dbmanager;

/**
 * Table and column names of the database and the statements that create the tables. The columns of
 * each measurement table stand in the order in which ExportXLSAsyncTask reads them by position.
 */
public class TableStatements {

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_ANGLE = "angle";
	public static final String COLUMN_AZIMUTH = "azimuth";
	public static final String COLUMN_PITCH = "pitch";
	public static final String COLUMN_ROLL = "roll";
	public static final String COLUMN_BEARING = "bearing";
	/**
	 * Only the gallery table uses these five, and its rows are keyed by image name instead of by a
	 * title.
	 */
	public static final String COLUMN_GALLERY_NAME = "name";
	public static final String COLUMN_GALLERY_ARTIST = "artist";
	public static final String COLUMN_GALLERY_COPYRIGHT = "copyright";
	public static final String COLUMN_GALLERY_COMMENT = "comment";
	public static final String COLUMN_GALLERY_DESCRIPTION = "description";

	/**
	 * Ends with a comma and space so the next column can be appended straight after it; every
	 * CREATE statement below begins with this fragment, giving each table an autoincrementing
	 * integer id.
	 */
	private static final String ID = COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";

	public static final String CREATE_TABLE_ANGLE_METER_SINGLE = "CREATE TABLE table_anglemeter_single (" + ID
			+ COLUMN_TITLE + " TEXT, unit TEXT, " + COLUMN_ANGLE + " REAL, " + COLUMN_NOTE + " TEXT, " + COLUMN_DATE + " INTEGER)";

	/**
	 * The difference has its own column next to both angles, so what is stored is whatever the
	 * caller supplied; it is not recomputed from angle1 and angle2 when read.
	 */
	public static final String CREATE_TABLE_ANGLE_METER_DIFFERENCE = "CREATE TABLE table_anglemeter_difference (" + ID
			+ COLUMN_TITLE + " TEXT, unit TEXT, angle1 REAL, angle2 REAL, difference REAL, " + COLUMN_NOTE + " TEXT, " + COLUMN_DATE + " INTEGER)";

	public static final String CREATE_TABLE_ANGLE_METER_BUBBLE_LEVEL = "CREATE TABLE table_anglemeter_bubble_level (" + ID
			+ COLUMN_TITLE + " TEXT, unit TEXT, angle_horizontal REAL, angle_vertical REAL, " + COLUMN_NOTE + " TEXT, " + COLUMN_DATE + " INTEGER)";

	/**
	 * Unlike the other measurement tables this one has no unit column, and bearing is TEXT while
	 * the readings are REAL.
	 */
	public static final String CREATE_TABLE_LASER_LEVEL_ANGLE = "CREATE TABLE table_laser_level_angle (" + ID
			+ COLUMN_TITLE + " TEXT, " + COLUMN_ANGLE + " REAL, " + COLUMN_AZIMUTH + " REAL, " + COLUMN_PITCH + " REAL, " + COLUMN_ROLL + " REAL, "
			+ COLUMN_BEARING + " TEXT, " + COLUMN_NOTE + " TEXT, " + COLUMN_DATE + " INTEGER)";

	public static final String CREATE_TABLE_PROTRACTOR = "CREATE TABLE table_protractor (" + ID
			+ COLUMN_TITLE + " TEXT, unit TEXT, " + COLUMN_ANGLE + " REAL, " + COLUMN_PITCH + " REAL, " + COLUMN_ROLL + " REAL, "
			+ COLUMN_NOTE + " TEXT, " + COLUMN_DATE + " INTEGER)";

	public static final String CREATE_TABLE_RULER_LENGTH = "CREATE TABLE table_ruler_length (" + ID
			+ COLUMN_TITLE + " TEXT, unit TEXT, length REAL, " + COLUMN_NOTE + " TEXT, " + COLUMN_DATE + " INTEGER)";

	public static final String CREATE_TABLE_RULER_AREA = "CREATE TABLE table_ruler_area (" + ID
			+ COLUMN_TITLE + " TEXT, unit TEXT, length REAL, width REAL, area REAL, " + COLUMN_NOTE + " TEXT, " + COLUMN_DATE + " INTEGER)";

	// The image name is unique, so saving an image's details again replaces its row.
	public static final String CREATE_TABLE_GALLERY_SMART_LASER_LEVEL = "CREATE TABLE table_smart_tools_laser_gallery (" + ID
			+ COLUMN_GALLERY_NAME + " TEXT UNIQUE, " + COLUMN_DATE + " INTEGER, " + COLUMN_ANGLE + " REAL, " + COLUMN_AZIMUTH + " REAL, "
			+ COLUMN_PITCH + " REAL, " + COLUMN_ROLL + " REAL, " + COLUMN_BEARING + " TEXT, " + COLUMN_GALLERY_ARTIST + " TEXT, "
			+ COLUMN_GALLERY_COPYRIGHT + " TEXT, " + COLUMN_GALLERY_COMMENT + " TEXT, " + COLUMN_GALLERY_DESCRIPTION + " TEXT)";

	/**
	 * Holds only title, note and date, with no column for a measured value.
	 */
	public static final String CREATE_TABLE_COLOR_DETECTOR = "CREATE TABLE table_color_detector (" + ID
			+ COLUMN_TITLE + " TEXT, " + COLUMN_NOTE + " TEXT, " + COLUMN_DATE + " INTEGER)";

	/**
	 * Each projection lists id first and then the remaining columns in their CREATE order, so for
	 * this table index 0 is id, 3 is angle and 5 is date.
	 */
	public static final String[] SELECTED_COLUMNS_ANGLE_METER_SINGLE = {COLUMN_ID, COLUMN_TITLE, "unit", COLUMN_ANGLE, COLUMN_NOTE, COLUMN_DATE};

	public static final String[] SELECTED_COLUMNS_ANGLE_METER_DIFFERENCE = {COLUMN_ID, COLUMN_TITLE, "unit", "angle1", "angle2", "difference",
			COLUMN_NOTE, COLUMN_DATE};

	public static final String[] SELECTED_COLUMNS_ANGLE_METER_BUBBLE_LEVEL = {COLUMN_ID, COLUMN_TITLE, "unit", "angle_horizontal",
			"angle_vertical", COLUMN_NOTE, COLUMN_DATE};

	public static final String[] SELECTED_COLUMNS_LASER_LEVEL_ANGLE = {COLUMN_ID, COLUMN_TITLE, COLUMN_ANGLE, COLUMN_AZIMUTH, COLUMN_PITCH,
			COLUMN_ROLL, COLUMN_BEARING, COLUMN_NOTE, COLUMN_DATE};

	public static final String[] SELECTED_COLUMNS_PROTRACTOR = {COLUMN_ID, COLUMN_TITLE, "unit", COLUMN_ANGLE, COLUMN_PITCH, COLUMN_ROLL,
			COLUMN_NOTE, COLUMN_DATE};

	public static final String[] SELECTED_COLUMNS_RULER_LENGTH = {COLUMN_ID, COLUMN_TITLE, "unit", "length", COLUMN_NOTE, COLUMN_DATE};

	public static final String[] SELECTED_COLUMNS_RULER_AREA = {COLUMN_ID, COLUMN_TITLE, "unit", "length", "width", "area", COLUMN_NOTE,
			COLUMN_DATE};

	/**
	 * The gallery projection has name and the image metadata in place of title and note, and date
	 * sits at index 2, before the readings.
	 */
	public static final String[] SELECTED_COLUMNS_GALLERY_SMART_LASER_LEVEL = {COLUMN_ID, COLUMN_GALLERY_NAME, COLUMN_DATE, COLUMN_ANGLE,
			COLUMN_AZIMUTH, COLUMN_PITCH, COLUMN_ROLL, COLUMN_BEARING, COLUMN_GALLERY_ARTIST, COLUMN_GALLERY_COPYRIGHT,
			COLUMN_GALLERY_COMMENT, COLUMN_GALLERY_DESCRIPTION};
}
