/*
 * Checks the spreadsheet export end to end. setUp gives each test a new database, an empty export
 * folder and a fixed date pattern, SavedRecords fills a table, and export runs the task to
 * completion. The written .xls file is then read back with POI and compared cell by cell.
 * onlyExportedFile and values reduce the folder and each sheet row to plain values, with numeric
 * cells as doubles and all others as strings. Toast text and stored preferences are checked only
 * after export has idled the main looper.
 */
package com.dalsatec.dbmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalsatec.anglemeter.R;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExportXLSAsyncTaskTest {
    private Context context;
    private DatabaseManager db;
    /**
     * The default export folder under the public Documents directory, where the tests expect every
     * export to land, including the fallback case.
     */
    private File folder;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        db = SavedRecords.freshDatabase(context);
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Smart Tool Factory/Angle Meter");
        // Earlier exports are removed so that onlyExportedFile can demand exactly one file. A
        // missing folder gives null and skips the loop.
        File[] old = folder.listFiles();
        for (int i = 0; old != null && i < old.length; i++)
            assertTrue(old[i].delete());
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Fixes the display date pattern so that the Date column matches the same SimpleDateFormat
        // pattern used in the tests. commit writes it before any export reads it.
        prefs.edit().putString(context.getString(R.string.key_display_date_format), "yyyy-MM-dd HH:mm").commit();
    }

    /**
     * get() blocks until the background work returns. Idling the main looper then runs the work
     * the task posted there, such as its toast, so assertions see the finished result.
     */
    private void export(int type) throws Exception {
        new ExportXLSAsyncTask(context, type).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File onlyExportedFile() {
        File[] files = folder.listFiles();
        // Fails on zero files or several, which ties each test to a single export. If the folder
        // does not exist, listFiles returns null and this line throws.
        assertEquals(1, files.length);
        return files[0];
    }

    private static Sheet read(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // HSSFWorkbook reads the whole file into memory, so the sheet stays usable after the
            // stream is closed. Only the first sheet is examined.
            return new HSSFWorkbook(in).getSheetAt(0);
        }
    }

    private static Object[] values(Row row) {
        // getLastCellNum is one past the last used column index, so cells in columns 0 to 5 give
        // an array of 6. A column without a cell stays null.
        Object[] values = new Object[row.getLastCellNum()];
        for (Cell cell : row)
            values[cell.getColumnIndex()] = cell.getCellType() == CellType.NUMERIC
                    ? (Object) cell.getNumericCellValue() : cell.getStringCellValue();
        return values;
    }

    @Test
    public void exportWritesTheSavedRowsToAWorkbookInTheDefaultFolder() throws Exception {
        SavedRecords.save(db, 0, "A", "°");
        SavedRecords.save(db, 0, "B", "°");

        export(0);

        File file = onlyExportedFile();
        assertTrue(file.getName(), file.getName().matches("Record_\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.xls"));
        assertEquals("Records exported to " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        Sheet sheet = read(file);
        assertEquals("Single angle", sheet.getSheetName());
        // getLastRowNum is zero-based, so 2 means the header row plus both saved rows.
        assertEquals(2, sheet.getLastRowNum());
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(SavedRecords.DATE);
        assertArrayEquals(new Object[] {"id", "Title", "Unit", "Angle", "Note", "Date"}, values(sheet.getRow(0)));
        // Row 2 is the second save, with its id written as the text "2". The stored angle 12.3456
        // is expected as 12.35.
        assertArrayEquals(new Object[] {"2", "B", "°", 12.35, "note B", date}, values(sheet.getRow(2)));
    }

    @Test
    public void eachTableExportsItsValuesUnderItsHeaders() throws Exception {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(SavedRecords.DATE);
        // Each entry holds the type, the expected sheet name, the headers after id, and then the
        // matching values in the same order.
        Object[][] expected = {
                {1, "Angle difference", "Title", "Unit", "Angle 1", "Angle 2", "Difference", "Note", "Date",
                        "T", "°", 10.5, 40.25, 29.75, "note T", date},
                {2, "Bubble level", "Title", "Unit", "Horizontal", "Vertical", "Note", "Date",
                        "T", "°", 1.5, -2.25, "note T", date},
                {3, "Laser level", "Title", "Angle", "Azimuth", "Pitch", "Roll", "Bearing", "Note", "Date",
                        "T", 45.68, 270.0, 3.5, -4.5, "W", "note T", date},
                {4, "Angle Meter", "Title", "Unit", "Angle", "Pitch", "Roll", "Note", "Date",
                        "T", "°", 30.5, 5.25, 6.75, "note T", date},
                {5, "Angle Meter", "Title", "Unit", "Length", "Note", "Date", "T", "cm", 2.5, "note T", date},
                {6, "Angle Meter", "Title", "Unit", "Length", "Width", "Area", "Note", "Date",
                        "T", "cm", 2.5, 4.0, 10.0, "note T", date},
        };
        for (Object[] table : expected) {
            int type = (int) table[0];
            // Types 5 and 6 are ruler tables saved in cm, and the rest use degrees. Each type
            // writes its own table, so each sheet holds one data row.
            SavedRecords.save(db, type, "T", type >= 5 ? "cm" : "°");
            export(type);

            File file = onlyExportedFile();
            Sheet sheet = read(file);
            assertEquals(table[1], sheet.getSheetName());
            assertEquals(1, sheet.getLastRowNum());
            // The entries after the first two are half headers and half values. Type 1 has 16
            // entries, so (16 - 2) / 2 = 7 columns, and the header row must have 8 cells because
            // column 0 holds the id.
            int columns = (table.length - 2) / 2;
            Object[] header = values(sheet.getRow(0));
            Object[] row = values(sheet.getRow(1));
            assertEquals("type " + type, columns + 1, header.length);
            for (int i = 0; i < columns; i++) {
                assertEquals("type " + type, table[2 + i], header[i + 1]);
                // Index i + 1 skips column 0, so the id itself is never compared.
                assertEquals("type " + type + " " + table[2 + i], table[2 + columns + i], row[i + 1]);
            }
            // Deleting this export keeps the next type's onlyExportedFile check at one file.
            assertTrue(file.delete());
        }
    }

    @Test
    public void withNoRowsTheExportFailsAndWritesNothing() throws Exception {
        // The database is new, so the type 5 table is empty and the task has nothing to write.
        export(5);

        assertEquals("Records could not be exported", ShadowToast.getTextOfLatestToast());
        File[] files = folder.listFiles();
        assertTrue(files == null || files.length == 0);
    }

    @Test
    public void aCustomFolderThatIsGoneFallsBackToTheDefaultFolderAndResetsTheSetting() throws Exception {
        // Option "1" selects a custom folder, here a tree URI for which no permission was ever
        // granted. The export is expected to go to the default folder instead.
        prefs.edit().putString(context.getString(R.string.key_file_path_save_option), "1")
                .putString(context.getString(R.string.key_file_save_uri),
                        "content://com.android.externalstorage.documents/tree/primary%3AGone").commit();
        SavedRecords.save(db, 6, "T", "cm");

        export(6);

        File file = onlyExportedFile();
        assertEquals(1, read(file).getLastRowNum());
        assertEquals("Records exported to " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The fallback also resets the option to "0" and clears the stored URI.
        assertEquals("0", prefs.getString(context.getString(R.string.key_file_path_save_option), null));
        assertEquals("", prefs.getString(context.getString(R.string.key_file_save_uri), null));
    }
}
