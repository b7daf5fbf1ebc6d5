/*
 * Places a RulerView in a Robolectric activity whose size and density are fixed, then feeds it
 * synthetic touches and shared preferences. It reads back lengths, area, the calibration factor
 * and the texts it draws. The helpers build multi-pointer MotionEvents, drag along one row, draw a
 * frame through the decor view, and record drawText calls with a Canvas subclass. Settings must be
 * written before showRuler, or read again through setUpRulerConfigurations, before the view acts
 * on them.
 */
package com.dalsatec.tools.ruler.rulerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.dalsatec.anglemeter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RulerViewTest {
    private FragmentActivity activity;
    private SharedPreferences prefs;
    private RulerView ruler;
    private float pxPerMm;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Converts 1 mm into pixels from the display metrics. The tests multiply it to place
        // touches a given number of millimetres apart.
        pxPerMm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, activity.getResources().getDisplayMetrics());
    }

    /** Puts the ruler into the activity's layout with the settings as they are now. */
    private void showRuler() {
        ruler = new RulerView(activity, null);
        ruler.setSharedPrefrences(prefs);
        activity.setContentView(ruler);
        // Running the pending main-looper work finishes layout, so getWidth and getHeight are
        // non-zero before any helper uses them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float... xy) {
        // Coordinates come in x,y pairs, one per pointer, with pointer ids 0, 1 and so on in
        // order. Integer division drops an odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time. After pointer count, properties and coords come meta state,
        // button state, x and y precision of 1, then device id, edge flags, source and flags, all
        // 0.
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * A drag is exactly one move step between down and up, all on the same row.
     */
    private void drag(float fromX, float y, float toX) {
        touch(MotionEvent.ACTION_DOWN, fromX, y);
        touch(MotionEvent.ACTION_MOVE, toX, y);
        touch(MotionEvent.ACTION_UP, toX, y);
    }

    /** Draws one frame of the window as the framework does. */
    private void frame() {
        Bitmap bitmap = Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view runs the whole hierarchy's draw as a real frame would. The length
        // tests call this before reading lengthCm.
        activity.getWindow().getDecorView().draw(new Canvas(bitmap));
    }

    /** The texts the ruler draws, each with the half it stands in. */
    private List<String> texts() {
        final List<String> texts = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is overridden, so texts drawn
        // through other overloads go unrecorded. Each text is tagged by its baseline: with a
        // height of 600, y=299 gives "@top" and y=300 gives "@bottom".
        ruler.draw(new Canvas(Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text + (y < ruler.getHeight() / 2f ? " @top" : " @bottom"));
            }
        });
        return texts;
    }

    private float yPointerTop() {
        // The pointer row is expected at 200/720 of the height, for example 166.7 on a
        // 600-pixel-high ruler. The bottom row mirrors it as height minus this value.
        return ruler.getHeight() / 720f * 200;
    }

    @Test
    public void draggingThePointersGivesTheLengthInCmAndInch() {
        // The coefficient is stored as a string. With scale = pxPerMm × 1.25, a spacing of 100 ×
        // scale pixels is expected to read as 100 mm, which is 10.0 cm. In inches that is 100 /
        // 25.4 = 3.937, shown as 3.94 and, in sixteenths, 3.937 × 16 = 62.99, which rounds to
        // 63/16 = 3 15/16.
        prefs.edit().putString(activity.getString(R.string.key_ruler_coefficient_1mm_horizontal), "1.25").apply();
        showRuler();
        float w = ruler.getWidth();
        float scale = pxPerMm * 1.25f;

        // The top-row touch at a third of the width is moved to x=100. The bottom-row touch at two
        // thirds is moved to 100 mm further right.
        drag(w / 3f, yPointerTop(), 100);
        drag(w * 2 / 3f, ruler.getHeight() - yPointerTop(), 100 + 100 * scale);
        frame();

        assertEquals(10.0f, ruler.lengthCm, 0.001f);
        assertEquals(3.94f, ruler.lengthInch, 0.001f);
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("10.0cm @top"));
        assertTrue(texts.toString(), texts.contains("3 15/16\" @bottom"));
    }

    @Test
    public void aPointerCannotBeDraggedAcrossTheOther() {
        showRuler();
        float w = ruler.getWidth();
        frame();
        float before = ruler.lengthCm;

        // A top-row touch at two thirds of the width is dragged to the left edge. The length is
        // expected not to change from the value drawn before.
        drag(w * 2 / 3f, yPointerTop(), 0);
        frame();

        assertEquals(before, ruler.lengthCm, 0.001f);
    }

    @Test
    public void twoFingersSpanTheAreaRectangle() {
        showRuler();
        // Sets the mode directly on the field, without going through the UI.
        ruler.state = RulerView.STATE_RULER_AREA;
        float x1 = 200 + 100 * pxPerMm;
        float y1 = 200 + 50 * pxPerMm;

        touch(MotionEvent.ACTION_DOWN, 200, 200);
        // Pointer index 1 is shifted into the action by ACTION_POINTER_INDEX_SHIFT, and the event
        // carries both fingers. A 100 mm by 50 mm rectangle gives 10 cm, 5 cm and 50 cm². In
        // inches the sides are 3.94 and 1.97, and 3.94 × 1.97 = 7.7618 gives 7.76, whereas the
        // unrounded product would be 7.75. So the expected area comes from the rounded sides.
        // These values are read without a frame.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 200, x1, y1);
        touch(MotionEvent.ACTION_MOVE, 200, 200, x1, y1);

        assertEquals(10.0f, ruler.lengthCm, 0.001f);
        assertEquals(5.0f, ruler.widthCm, 0.001f);
        assertEquals(50.0f, ruler.areaCm2, 0.001f);
        assertEquals(3.94f, ruler.lengthInch, 0.001f);
        assertEquals(1.97f, ruler.widthInch, 0.001f);
        assertEquals(7.76f, ruler.areaInch2, 0.001f);
    }

    /**
     * A calibration gesture starts at (600, 300) and moves moves × step pixels along the row. A
     * negative step drags to the left.
     */
    private void calibrate(int moves, float step) {
        ruler.state = RulerView.STATE_RULER_CALIBRATE;
        float x = 600;
        touch(MotionEvent.ACTION_DOWN, x, 300);
        for (int i = 0; i < moves; i++) {
            x += step;
            touch(MotionEvent.ACTION_MOVE, x, 300);
        }
        touch(MotionEvent.ACTION_UP, x, 300);
    }

    private float lengthNow() {
        ruler.state = RulerView.STATE_RULER_LENGTH;
        frame();
        return ruler.lengthCm;
    }

    @Test
    public void calibrationIsConfirmedCancelledAndReset() {
        showRuler();
        float lengthDefault = lengthNow();
        String key = activity.getString(R.string.key_ruler_coefficient_1mm_horizontal);

        // Here 5 moves of 10 px, 50 px to the right, are expected to store a factor of 1.05 once
        // confirmed.
        calibrate(5, 10);
        ruler.confirmCalibration();
        assertEquals(1.05f, Float.parseFloat(prefs.getString(key, "")), 0.0001f);
        float lengthConfirmed = lengthNow();
        // Lengths are expected to shrink by the factor and round to hundredths. The 0.011
        // tolerance covers that rounding.
        assertEquals(Math.round(lengthDefault / 1.05f * 100) / 100f, lengthConfirmed, 0.011f);

        calibrate(20, 10);
        // A 200 px drag that is then cancelled leaves the length at the confirmed value. The next
        // confirm still stores 1.05, so cancel also dropped the pending change.
        ruler.cancelCalibration();
        assertEquals(lengthConfirmed, lengthNow(), 0.001f);
        ruler.confirmCalibration();
        assertEquals(1.05f, Float.parseFloat(prefs.getString(key, "")), 0.0001f);

        ruler.resetCalibration();
        assertEquals(lengthDefault, lengthNow(), 0.001f);
        ruler.state = RulerView.STATE_RULER_CALIBRATE;
        List<String> texts = texts();
        // After a reset, the last text drawn in calibration mode is expected to show the factor as
        // x1.0 in the bottom half.
        assertTrue(texts.get(texts.size() - 1).endsWith("x1.0 @bottom"));
    }

    @Test
    public void calibrationStaysWithinItsRange() {
        showRuler();
        // A drag of +3000 px, then one of −4000 px, both go past the limits. The shown factor is
        // expected to stop at 3.0 and then at 0.3.
        calibrate(300, 10);
        List<String> texts = texts();
        assertTrue(texts.get(texts.size() - 1).endsWith("x3.0 @bottom"));

        calibrate(400, -10);
        texts = texts();
        assertTrue(texts.get(texts.size() - 1).endsWith("x0.3 @bottom"));
    }

    private List<String> lengthLabels() {
        List<String> labels = new ArrayList<>();
        for (String text : texts()) {
            // Keeps only labels ending in a centimetre or inch suffix, in drawing order, reduced
            // to their half and their unit, for example "@top inch".
            if (text.contains("cm @") || text.contains("\" @")) {
                labels.add(text.substring(text.indexOf('@')) + (text.contains("cm @") ? " cm" : " inch"));
            }
        }
        return labels;
    }

    @Test
    public void imperialUnitsPutInchesOnTopAndTheSecondUnitBelowAndMetricBringsCmBack() {
        prefs.edit().putString(activity.getString(R.string.key_unit_system), "imperial").apply();
        showRuler();
        // Imperial puts inches on top. With the second-unit key never set, centimetres are
        // expected below.
        assertEquals("[@top inch, @bottom cm]", lengthLabels().toString());

        prefs.edit().putBoolean(activity.getString(R.string.key_ruler_display_second_unit), false).apply();
        // Reads the changed preferences again without building a new view.
        ruler.setUpRulerConfigurations();
        assertEquals("[@top inch, @bottom inch]", lengthLabels().toString());

        prefs.edit().putString(activity.getString(R.string.key_unit_system), "metric").apply();
        ruler.setUpRulerConfigurations();
        assertEquals("[@top cm, @bottom cm]", lengthLabels().toString());
    }

    @Test
    public void aTouchDownCallsTheTouchListener() {
        showRuler();
        final int[] calls = {0};
        // Counts calls in a one-element array, because the anonymous class can only capture
        // effectively final locals.
        ruler.setRulerTouchListener(new OnRulerTouchListener() {
            @Override
            public void onRulerTouched() {
                calls[0]++;
            }
        });

        drag(300, 300, 400);

        // A whole drag of down, move and up is expected to call the listener once.
        assertEquals(1, calls[0]);
    }
}
