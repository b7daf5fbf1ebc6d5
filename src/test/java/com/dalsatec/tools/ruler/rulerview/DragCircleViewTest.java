/*
 * Runs one gesture on a DragCircleView under Robolectric: it checks the hit test as built, then a
 * move event sent after touchDown, then the release through touchUp that sets isAddFinished.
 */
package com.dalsatec.tools.ruler.rulerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragCircleViewTest {

    @Test
    public void theCircleIsPlacedFollowsADragAndMarksItsRelease() {
        DragCircleView circle = new DragCircleView(RuntimeEnvironment.getApplication(), 100, 100);
        // The view is built with 100, 100. It counts x=189 on that row as inside and x=191 as
        // outside, so the hit area is expected to reach between 89 and 91 pixels to the right.
        assertTrue(circle.isViewInBounds(189, 100));
        assertFalse(circle.isViewInBounds(191, 100));

        circle.touchDown(120, 130);
        // The move goes through dispatchTouchEvent, the view's own touch path. The centre is
        // expected to land exactly on the event point, leaving the starting spot outside.
        circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 310, 0));
        assertEquals(300, circle.circleX, 0);
        assertEquals(310, circle.circleY, 0);
        assertTrue(circle.isViewInBounds(300, 310));
        assertFalse(circle.isViewInBounds(100, 100));
        assertFalse(circle.isAddFinished);

        // touchUp is called directly, not through an event, and the test expects it to finish the
        // add and take over the release point (320, 330).
        circle.touchUp(320, 330);
        assertTrue(circle.isAddFinished);
        assertEquals(320, circle.x, 0);
        assertEquals(330, circle.circleY, 0);
    }
}
