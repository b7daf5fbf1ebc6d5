/*
 * Shows one angle-meter reading passed in through the launching Intent and lets the user save it
 * with a title and a note. The "mode" extra selects the layout, which extras are read and which
 * DatabaseManager insert is called. The single-angle path is the default branch for any
 * unrecognised mode, and the three switches have to stay in step so that the bound views match the
 * fields that are filled and the table that is written. A MeasurementAnglemeter built in onCreate
 * carries the values until the save menu item stores it. The activity then shows a Snackbar and
 * finishes when it is dismissed. The database is opened in onStart and closed in onStop.
 */
package com.dalsatec.record;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.dalsatec.anglemeter.R;
import com.dalsatec.config.Constants;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementAnglemeter;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivityRecordAnglemeter extends AppCompatActivity {
    private TextView tvAngle;
    private TextView tvAngle1;
    private TextView tvAngle2;
    private TextView tvAngleHorizontal;
    private TextView tvAngleVertical;
    private TextView tvAngleDifference;
    private TextView tvDate;
    private EditText etNote;
    private EditText etTitle;

    private SimpleDateFormat sdf;
    // 1: difference, 2: bubble level, any other value: single angle
    private int mode = Constants.MODE_ANGLE_METER_SINGLE;
    private String dateFormat = "EEE, MMM d, yyyy z HH:mm:ss";

    private DatabaseManager mDBManager;
    private MeasurementAnglemeter measurement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display date pattern is read from the default shared preferences under a key held as
        // a string resource, and falls back to the pattern above when it is unset.
        dateFormat = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.key_display_date_format), dateFormat);
        sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Intent intent = getIntent();
        // mode must be read before bindViews, which inflates the layout for that mode and binds
        // only its views, leaving the angle TextViews of the other modes null.
        mode = intent.getIntExtra("mode", mode);
        bindViews();
        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        String unit = intent.getStringExtra("unit");
        measurement = new MeasurementAnglemeter();
        // The timestamp is the moment the screen was created, not the moment Save is pressed.
        measurement.setDate(System.currentTimeMillis());
        measurement.setUnit(unit);
        tvDate.setText(sdf.format(measurement.getDate()));
        float angle1, angle2, angleDiff;
        switch (mode) {
            // This branch also covers MODE_ANGLE_METER_SINGLE; a missing "angle1" extra records
            // 0.0.
            default:
                angle1 = intent.getFloatExtra("angle1", 0.0f);
                tvAngle.setText(angle1 + unit);
                measurement.setAngleSingle(angle1);
                break;
            case Constants.MODE_ANGLE_METER_DIFFERENCE:
                angle1 = intent.getFloatExtra("angle1", 0.0f);
                // A missing second angle falls back to the first one, and a missing difference to
                // the difference of the two shown angles, so with only angle1 sent it is 0.
                angle2 = intent.getFloatExtra("angle2", angle1);
                // The difference is stored as it is displayed.
                angleDiff = intent.getFloatExtra("angleDiff", Math.abs(angle1 - angle2));
                // For example, angle1 30.0 and angle2 45.0 with no "angleDiff" extra show and
                // store a difference of 15.0.
                tvAngle1.setText(angle1 + unit);
                tvAngle2.setText(angle2 + unit);
                tvAngleDifference.setText(angleDiff + unit);
                measurement.setAngle1(angle1);
                measurement.setAngle2(angle2);
                measurement.setAngleDiff(angleDiff);
                break;
            case Constants.MODE_ANGLE_METER_BUBBLE_LEVEL:
                // The bubble-level branch reuses angle1 and angle2 for the horizontal and vertical
                // readings, each 0.0 when its extra is missing.
                angle1 = intent.getFloatExtra("angleHorizontal", 0.0f);
                angle2 = intent.getFloatExtra("angleVertical", 0.0f);
                tvAngleHorizontal.setText(angle1 + unit);
                tvAngleVertical.setText(angle2 + unit);
                measurement.setAngleHorizontal(angle1);
                measurement.setAngleVertical(angle2);
                break;

        }
    }

    /**
     * Called once, after mode is set and before any view field is used, because setContentView
     * replaces the whole view tree.
     */
    private void bindViews() {
        System.out.println("bindViews() mode: " + mode);
        switch (mode) {
            default:
                setContentView(R.layout.activity_record_angle_meter_single);
                tvAngle = (TextView) findViewById(R.id.tvAngle);
                break;
            case Constants.MODE_ANGLE_METER_DIFFERENCE:
                setContentView(R.layout.activity_record_angle_meter_diff);
                tvAngle1 = (TextView) findViewById(R.id.tvAngle1);
                tvAngle2 = (TextView) findViewById(R.id.tvAngle2);
                tvAngleDifference = (TextView) findViewById(R.id.tvAngleDifference);
                break;
            case Constants.MODE_ANGLE_METER_BUBBLE_LEVEL:
                setContentView(R.layout.activity_record_angle_meter_bubble);
                tvAngleHorizontal = (TextView) findViewById(R.id.tvAngleHorizontal);
                tvAngleVertical = (TextView) findViewById(R.id.tvAngleVertical);
                break;

        }
        // The toolbar, title, note and date views are looked up after the switch, so each of the
        // three layouts must contain these ids.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        etNote = (EditText) findViewById(R.id.etNote);
        etTitle = (EditText) findViewById(R.id.etTitle);
        tvDate = (TextView) findViewById(R.id.tvDate);
    }

    /**
     * Copies the typed title and note into the measurement and inserts it with the insert method
     * for the current mode. This relies on the database that onStart opened, which stays open
     * while the menu is usable.
     */
    private void saveMeasurement() {
        if (etTitle.getText().toString() != null) {
            measurement.setTitle(etTitle.getText().toString());
        }
        if (etNote.getText().toString() != null) {
            measurement.setNote(etNote.getText().toString());
        }

        switch (mode) {
            default:
                mDBManager.insertAnglemeterSingle(measurement);
                break;
            case Constants.MODE_ANGLE_METER_DIFFERENCE:
                mDBManager.insertAnglemeterDifference(measurement);
                break;
            case Constants.MODE_ANGLE_METER_BUBBLE_LEVEL:
                mDBManager.insertAnglemeterBubbleLevel(measurement);
                break;

        }

        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.measurement_saved, BaseTransientBottomBar.LENGTH_SHORT);
        snackbar.show();
        // finish runs from onDismissed, so the screen closes only after the confirmation goes
        // away, whether it times out or is swiped off.
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with closeDatabase in onStop, so the database is open for the whole visible span,
        // including any save.
        mDBManager.openDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDBManager.closeDatabase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_option_save:
                // Off until the screen closes after its Snackbar, so the measurement is saved once.
                item.setEnabled(false);
                saveMeasurement();
                break;
        }

        // Returning true marks every item as handled, including items that match neither case.
        return true;
    }
}
