/*
 * Records one protractor reading. onCreate reads the date-format preference, builds the
 * measurement from the float extras and shows its date and values. The save menu item copies title
 * and note into it, inserts it through DatabaseManager, then shows a Snackbar and finishes once
 * that is dismissed. The database is opened in onStart and closed in onStop, so an insert can only
 * happen while the activity is started.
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
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementProtractor;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Screen for titling, annotating and saving a protractor measurement passed in by the float
 * extras "Angle", "Pitch" and "Roll".
 */
public class ActivityRecordProtractor extends AppCompatActivity {
    private TextView tvAngle;
    private TextView tvDate;
    private EditText etNote;
    private EditText etTitle;

    /**
     * Default pattern, used when no preference value has been stored.
     */
    private String dateFormat = "EEE, MMM d, yyyy z HH:mm:ss";
    private SimpleDateFormat sdf;

    private DatabaseManager mDBManager;
    private MeasurementProtractor measurement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored pattern must be valid for SimpleDateFormat, or the constructor on the next line
        // throws IllegalArgumentException.
        dateFormat = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.key_display_date_format), dateFormat);
        sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Intent intent = getIntent();
        // Sets the content view and binds the fields, so it must run before tvDate and tvAngle are
        // written below.
        bindViews();
        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        // A missing extra reads as 0.0; the float is widened to double when stored, so 12.5f stays
        // 12.5.
        float angle = intent.getFloatExtra("Angle", 0.0f);
        float pitch = intent.getFloatExtra("Pitch", 0.0f);
        float roll = intent.getFloatExtra("Roll", 0.0f);

        measurement = new MeasurementProtractor();
        measurement.setDate(System.currentTimeMillis());
        // The unit is always degrees; the extras carry no unit.
        measurement.setUnit("°");
        measurement.setAngle(angle);
        measurement.setPitch(pitch);
        measurement.setRoll(roll);
        tvDate.setText(sdf.format(measurement.getDate()));
        tvAngle.setText(getString(R.string.measurement_angle) + ": " + angle + "°,  " + getString(R.string.measurement_pitch) + ": " + pitch + "°, " + getString(R.string.measurement_roll) + ": " + roll + "°");
    }

    private void bindViews() {
        setContentView(R.layout.activity_record_protractor);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // The toolbar was just set as the support action bar, so getSupportActionBar is not null
        // here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        etNote = (EditText) findViewById(R.id.etNote);
        tvAngle = (TextView) findViewById(R.id.tvAngle);
        etTitle = (EditText) findViewById(R.id.etTitle);
        tvDate = (TextView) findViewById(R.id.tvDate);
    }

    private void saveMeasurement() {
        // Title and note are read at save time, so edits up to the tap are kept; empty fields are
        // saved as empty strings.
        measurement.setTitle(etTitle.getText().toString());
        measurement.setNote(etNote.getText().toString());

        // Relies on the database that onStart opened.
        mDBManager.insertProtractorAngle(measurement);

        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.measurement_saved, BaseTransientBottomBar.LENGTH_SHORT);
        snackbar.show();
        // The screen closes once the confirmation has been seen.
        snackbar.setCallback(new Snackbar.Callback() {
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
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow leaves without saving.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_option_save:
                // Off until the screen closes after its Snackbar, so the measurement is saved once.
                item.setEnabled(false);
                saveMeasurement();
                break;
        }
        return true;
    }
}
