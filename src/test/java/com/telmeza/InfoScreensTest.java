/*
 * Hosts each info fragment in a fresh FragmentActivity under android.R.id.content and runs the
 * main looper, then checks what it shows. That covers the calibration picture, the usage text, the
 * app grid's column count per screen width and the intents its rows start, and the sensor list
 * with its accuracy updates.
 */
package com.telmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsatec.anglemeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    private FragmentActivity activity;

    private View host(Fragment fragment) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once. The idle that follows lets posted work such as
        // list layout run. Each call replaces the activity field, so it always points to the
        // latest host.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment.getView();
    }

    private void idle() {
        // Moves the paused main looper's clock ahead 100 ms and runs whatever is due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View row(RecyclerView list, int position) {
        // The row must already be laid out, since the view holder is looked up by adapter
        // position.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aboutShowsTheCalibrationPicture() throws InterruptedException {
        ImageView picture = host(new FragmentAbout()).findViewById(R.id.ivInfoCalibration);
        // Waits in rounds of a 20 ms sleep plus a looper idle until the picture has a drawable,
        // for at most 100 rounds, then asserts.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(picture.getDrawable());
    }

    @Test
    public void usageShowsTheUsageText() {
        View view = host(new FragmentUsage());
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the usage string. isShown also requires every ancestor
        // to be visible.
        view.findViewsWithText(found, activity.getString(R.string.info_usage), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());
    }

    private RecyclerView appList() {
        return host(new FragmentAppList()).findViewById(R.id.recyclerView);
    }

    @Test
    public void appListShowsEightAppsAndOpensTheStorePage() {
        RecyclerView list = appList();
        // Two columns on the default screen. The sw600dp and sw720dp tests expect 3 and 4.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(8, list.getAdapter().getItemCount());
        View easyRuler = row(list, 7);
        assertEquals("Easy Ruler", ((TextView) easyRuler.findViewById(R.id.tvAppTitle)).getText().toString());
        assertNotNull(((ImageView) easyRuler.findViewById(R.id.ivAppIcon)).getDrawable());

        easyRuler.performClick();

        // The click is expected to start a VIEW intent with the store's market link for the app in
        // the last row.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.dalsatec.smartruler", intent.getDataString());
    }

    @Test
    public void appListOpensTheWebPageWhenNoStoreAppAnswers() {
        RecyclerView list = appList();
        // With activity checks on, starting an intent that nothing resolves fails. Only the web
        // link gets a resolver below, so a click is expected to end on the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.dalsatec.clinometer");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);

        row(list, 1).performClick();

        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void appListHasThreeColumnsOnASevenInchTablet() {
        assertEquals(3, ((GridLayoutManager) appList().getLayoutManager()).getSpanCount());
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void appListHasFourColumnsOnATenInchTablet() {
        assertEquals(4, ((GridLayoutManager) appList().getLayoutManager()).getSpanCount());
    }

    private Sensor addSensor(int type, String name) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setName(name);
        // The name and the maximum range are what the rows are expected to show, as "Range: 19.6".
        shadowOf(sensor).setMaximumRange(19.6f);
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(sensor);
        return sensor;
    }

    private String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void sensorsAreListedWithTheirDetailsAndNewAccuracy() {
        addSensor(Sensor.TYPE_ACCELEROMETER, "Accelerometer");
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE, "Gyroscope");
        FragmentSensors fragment = new FragmentSensors();
        RecyclerView list = host(fragment).findViewById(R.id.recyclerViewSensors);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Gyroscope", rowText(list, 1, R.id.tvSensorName));
        // Sensor.TYPE_GYROSCOPE is 4, and the row shows the numeric type.
        assertEquals("Type: 4", rowText(list, 1, R.id.tvSensorType));
        assertEquals("Range: 19.6", rowText(list, 1, R.id.tvSensorRange));
        assertEquals("Accuracy: Unreliable", rowText(list, 1, R.id.tvSensorAccuracy));

        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        // The fragment is expected to have registered itself as a listener for the gyroscope.
        assertTrue(sensors.hasListener(fragment, gyroscope));
        // Calls the callback directly. After the looper runs, only the gyroscope's row is expected
        // to show the new accuracy.
        fragment.onAccuracyChanged(gyroscope, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        idle();

        assertEquals("Accuracy: High", rowText(list, 1, R.id.tvSensorAccuracy));
        assertEquals("Accuracy: Unreliable", rowText(list, 0, R.id.tvSensorAccuracy));
    }

    @Test
    public void aDeviceWithoutSensorsShowsAnEmptyList() {
        RecyclerView list = host(new FragmentSensors()).findViewById(R.id.recyclerViewSensors);
        // With no sensors added, the adapter is expected to be empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
