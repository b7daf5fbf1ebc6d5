/*
 * Draws a draggable translucent circle marker and tracks touch positions for it. Callers pass
 * coordinates to touchDown, touchDragged and touchUp, or the view handles them in its own
 * dispatchTouchEvent; each path ends in setPosition, which moves the circle and a square hit area
 * around the touch point. onDraw then paints from that state. The marker with index 1 is drawn
 * green, and once a touch has been released it sits three radii away from the finger: to the right
 * in ROTATION_0, and below in any other rotation.
 */
package com.dalsatec.tools.imagemeasurement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

public class DragCircleView extends View {

    private Paint paint;
    public float x, y;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float circleX, circleY;
    /**
     * Set from scaleX before any caller can change it, so the radius starts at 30 pixels.
     */
    public int radius;
    private boolean isDrag = false;
    public boolean isAddFinished = false;
    /**
     * Hit square centred on the touch point (x, y), not on the circle, with a half-side of three
     * radii.
     */
    private Rect outRect = new Rect();
    public int index;
    public int rotation = Surface.ROTATION_0;

    public DragCircleView (Context context, float x, float y, int index, int rotation) {
        super(context);
        this.index = index;
        radius = (int) (30 * scaleX);

        paint = new Paint();
        paint.setStyle(Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);

        this.x = x;
        this.y = y;
        if (index == 1 && isAddFinished)
            circleX = x + radius * 3;
        else
            circleX = x;
        this.rotation = rotation;
        circleY = y;
        outRect.set((int) x - radius * 3, (int) y - radius * 3, (int) x + radius * 3, (int) y + radius * 3);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Style.FILL);
        if (isDrag)
            paint.setColor(Color.YELLOW);
        else {
            if (index == 1)
                paint.setColor(Color.GREEN);
            else paint.setColor(Color.WHITE);
        }
        // The fill uses alpha 100 so the image beneath shows through; the outline drawn next
        // resets alpha to 255.
        paint.setAlpha(100);
        canvas.drawCircle(circleX, circleY, radius, paint);

        paint.setStyle(Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setAlpha(255);
        canvas.drawCircle(circleX, circleY, radius, paint);

        if (isDrag) {
            paint.setStyle(Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(outRect, paint);
        }

        paint.setColor(Color.GREEN);
    }

    public void setPosition(float x2, float y2) {
        x = x2;
        y = y2;
        // Example with radius 30: index 1 released at (100, 200) in ROTATION_0 puts the circle at
        // (190, 200), while outRect spans (10, 110) to (190, 290), so the circle centre lies on
        // the square's right edge.
        if (index == 1 && isAddFinished) {
            if (rotation == Surface.ROTATION_0) {
                circleX = x2 + radius * 3;
                circleY = y2;
            } else {
                circleX = x2;
                circleY = y2 + radius * 3;
            }
        } else {
            circleX = x2;
            circleY = y2;
        }
        outRect.set((int)x - radius * 3, (int)y - radius * 3, (int)x + radius * 3, (int)y + radius * 3);
    }

    public boolean isViewInBounds(int x, int y) {
        // Tests against the square around the last touch point, not against the drawn circle.
        return outRect.contains(x, y);
    }

    public void touchDown(float x, float y) {
        isDrag = true;
        bringToFront();
        setPosition(x, y);
    }

    public void touchDragged(float x, float y) {
        isDrag = true;
        setPosition(x, y);
    }

    public void touchUp(float x, float y) {
        isDrag = false;
        // This is the only place that sets the flag, so the offset placement begins after the
        // first touchUp.
        isAddFinished = true;
        setPosition(x, y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPosition(ev.getX(), ev.getY());
                bringToFront();
                break;
            case MotionEvent.ACTION_MOVE:
                setPosition(ev.getX(), ev.getY());
                isDrag = true;
                break;
            case MotionEvent.ACTION_UP:
                bringToFront();
                setPosition(ev.getX(), ev.getY());
                isDrag = false;
                break;
        }
        // Returning false reports the event as not handled by this view; note that ACTION_DOWN
        // here does not set isDrag, unlike touchDown.
        return false;
    }
}
