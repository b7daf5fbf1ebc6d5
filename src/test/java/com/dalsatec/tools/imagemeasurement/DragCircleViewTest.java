/*
 * Checks the circle markers of the image measurement view: where a DragCircleView counts a touch
 * as a hit, how a drag and a release move the circle, and how the circle at index 1, once added,
 * is pushed 90 units aside from the finger. The push is to the right when upright and downward
 * under ROTATION_90.
 */
package com.dalsatec.tools.imagemeasurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragCircleViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theCircleIsPlacedFollowsADragAndMarksItsRelease() {
        DragCircleView circle = new DragCircleView(context, 100, 100, 0, Surface.ROTATION_0);
        // A circle placed at (100, 100) counts a touch 89 units to its right as a hit and 91 units
        // as a miss.
        assertTrue(circle.isViewInBounds(189, 100));
        assertFalse(circle.isViewInBounds(191, 100));

        circle.touchDown(120, 130);
        circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 310, 0));
        assertEquals(300, circle.circleX, 0);
        assertTrue(circle.isViewInBounds(300, 310));
        assertFalse(circle.isViewInBounds(100, 100));

        circle.touchUp(320, 330);
        // Release marks the circle as added and moves it to the release point.
        assertTrue(circle.isAddFinished);
        assertEquals(320, circle.circleX, 0);
        assertEquals(330, circle.circleY, 0);
    }

    @Test
    public void theSecondCircleMovesAsideFromTheFingerOnceAddedByRotation() {
        DragCircleView upright = new DragCircleView(context, 100, 100, 1, Surface.ROTATION_0);
        DragCircleView turned = new DragCircleView(context, 100, 100, 1, Surface.ROTATION_90);
        upright.touchUp(200, 200);
        turned.touchUp(200, 200);
        upright.touchDragged(300, 300);
        turned.touchDragged(300, 300);

        assertEquals(390, upright.circleX, 0);
        assertEquals(300, upright.circleY, 0);
        assertEquals(300, turned.circleX, 0);
        assertEquals(390, turned.circleY, 0);
        // The finger, 90 units from the moved circle's centre, still counts as a hit.
        assertTrue(upright.isViewInBounds(300, 300));
    }
}
