/*
 * Exports every saved row of one measurement table to an Excel .xls workbook and reports the
 * result with a toast. The constructor fixes the table mode and reads the save-location and
 * date-format preferences. doInBackground calls exportRecords, which queries the table chosen by
 * selectExportTable and adds a header row. It then converts each cursor row into cellsToExport
 * with selectCellsToExport and builds the sheet in getWorkbook. The workbook goes either to a
 * user-picked Storage Access Framework folder through saveFileNew or to the public Documents
 * folder through saveFileOld, and onPostExecute reads exportedFileName for the success message.
 */
package com.dalsatec.dbmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.libs.utils.FileUtils;
import com.dalsatec.anglemeter.R;
import com.dalsatec.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;

public class ExportXLSAsyncTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * SimpleDateFormat pattern for the timestamp in exported file names; a pattern stored in
	 * preferences replaces this default in the constructor.
	 */
	private String dateFormatFile = "yyyy_MM_dd_HH_mm_ss";
	/**
	 * Pattern that turns each row's stored creation time into readable text in the sheet;
	 * preferences can override it too.
	 */
	private String dateMeasurementCreated = "EEE, MMM d, yyyy z HH:mm:ss";
	
	/**
	 * Save-location mode read from preferences; output goes through saveFileNew only when this is
	 * FILE_SAVE_OPTION_CUSTOM and the URI is a content URI.
	 */
	private int fileSaveOption = Constants.FILE_SAVE_OPTION_APP_DEFAULT;
	private String fileSaveUriString = "";
	
	private Context mContext;
	
	private int exportTableType;
	
	/**
	 * Set by the save methods only after a successful write, then appended to the success toast.
	 */
	private String exportedFileName = "";
	
	private DatabaseManager mDBManager;
	
	/**
	 * Rows of the sheet in order: the header array first, then one array per database row, with
	 * each element becoming one cell.
	 */
	private List<Object[]> cellsToExport;
	
	
	/**
	 * Reads preferences on the calling thread, so the background work uses fixed settings. The
	 * save option is stored as a string, so "0" is the default, and a non-numeric stored value
	 * makes Integer.parseInt throw here.
	 */
	public ExportXLSAsyncTask(Context context, int exportTableType) {
		this.mContext = context;
		this.exportTableType = exportTableType;
		
		mDBManager = DatabaseManager.getDatabaseManager(context);
		mDBManager.openDatabase();
		
		cellsToExport = new ArrayList<>();
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		fileSaveOption = Integer.parseInt(preferences.getString(context.getResources().getString(R.string.key_file_path_save_option), "0"));
		fileSaveUriString = preferences.getString(context.getResources().getString(R.string.key_file_save_uri), fileSaveUriString);
		dateFormatFile = preferences.getString(context.getResources().getString(R.string.key_save_date_format), dateFormatFile);
		dateMeasurementCreated = preferences.getString(context.getResources().getString(R.string.key_display_date_format), dateMeasurementCreated);
	}
	
	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected Boolean doInBackground(Void...params) {
		// Runs on a background thread; exportRecords catches any exception itself and turns it
		// into false.
		return exportRecords();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread; false covers an empty table as well as any failure while querying
		// or saving.
		if (result) {
			Toast.makeText(mContext, mContext.getString(R.string.export_record_success)
					+ " " + exportedFileName, Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(mContext, R.string.export_record_create_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Returns true only when the table has at least one row and the chosen save method reports
	 * success. An empty result set falls through to false without writing a file.
	 */
	public boolean exportRecords() {
		String exportSheetTitle = mContext.getString(R.string.app_name);
		Cursor cursor = null;
		
		try {
			SQLiteDatabase database = mDBManager.openDatabase();
			// The table name comes from the fixed names in selectExportTable, not from user input;
			// SQLite cannot bind a table name as a parameter, so it is concatenated.
			cursor = database.rawQuery("SELECT * FROM " + selectExportTable(), null);
			
			if (cursor != null && cursor.getCount() != 0) {
				Object[] tableTitles = null;
				
				// The header labels must line up, position by position, with the arrays that
				// selectCellsToExport builds for the same mode. The protractor and both ruler
				// modes keep the app name as the sheet title.
				switch (exportTableType) {
				case Constants.MODE_ANGLE_METER_SINGLE:
					exportSheetTitle = getStringFromResources(mContext, R.string.measurement_single_angle);
					tableTitles = new Object[] {"id", 
							getStringFromResources(mContext, R.string.measurement_title), 
							getStringFromResources(mContext, R.string.measurement_unit),
							getStringFromResources(mContext, R.string.measurement_angle),
							getStringFromResources(mContext, R.string.measurement_note),
							getStringFromResources(mContext, R.string.measurement_date) };
					break;
				case Constants.MODE_ANGLE_METER_DIFFERENCE:
					exportSheetTitle = getStringFromResources(mContext, R.string.fab_difference);
					tableTitles = new Object[] {"id", 
							getStringFromResources(mContext, R.string.measurement_title), 
							getStringFromResources(mContext, R.string.measurement_unit), 
							getStringFromResources(mContext, R.string.measurement_angle1),
							getStringFromResources(mContext, R.string.measurement_angle2), 
							getStringFromResources(mContext, R.string.measurement_difference), 
							getStringFromResources(mContext, R.string.measurement_note), 
							getStringFromResources(mContext, R.string.measurement_date) };
					break;
				case Constants.MODE_ANGLE_METER_BUBBLE_LEVEL:
					exportSheetTitle = getStringFromResources(mContext, R.string.measurement_bubble_level);
					tableTitles = new Object[] {"id", 
							getStringFromResources(mContext, R.string.measurement_title), 
							getStringFromResources(mContext, R.string.measurement_unit), 
							getStringFromResources(mContext, R.string.measurement_horizontal), 
							getStringFromResources(mContext, R.string.measurement_vertical), 
							getStringFromResources(mContext, R.string.measurement_note), 
							getStringFromResources(mContext, R.string.measurement_date) };
					break;
				case Constants.MODE_LASER_LEVEL:
					exportSheetTitle = getStringFromResources(mContext, R.string.measurement_laser_level);
					tableTitles = new Object[] {"id", 
							getStringFromResources(mContext, R.string.measurement_title), 
							getStringFromResources(mContext, R.string.measurement_angle), 
							getStringFromResources(mContext, R.string.measurement_azimuth), 
							getStringFromResources(mContext, R.string.measurement_pitch), 
							getStringFromResources(mContext, R.string.measurement_roll), 
							getStringFromResources(mContext, R.string.measurement_bearing), 
							getStringFromResources(mContext, R.string.measurement_note), 
							getStringFromResources(mContext, R.string.measurement_date) };
					break;
				case Constants.MODE_PROTRACTOR:
					tableTitles = new Object[] {"id", 
							getStringFromResources(mContext, R.string.measurement_title), 
							getStringFromResources(mContext, R.string.measurement_unit), 
							getStringFromResources(mContext, R.string.measurement_angle), 
							getStringFromResources(mContext, R.string.measurement_pitch), 
							getStringFromResources(mContext, R.string.measurement_roll), 
							getStringFromResources(mContext, R.string.measurement_note), 
							getStringFromResources(mContext, R.string.measurement_date) };
					break;
				case Constants.MODE_RULER_LENGTH:
					tableTitles = new Object[] {"id", 
							getStringFromResources(mContext, R.string.measurement_title), 
							getStringFromResources(mContext, R.string.measurement_unit), 
							getStringFromResources(mContext, R.string.measurement_length), 
							getStringFromResources(mContext, R.string.measurement_note), 
							getStringFromResources(mContext, R.string.measurement_date) };
					break;
				case Constants.MODE_RULER_AREA:
					tableTitles = new Object[] {"id", 
							getStringFromResources(mContext, R.string.measurement_title), 
							getStringFromResources(mContext, R.string.measurement_unit), 
							getStringFromResources(mContext, R.string.measurement_length), 
							getStringFromResources(mContext, R.string.measurement_width), 
							getStringFromResources(mContext, R.string.measurement_area), 
							getStringFromResources(mContext, R.string.measurement_note), 
							getStringFromResources(mContext, R.string.measurement_date) };
					break;
				}
				
				// The header becomes sheet row 0, so data rows start at row 1.
				cellsToExport.add(tableTitles);
				
				// A fresh cursor sits before the first row, so moveToNext reads every row once, in
				// query order.
				while (cursor.moveToNext()) {
					cellsToExport.add(selectCellsToExport(cursor));
				}
				
				// The rows are read, so the cursor is closed before the file is written; the
				// finally below closes it on the other paths.
				cursor.close();
				
				HSSFWorkbook workbook = getWorkbook(exportSheetTitle);
				
				// Use SAF when a content URI was chosen as save location
				if (fileSaveOption == Constants.FILE_SAVE_OPTION_CUSTOM && FileUtils.isContentUri(fileSaveUriString)) {
					return saveFileNew(workbook);
				}
				
				// Any other setting writes to the public Documents folder, including a custom
				// option whose stored value is not a content URI.
				return saveFileOld(workbook);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
		
		return false;
	}
	
	
	/**
	 * Builds one sheet named sheetTitle and writes each array in cellsToExport as a row, choosing
	 * the cell type from the Java type of each value.
	 */
	private HSSFWorkbook getWorkbook(String sheetTitle) {
		// Create Workbook and Sheet
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet(sheetTitle);
		
		// Create Rows and Columns for the sheet
		int rowNb = 0;
		HSSFRow row;
		int cellNb;
		Cell cell;
		double valueDouble;
		
		for (Object[] cells : cellsToExport) {
			// The post-increment gives the header row index 0 and each data row the next index.
			row = sheet.createRow(rowNb++);
			
			cellNb = 0;
			for (Object cellValue : cells) {
				valueDouble = 0.0;
				// cellNb is incremented here, before the type checks, so below it holds the
				// 1-based column number.
				cell = row.createCell(cellNb++);
				// A null value, such as a NULL text column read with getString, matches none of
				// the branches and leaves the cell empty.
				if (cellValue instanceof Long) {
					cell.setCellValue(((long) cellValue));
				}
				else if (cellValue instanceof Double) {
					// The 8th and 9th columns are written unrounded
					if (cellNb == 8 || cellNb == 9) {
						// Because cellNb counts from 1 at this point, 8 and 9 mean column indices
						// 7 and 8.
						valueDouble = ((double) cellValue);
					}
					else {
						// Rounds to two decimals: 12.3456 becomes round(1234.56) = 1235, then 1235
						// / 100.0 = 12.35.
						valueDouble = Math.round(((double) cellValue) * 100) / 100.0d;
					}
					
					cell.setCellValue(valueDouble);
				}
				else if (cellValue instanceof String) {
					cell.setCellValue((String) cellValue);
				}
			}
		}
		
		return workbook;
	}
	
	
	/**
	 * Maps the export mode to its table name; MODE_ANGLE_METER_SINGLE and any mode not listed get
	 * the single-angle table.
	 */
	private String selectExportTable() {
		String result = "table_anglemeter_single";
		
		switch (exportTableType) {
		case Constants.MODE_ANGLE_METER_DIFFERENCE:
			result = "table_anglemeter_difference";
			break;
		case Constants.MODE_ANGLE_METER_BUBBLE_LEVEL:
			result = "table_anglemeter_bubble_level";
			break;
		case Constants.MODE_LASER_LEVEL:
			result = "table_laser_level_angle";
			break;
		case Constants.MODE_PROTRACTOR:
			result = "table_protractor";
			break;
		case Constants.MODE_RULER_LENGTH:
			result = "table_ruler_length";
			break;
		case Constants.MODE_RULER_AREA:
			result = "table_ruler_area";
			break;
		}
		
		return result;
	}
	
	
	/**
	 * Reads one cursor row into an array in column order for the current mode, relying on SELECT *
	 * returning the columns in the order the table defines them. The id is read as text, so it
	 * lands in a string cell. The last column is a millisecond timestamp, formatted with
	 * dateMeasurementCreated.
	 */
	private Object[] selectCellsToExport(Cursor cursor) {
		Object[] cells = null;
		
		if (exportTableType == Constants.MODE_ANGLE_METER_SINGLE) {
			cells = new Object[] { cursor.getString(0), 
					cursor.getString(1), 
					cursor.getString(2), 
					cursor.getDouble(3),
					cursor.getString(4), 
					new SimpleDateFormat(dateMeasurementCreated, Locale.getDefault()).format(new Date(cursor.getLong(5))) };
		}
		else if (exportTableType == Constants.MODE_ANGLE_METER_DIFFERENCE) {
			cells = new Object[] { cursor.getString(0), 
					cursor.getString(1), 
					cursor.getString(2), 
					cursor.getDouble(3), 
					cursor.getDouble(4), 
					cursor.getDouble(5), 
					cursor.getString(6),
					new SimpleDateFormat(dateMeasurementCreated, Locale.getDefault()).format(new Date(cursor.getLong(7))) };
		}
		else if (exportTableType == Constants.MODE_ANGLE_METER_BUBBLE_LEVEL) {
			cells = new Object[] { cursor.getString(0), 
					cursor.getString(1), 
					cursor.getString(2),
					cursor.getDouble(3),
					cursor.getDouble(4),
					cursor.getString(5),
					new SimpleDateFormat(dateMeasurementCreated, Locale.getDefault()).format(new Date(cursor.getLong(6))) };
		}
		else if (exportTableType == Constants.MODE_LASER_LEVEL) {
			cells = new Object[] { cursor.getString(0), 
					cursor.getString(1), 
					cursor.getDouble(2), 
					cursor.getDouble(3), 
					cursor.getDouble(4), 
					cursor.getDouble(5),
					cursor.getString(6),
					cursor.getString(7),
					new SimpleDateFormat(dateMeasurementCreated, Locale.getDefault()).format(new Date(cursor.getLong(8))) };
		}
		else if (exportTableType == Constants.MODE_RULER_LENGTH) {
			cells = new Object[] { cursor.getString(0), 
					cursor.getString(1), 
					cursor.getString(2), 
					cursor.getDouble(3),
					cursor.getString(4), 
					new SimpleDateFormat(dateMeasurementCreated, Locale.getDefault()).format(new Date(cursor.getLong(5))) };
		}
		else if (exportTableType == Constants.MODE_RULER_AREA) {
			cells = new Object[] { cursor.getString(0), 
					cursor.getString(1), 
					cursor.getString(2), 
					cursor.getDouble(3), 
					cursor.getDouble(4), 
					cursor.getDouble(5), 
					cursor.getString(6),
					new SimpleDateFormat(dateMeasurementCreated, Locale.getDefault()).format(new Date(cursor.getLong(7))) };
		}
		else if (exportTableType == Constants.MODE_PROTRACTOR) {
			cells = new Object[] { cursor.getString(0), 
					cursor.getString(1), 
					cursor.getString(2), 
					cursor.getDouble(3), 
					cursor.getDouble(4), 
					cursor.getDouble(5), 
					cursor.getString(6),
					new SimpleDateFormat(dateMeasurementCreated, Locale.getDefault()).format(new Date(cursor.getLong(7))) };
		}
		
		// Null when the mode matches none of the branches.
		return cells;
	}
	
	
	// Save file in the public Documents directory
	private boolean saveFileOld(HSSFWorkbook workbook) {
		// The file name carries the current time in dateFormatFile, so with the default pattern
		// each export is named <measurement_record>_yyyy_MM_dd_HH_mm_ss.xls.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormatFile, Locale.getDefault());
		String sDate = sdf.format(new Date());
		
		File exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), 
				"Smart Tool Factory/Angle Meter");
		
		// mkdirs creates the whole "Smart Tool Factory/Angle Meter" chain under Documents when any
		// part of it is missing.
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		
		File file = new File(exportDir, mContext.getString(R.string.measurement_record) + "_" + sDate + ".xls");
		FileOutputStream outputStream = null;
		
		try {
			outputStream = new FileOutputStream(file);
			workbook.write(outputStream);
			// The scan broadcast asks the media scanner to index the new file so that other apps
			// can find it.
			mContext.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			exportedFileName = file.getAbsolutePath();
		} 
		catch (IOException e) {
			e.printStackTrace();
			// The finally block still closes the stream before false is returned.
			return false;
		}
		finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	
	// Save file into the SAF tree chosen by the user
	private boolean saveFileNew(HSSFWorkbook workbook) {
		// The stored string is treated as a tree URI for the folder granted through the system
		// picker.
		DocumentFile docFile = DocumentFile.fromTreeUri(mContext, Uri.parse(fileSaveUriString));
		
		// When the folder is gone or no longer writable, preferences are reset to option "0" with
		// an empty URI, so later exports go straight to the Documents folder; this export falls
		// back to saveFileOld.
		if (docFile == null || !docFile.exists() || !docFile.canWrite()) {
			fileSaveOption = Constants.FILE_SAVE_OPTION_APP_DEFAULT;
			fileSaveUriString = "";
			
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
			editor.putString(mContext.getString(R.string.key_file_path_save_option), "0");
			editor.putString(mContext.getString(R.string.key_file_save_uri), fileSaveUriString);
			editor.apply();
			
			return saveFileOld(workbook);
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormatFile, Locale.getDefault());
		String sDate = sdf.format(new Date());
		
		// The MIME type tells the document provider this is an Excel 97–2003 file; the name in the
		// toast is read back with getName rather than rebuilt from these parts.
		DocumentFile fileToSave = docFile.createFile("application/vnd.ms-excel", "" 
				+ mContext.getString(R.string.measurement_record) + "_" + sDate + ".xls");
		
		boolean saved = false;
		OutputStream outputStream = null;
		try {
			outputStream = mContext.getContentResolver().openOutputStream(fileToSave.getUri());
			workbook.write(outputStream);
			// The displayed path joins the tree URI's path with the created document's name and is
			// used only for the message.
			exportedFileName = Uri.parse(fileSaveUriString).getPath() + File.separator + fileToSave.getName();
			saved = true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// The broadcast is sent whether or not the write succeeded, using the document's content
		// URI.
		mContext.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileToSave.getUri()));
		
		return saved;
	}
	
	
	/**
	 * Returns the localized string for resId from the task's stored context.
	 */
	private String getStringFromResources(Context context, int resId) {
		return mContext.getString(resId);
	}
}
