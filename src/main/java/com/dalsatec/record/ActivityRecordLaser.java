/*
 * Shows an angle-and-compass reading handed over in a Bundle and lets the user save it with a
 * title and a note. onCreate copies angle, azimuth, pitch, roll and bearing from the bundle into a
 * MeasurementLaser and into two text lines. The save menu item adds the typed title and note and
 * inserts the record through DatabaseManager. It then shows a Snackbar and finishes once that
 * Snackbar is dismissed. The database is opened in onStart and closed in onStop, which covers the
 * time a save can happen.
 */
package com.dalsatec.record;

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
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementLaser;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivityRecordLaser extends AppCompatActivity {
    private TextView tvAngle;
    private TextView tvDate;
    private TextView tvCompass;
    private EditText etNote;
    private EditText etTitle;

    // Bundle infos
    private float angle;
    private float pitch;
    private float roll;
    private float azimuth;
    private String bearing;
    private String dateFormat = "EEE, MMM d, yyyy z HH:mm:ss";
    private SimpleDateFormat sdf;

    private DatabaseManager mDBManager;
    private MeasurementLaser measurement;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateFormat = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.key_display_date_format), dateFormat);
        sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        // The launching Intent must carry a Bundle under the key "bundle"; its float entries use
        // capitalised keys and default to 0.0 when absent.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The views must be bound here, before the date and text views are filled further down.
        bindViews();
        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        angle = bundle.getFloat("Angle", 0.0f);
        azimuth = bundle.getFloat("Azimuth", 0.0f);
        pitch = bundle.getFloat("Pitch", 0.0f);
        roll = bundle.getFloat("Roll", 0.0f);

        // Bearing has no default, so it stays null when the key is absent.
        bearing = bundle.getString("Bearing");
        measurement = new MeasurementLaser();
        // The timestamp is taken when the screen is created, not when Save is pressed.
        measurement.setDate(System.currentTimeMillis());
        measurement.setAngle(angle);
        measurement.setAzimuth(azimuth);
        measurement.setPitch(pitch);
        measurement.setRoll(roll);
        measurement.setBearing(bearing);
        tvDate.setText(sdf.format(measurement.getDate()));
        // Builds "label: value" pairs from string resources, and pitch and roll get a degree sign
        // appended, so a pitch of 3.5 appears as "3.5°".
        tvAngle.setText(getString(R.string.measurement_angle) + ": " + angle + ",  " + getString(R.string.measurement_pitch) + ": " + pitch + "°, " + getString(R.string.measurement_roll) + ": " + roll + "°");
        tvCompass.setText(getString(R.string.measurement_azimuth) + ": " + azimuth + "°, " + getString(R.string.measurement_bearing) + ": " + bearing);
    }

    /**
     * The compass layout must contain all of these ids, and setContentView has to run before each
     * findViewById below.
     */
    private void bindViews() {
        setContentView(R.layout.activity_record_angle_compass);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        etNote = (EditText) findViewById(R.id.etNote);
        tvAngle = (TextView) findViewById(R.id.tvAngle);
        tvCompass = (TextView) findViewById(R.id.tvCompass);
        etTitle = (EditText) findViewById(R.id.etTitle);
        tvDate = (TextView) findViewById(R.id.tvDate);
    }

    /**
     * Copies the typed title and note into the measurement and inserts it with insertLaserAngle,
     * using the database that onStart opened.
     */
    private void saveMeasurement() {
        if (etTitle.getText().toString() != null) {
            measurement.setTitle(etTitle.getText().toString());
        }
        if (etNote.getText().toString() != null) {
            measurement.setNote(etNote.getText().toString());
        }

        mDBManager.insertLaserAngle(measurement);

        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.measurement_saved, BaseTransientBottomBar.LENGTH_SHORT);

        snackbar.show();
        // finish runs from onDismissed, so the screen closes only after the confirmation goes
        // away, by timeout or swipe.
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
        // Paired with closeDatabase in onStop, so the database is open while the screen is visible
        // and a save can run.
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

        // Returning true consumes every menu item, including items that match neither case.
        return true;
    }
}
