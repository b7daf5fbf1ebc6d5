/*
 * Robolectric tests of AdapterMeasurementList. Each test saves two records, A and B, of one mode
 * through SavedRecords, loads them back and shows them in a real RecyclerView of a fixed size. It
 * then reads the text of the bound rows. setUp writes a fixed display date pattern, so the
 * expected date can be built with the same pattern. The tests cover the text each mode shows, the
 * inch-fraction setting, click positions and deleting a row.
 */
package com.dalsatec.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsatec.anglemeter.R;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.dbmanager.SavedRecords;
import com.dalsatec.model.Measurement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AdapterMeasurementListTest {
    private Activity activity;
    private DatabaseManager db;
    private List<Measurement> list;
    private AdapterMeasurementList adapter;
    private RecyclerView recyclerView;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so setContentView and
        // layout work on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The two-row assertions rely on this database holding no rows before showSaved saves A
        // and B.
        db = SavedRecords.freshDatabase(activity);
        // commit writes synchronously, so the adapter's first bind already sees this pattern.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.key_display_date_format), "yyyy-MM-dd HH:mm").commit();
    }

    /** Saves rows A and B of the kind, reads them back and shows them in a RecyclerView. */
    private void showSaved(int mode, String unit) {
        SavedRecords.save(db, mode, "A", unit);
        SavedRecords.save(db, mode, "B", unit);
        list = SavedRecords.load(db, mode);
        adapter = new AdapterMeasurementList(activity, list, mode);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        // Without an explicit measure and layout, RecyclerView creates no holders, and
        // findViewHolderForLayoutPosition would return null.
        layout();
    }

    private void layout() {
        // An exact 1080 by 1920 size gives room for both rows, so both are bound and become
        // children.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
    }

    private String text(int position, int id) {
        // If the position has no laid-out holder this throws NullPointerException, so layout()
        // must run after every data change.
        View row = recyclerView.findViewHolderForLayoutPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachKindShowsItsSavedRowsWithTitleNoteDateAndValues() {
        // Formats SavedRecords.DATE in the default locale with the same pattern stored in setUp,
        // to match what the adapter shows.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(SavedRecords.DATE);
        // Each entry lists a mode and a unit, then pairs of view id and the text expected on row
        // B. For example, mode 6 expects length 2.5 and width 4.0 in cm and an area of 2.5 × 4.0 =
        // 10.0.
        Object[][] kinds = {
                {0, "°", R.id.tvDisplayAngle, "Angle: 12.35°"},
                {1, "°", R.id.tvDisplayAngle1, "Angle 1: 10.5°", R.id.tvDisplayAngle2, "Angle 2: 40.25°",
                        R.id.tvDisplayAngleDiff, "Difference: 29.75°"},
                {2, "°", R.id.tvDisplayAngleHorizontal, "Horizontal: 1.5°", R.id.tvDisplayAngleVertical, "Vertical: -2.25°"},
                {3, "°", R.id.tvDisplayAngle, "Angle: 45.68°", R.id.tvDisplayAzimuth, "Azimuth: 270°",
                        R.id.tvDisplayPitch, "Pitch: 3.5°", R.id.tvDisplayRoll, "Roll: -4.5°", R.id.tvDisplayBearing, "Bearing W"},
                {4, "°", R.id.tvDisplayAngle, "Angle: 30.5°", R.id.tvDisplayPitch, "Pitch: 5.25°", R.id.tvDisplayRoll, "Roll: 6.75°"},
                {5, "cm", R.id.tvDisplayLength, "Length: 2.5 cm"},
                {6, "cm", R.id.tvDisplayLength, "Length: 2.5 cm", R.id.tvDisplayWidth, "Width: 4.0 cm",
                        R.id.tvDisplayArea, "Area: 10.0cm2"},
        };
        for (Object[] kind : kinds) {
            int mode = (int) kind[0];
            // Each pass builds a new adapter and RecyclerView and saves two more rows into the
            // same database. The count of two children per mode relies on each mode's rows being
            // loaded apart from the others'.
            showSaved(mode, (String) kind[1]);
            assertEquals(2, recyclerView.getChildCount());
            assertEquals("A", text(0, R.id.tvDisplayTitle));
            assertEquals("B", text(1, R.id.tvDisplayTitle));
            assertEquals("note B", text(1, R.id.tvDisplayNote));
            assertEquals(date, text(1, R.id.tvDisplayDate));
            // Starts at 2 and steps by 2, so kind[i] is a view id and kind[i + 1] its expected
            // text; the message names the failing mode.
            for (int i = 2; i < kind.length; i += 2)
                assertEquals("mode " + mode, kind[i + 1], text(1, (int) kind[i]));
        }
    }

    @Test
    public void inchLengthsShowFractionsWhileTheSettingIsOn() {
        // With the fraction setting not yet written, a length of 2.5 inch shows as 2 1/2.
        showSaved(5, "inch");
        assertEquals("Length: 2 1/2\"", text(0, R.id.tvDisplayLength));

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.key_ruler_inch_fraction), false).commit();
        // notifyDataSetChanged only marks the rows stale; the following layout() rebinds them, so
        // the new setting is read.
        adapter.notifyDataSetChanged();
        layout();
        assertEquals("Length: 2.5 inch", text(0, R.id.tvDisplayLength));
    }

    @Test
    public void clickOnARowReportsItsPosition() {
        showSaved(0, "°");
        List<Integer> clicked = new ArrayList<>();
        // The listener records positions in call order.
        adapter.setClickListener((v, position) -> clicked.add(position));

        recyclerView.findViewHolderForLayoutPosition(1).itemView.performClick();
        recyclerView.findViewHolderForLayoutPosition(0).itemView.performClick();

        // Clicking 1 and then 0 gives [1, 0], so each click reports its own row's position, not a
        // fixed or last-bound one.
        assertEquals(List.of(1, 0), clicked);
    }

    @Test
    public void deleteRemovesTheRowFromTheList() {
        showSaved(6, "cm");
        // The adapter removes the row from the same list the test holds, which list.size() checks,
        // and after layout B moves to position 0.
        adapter.delete(0);
        layout();

        assertEquals(1, list.size());
        assertEquals(1, adapter.getItemCount());
        assertEquals("B", text(0, R.id.tvDisplayTitle));
    }
}
