/*
 * Draws a draggable translucent circle with a black outline and keeps a square hit area around its
 * centre. Callers pass coordinates through touchDown, touchDragged and touchUp, or the view
 * follows its own touch events in dispatchTouchEvent. Every route goes through setPosition, which
 * moves the centre and the hit square together. isDrag chooses the fill colour and whether the hit
 * square is drawn, and only touchUp sets isAddFinished.
 */
package com.dalsatec.tools.ruler.rulerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class DragCircleView extends View {
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float x;
    public float y;
    private boolean isDrag = false;
    public boolean isAddFinished = false;

    private Rect outRect;
    /**
     * Evaluated once during field initialization, while scaleX is still 1, so radius starts at 30
     * and later changes to scaleX do not resize it.
     */
    public int radius = (int) (30 * scaleX);
    private Paint paint;
    public float circleX;
    public float circleY;

    public DragCircleView(Context context, float pos_x, float pos_y) {
        super(context);
        outRect = new Rect();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        x = pos_x;
        y = pos_y;
        circleX = pos_x;
        circleY = pos_y;
        // touch area extends three radii around the centre
        outRect.set((int) pos_x - (radius * 3), (int) pos_y - (radius * 3),
                (int) pos_x + (radius * 3), (int) pos_y + (radius * 3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);

        if (isDrag) {
            paint.setColor(Color.YELLOW);
        } else {
            paint.setColor(Color.WHITE);
        }
        // Alpha is set after the colour because setColor also replaces the alpha; the outline pass
        // below restores full opacity.
        paint.setAlpha(100);
        canvas.drawCircle(circleX, circleY,
                radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setAlpha(255);
        canvas.drawCircle(circleX, circleY,
                radius, paint);
        if (isDrag) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(outRect, paint);
        }
        paint.setColor(Color.GREEN);

    }

    public void setPosition(float pos_x, float pos_y) {
        x = pos_x;
        y = pos_y;
        circleX = pos_x;
        circleY = pos_y;
        // The hit square spans three radii each way in integer pixels: a centre of (100, 200) with
        // radius 30 gives left 10, top 110, right 190, bottom 290.
        outRect.set((int) pos_x - radius * 3, (int) pos_y - radius * 3,
                (int) pos_x + radius * 3, (int) pos_y + radius * 3);
    }

    public boolean isViewInBounds(float x, float y) {
        // Rect.contains counts the left and top edges but not the right and bottom ones, so with
        // the square above, x = 190 falls outside.
        return outRect.contains((int) x, (int) y);
    }

    public void touchDown(float pos_x, float pos_y) {
        isDrag = true;
        bringToFront();
        setPosition(pos_x, pos_y);
    }

    public void touchDragged(float pos_x, float pos_y) {
        isDrag = true;
        setPosition(pos_x, pos_y);
    }

    public void touchUp(float pos_x, float pos_y) {
        isDrag = false;
        isAddFinished = true;
        setPosition(pos_x, pos_y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Toast.makeText(getContext(), "ANLE TOUCHED", Toast.LENGTH_SHORT).show();
                setPosition(ev.getX(), ev.getY());
                bringToFront();
                break;
            case MotionEvent.ACTION_UP:

                bringToFront();
                setPosition(ev.getX(), ev.getY());
                isDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                setPosition(ev.getX(), ev.getY());
                isDrag = true;
                break;
        }

        return false;
    }
}
