/*
 * Draws a protractor as a half disc with degree ticks and labels, two measurement lines from its
 * pivot, an optional shaded wedge between them, and readouts of the angle, pitch and roll. In
 * touch mode the user drags either line's end around the arc. In plumb mode the protractor hangs
 * below the pivot and orientation callbacks swing the right line by the roll. onSizeChanged loads
 * preferences, scales sizes from a 1920 by 1080 reference and calls setUpProtractorFrame, which
 * places the pivot and the line ends; onDraw, getAngleTouch and the orientation callback then read
 * and write those same fields, so the frame must be set up before drawing or touch handling. Line
 * angles are in degrees measured from the pivot's left side, with 90 square to the flat edge.
 */
package com.dalsatec.tools.protractor.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.libs.sensors.SensorController;
import com.libs.sensors.SensorFilters;
import com.libs.utils.ConversionUtils;
import com.dalsatec.anglemeter.R;

import java.text.DecimalFormat;

public class ProtractorView extends View implements SensorController.OnSensorEventChangeListener {

    /**
     * Touch mode lets the user drag both lines; plumb mode drives the right line from the roll and
     * forces the downward frame.
     */
    public static final int MODE_TOUCH = 0;
    public static final int MODE_PLUMB = 1;

    /**
     * A new mode resets the angles and the frame only when setUpProtractorFrame runs again;
     * drawAngleArc, onTouchEvent and getOrientationValues see it at once.
     */
    public int mode = MODE_TOUCH;
    /**
     * Centre readout: the rounded gap between the two line angles in touch mode, the rounded roll
     * in plumb mode.
     */
    public float angleDisplay;
    /**
     * Readouts are low-pass filtered, except on the rotation vector path, and are rounded to
     * decimalDigit places.
     */
    public float pitch;
    public float roll;
    // Unrounded state of the low-pass filter; filtering the rounded readouts would stall them
    // short of the device's angle.
    private float filteredPitch;
    private float filteredRoll;
    /**
     * Line angles: 0 points left of the pivot, 90 away from the flat edge, 180 right. Dragging can
     * leave angleLeft above angleRight, so readers take the absolute gap or the min and max.
     */
    private float angleLeft;
    private float angleRight = 180f;
    /**
     * Sweep of the shaded wedge in degrees: signed right minus left after setup, absolute after a
     * touch, and minus the roll in plumb mode, where a negative sweep runs counter-clockwise.
     */
    private float angleRotation;

    /**
     * Fraction digits for both the rounding of values and decimalFormat; only 0, 1 and 2
     * reconfigure the format.
     */
    private int decimalDigit = 1;
    private int protractorThickness = 3;
    private String unit = "°";
    /**
     * When both this and isCameraOn hold, the half disc is filled and then punched out of a
     * translucent veil; see drawFrame.
     */
    private boolean isBlurEnabled = false;
    private boolean isDrawAngleArc = true;
    private boolean hasMarginHorizontal = false;
    public boolean isCameraOn = true;
    /**
     * Places the half disc below a pivot near the top edge; setUpProtractorFrame sets it for plumb
     * mode but never clears it.
     */
    public boolean isDownwardProtractor = false;
    /**
     * Select the branch in getOrientationValues: the rotation vector path skips the low-pass
     * filter, and the path without a magnetic field sensor mirrors the roll first.
     */
    public boolean hasRotationVectorSensor = false;
    public boolean hasMFSensor = false;
    private int colorText = Color.BLACK;
    private int colorIndicatorLines = Color.BLACK;

    private int width;
    private int height;
    private float offsetHorizontal;
    private float offsetVertical;
    /**
     * Ratios of the view size to a 1920 by 1080 reference; most lengths use scaleY, and only the
     * pitch and roll label gaps use scaleX.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    private float pivotProtractorX;
    private float pivotProtractorY;
    private float radius;
    private float radiusInner;
    private float lineHeight;
    private float fontSizeProtractor;
    private float fontSizeDisplay;
    /**
     * Outer ends of the measurement lines in view pixels. They are created in setUpProtractorFrame
     * and moved in place by getAngleTouch and setPlumbLineAndDisplay, so setup must precede any
     * draw or touch.
     */
    private Coordinate pointLeft;
    private Coordinate pointRight;
    /**
     * Starts with at most one fraction digit; getProtractorSettings pins the minimum and maximum
     * to decimalDigit.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.#");

    private Paint paintProtractorArc = new Paint();
    private Paint paintProtractorText = new Paint();
    private Paint paintTextDisplay = new Paint();
    private Paint paintLineMeasurement = new Paint();
    private Paint paintTransparentBackground = new Paint();
    /**
     * SRC_OUT keeps the source only where the destination is empty and clears the pixels where
     * something was already drawn.
     */
    private PorterDuffXfermode modePorterDuff = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    private RectF rectProtractorFrame = new RectF();
    private Rect rectTextBound = new Rect();
    private RectF rectBackground = new RectF();

    /**
     * Used only to detect double taps; onTouchEvent feeds it every event.
     */
    private GestureDetector mGestureDetector;
    /**
     * Which line the current gesture drags. getAngleTouch sets these on ACTION_DOWN and ACTION_UP
     * clears them; at most one is true.
     */
    private boolean isLeftTouched = false;
    private boolean isRightTouched = false;

    private String stringPitch = "pitch";
    private String stringRoll = "roll";
    private OnProtroctorTouchListener mOnProtroctorTouchListener;

    public ProtractorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        // Clears the flag that would let the framework skip onDraw.
        setWillNotDraw(false);
    }

    /**
     * Recomputes every size-dependent field whenever the view gets a new size, then resets the
     * lines through setUpProtractorFrame, so a resize discards any dragged angles.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Loaded first so protractorThickness, the colours and isBlurEnabled are current before
        // the paints below are configured.
        getProtractorSettings();

        angleRotation = angleDisplay = Math.abs(angleRight - angleLeft);

        // Example: a 1280 by 720 view gives scaleX = scaleY ≈ 0.667, so offsetHorizontal = 80 and
        // offsetVertical ≈ 66.7.
        scaleX = (float) w / 1920;
        scaleY = (float) h / 1080;
        width = w;
        height = h;
        offsetHorizontal = 120f * scaleY;
        offsetVertical = 100f * scaleY;

        // The radius is limited by half the width or by the full height, whichever is smaller,
        // minus a margin. For 1920 by 1080, 960 < 1080 gives radius 840; for 2400 by 1080, radius
        // is 1080 - 120 = 960, and 960 plus offsetVertical 100 still fits the height.
        if (((float) w / 2) < h) {
            // w / 2 here is integer division, so an odd width drops half a pixel.
            radius = w / 2 - offsetHorizontal;
        } else {
            radius = h - offsetHorizontal;
        }
        // The inner ring at 70% of the radius carries the reversed labels and short ticks.
        radiusInner = radius * 0.7f;
        lineHeight = 100f * scaleY;
        fontSizeProtractor = 40f * scaleY;
        fontSizeDisplay = 140f * scaleY;

        paintProtractorText.setAntiAlias(true);
        paintProtractorText.setColor(colorIndicatorLines);
        paintProtractorArc.setColor(colorIndicatorLines);
        paintProtractorArc.setAntiAlias(true);
        // Filled only for the camera veil, because the SRC_OUT rectangle needs an opaque half disc
        // to cut a hole through; otherwise only the outline is stroked.
        if (isCameraOn && isBlurEnabled) {
            paintProtractorArc.setStyle(Paint.Style.FILL);
        } else {
            paintProtractorArc.setStyle(Paint.Style.STROKE);
        }
        paintProtractorArc.setStrokeWidth(protractorThickness);

        paintTextDisplay.setAntiAlias(true);
        paintTextDisplay.setColor(colorText);
        paintTextDisplay.setTextSize(fontSizeDisplay);
        paintTextDisplay.setStrokeWidth(6f);

        paintLineMeasurement.setColor(Color.RED);
        paintLineMeasurement.setAntiAlias(true);
        paintLineMeasurement.setStyle(Paint.Style.STROKE);
        paintLineMeasurement.setStrokeWidth(protractorThickness);

        paintTransparentBackground.setAntiAlias(true);
        paintTransparentBackground.setXfermode(modePorterDuff);
        paintTransparentBackground.setStyle(Paint.Style.FILL);
        // As an ARGB colour, Integer.MAX_VALUE is 0x7FFFFFFF, white at about half alpha.
        paintTransparentBackground.setColor(Integer.MAX_VALUE);
        rectBackground.set(0, 0, width, height);

        // Needs radius, offsetVertical and width, all set above.
        setUpProtractorFrame();
    }

    /**
     * Can run without a resize: it refreshes fields and paints but not the geometry, and it ends
     * with invalidate.
     */
    public void getProtractorSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String decimalDigitString = prefs.getString(getResources().getString(R.string.key_protractor_decimal_digits), "1");
        try {
            decimalDigit = Integer.parseInt(decimalDigitString);
        } catch(NumberFormatException e) {
            // A non-numeric value falls back to 0 digits, unlike the default of 1 used when the
            // key is absent.
            decimalDigit = 0;
        }

        // Values other than 0, 1 and 2 leave decimalFormat as it was, while decimalDigit still
        // carries the value into the rounding.
        switch (decimalDigit) {
            case 0:
                decimalFormat.setMaximumFractionDigits(0);
                decimalFormat.setMinimumFractionDigits(0);
                break;
            case 1:
                decimalFormat.setMaximumFractionDigits(1);
                decimalFormat.setMinimumFractionDigits(1);
                break;
            case 2:
                decimalFormat.setMaximumFractionDigits(2);
                decimalFormat.setMinimumFractionDigits(2);
                break;
        }

        String protractorThicknessString = prefs.getString(getResources().getString(R.string.key_protractor_line_thickness), "3");
        try {
            protractorThickness = Integer.parseInt(protractorThicknessString);
        } catch(NumberFormatException e) {
            // Thickness is in pixels and is not scaled with the view.
            protractorThickness = 3;
        }

        stringPitch = getResources().getString(R.string.measurement_pitch);
        stringRoll = getResources().getString(R.string.measurement_roll);
        unit = prefs.getString(getResources().getString(R.string.key_protractor_unit), unit);
        isBlurEnabled = prefs.getBoolean(getResources().getString(R.string.key_protractor_blur), isBlurEnabled);
        isDrawAngleArc = prefs.getBoolean(getResources().getString(R.string.key_protractor_draw_indicator_arc), isDrawAngleArc);
        hasMarginHorizontal = prefs.getBoolean(getResources().getString(R.string.key_protractor_margin_horizontal), hasMarginHorizontal);
        // colorText is applied on every frame in drawDisplayText; colorIndicatorLines goes to the
        // paints here as well as in onSizeChanged.
        colorText = prefs.getInt(getResources().getString(R.string.key_protractor_color_text), colorText);
        colorIndicatorLines = prefs.getInt(getResources().getString(R.string.key_protractor_color_indicator_lines), colorIndicatorLines);
        paintProtractorText.setColor(colorIndicatorLines);
        paintProtractorArc.setColor(colorIndicatorLines);

        paintProtractorArc.setStrokeWidth(protractorThickness);
        paintLineMeasurement.setStrokeWidth(protractorThickness);

        // isCameraOn is read at call time, so a camera change switches the fill style only after
        // this method or a resize runs.
        if (isCameraOn && isBlurEnabled) {
            paintProtractorArc.setStyle(Paint.Style.FILL);
        } else {
            paintProtractorArc.setStyle(Paint.Style.STROKE);
        }

        invalidate();
    }

    /**
     * Resets the angles for the current mode and derives the pivot, the frame rectangle and both
     * line ends. Example, upward with width 1920 and radius 840: the pivot is (960, 940), the left
     * line at 60° ends at (540, 212.5) and the right line at 120° ends at (1380, 212.5).
     */
    public void setUpProtractorFrame() {
        pivotProtractorX = width / 2;
        if (mode == MODE_TOUCH) {
            angleLeft = 60f;
            angleRight = 120f;
        } else if (mode == MODE_PLUMB) {
            // Plumb mode forces the downward frame and starts both lines straight down.
            isDownwardProtractor = true;
            angleLeft = 90f;
            angleRight = 90f;
        }
        // Downward: the pivot sits near the top, the circle's bounds are centred on it, and adding
        // the sine term puts the ends below it.
        if (isDownwardProtractor) {
            pivotProtractorY = offsetVertical;
            rectProtractorFrame.set(pivotProtractorX - radius, pivotProtractorY - radius, pivotProtractorX + radius, pivotProtractorY + radius);
            pointLeft = new Coordinate((float) (pivotProtractorX - radius * Math.cos(angleLeft * Math.PI / 180)), (float) (pivotProtractorY + radius * Math.sin(angleLeft * Math.PI / 180)));
            // cos(180 - a) equals -cos(a), so both ends use one rule: x = pivot -
            // radius·cos(angle).
            pointRight = new Coordinate((float) (pivotProtractorX + radius * Math.cos((180 - angleRight) * Math.PI / 180)), (float) (pivotProtractorY + radius * Math.sin(angleRight * Math.PI / 180)));
        } else {
            // Upward: the pivot sits one radius below offsetVertical, so the top of the arc
            // touches that margin.
            pivotProtractorY = offsetVertical + radius;
            rectProtractorFrame.set(pivotProtractorX - radius, offsetVertical, pivotProtractorX + radius, offsetVertical + radius * 2);
            pointLeft = new Coordinate((float) (pivotProtractorX - radius * Math.cos(angleLeft * Math.PI / 180)), (float) (pivotProtractorY - radius * Math.sin(angleLeft * Math.PI / 180)));
            pointRight = new Coordinate((float) (pivotProtractorX + radius * Math.cos((180 - angleRight) * Math.PI / 180)), (float) (pivotProtractorY - radius * Math.sin(angleRight * Math.PI / 180)));
        }

        // Touch mode starts at 60 and 120, giving a sweep and display of 60; plumb mode starts at
        // 0.
        angleRotation = angleRight - angleLeft;
        angleDisplay = ConversionUtils.getDecimalPlaceFloat(decimalDigit, Math.abs(angleLeft - angleRight));
    }

    /**
     * Order matters: frame and veil first, then the translucent wedge, then the lines so they stay
     * on top, then the text. The pivot dot uses the arc paint, so it is filled or ringed like the
     * frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(pivotProtractorX, pivotProtractorY, 10.0f, paintProtractorArc);

        if (isDownwardProtractor) {
            drawDownwardFrame(canvas);
        } else {
            drawFrame(canvas);
        }

        if (isDrawAngleArc) drawAngleArc(canvas);
        drawMeasurementLines(canvas);
        drawDisplayText(canvas);
    }

    /**
     * Draws the upper half disc and one tick per degree from 1 to 179. Canvas angles run clockwise
     * from +x with y pointing down, so start 180 with sweep 180 covers the top half, and useCenter
     * closes it along the diameter.
     */
    private void drawFrame(Canvas canvas) {

        canvas.drawArc(rectProtractorFrame, 180f, 180f, true, paintProtractorArc);
        // With the disc filled, this rectangle lays the veil over the rest of the view and clears
        // the disc's pixels, leaving a see-through window; the ticks drawn after it are not
        // cleared.
        if (isCameraOn && isBlurEnabled) {
            canvas.drawRect(rectBackground, paintTransparentBackground);
        }

        canvas.save();
        // Ticks use coordinates relative to the pivot. Negating getCoordinate's point maps each
        // rotation onto the same left-based scale as the lines: 10° gives (-0.985·radius,
        // -0.174·radius), just above the left edge.
        canvas.translate(pivotProtractorX, pivotProtractorY);

        int rotation = 1;
        while(rotation < 180) {
            // Tick length: half of lineHeight by default, three quarters on odd multiples of 5,
            // and full on multiples of 10, which also get labels.
            float lineOffset = radius - lineHeight/2;
            if (rotation % 5 == 0) {
                // An even multiple of 5 is a multiple of 10.
                if ((rotation & 1) == 0) {
                    lineOffset = radius - lineHeight;
                    paintProtractorText.setTextSize(fontSizeProtractor);
                    String text = String.valueOf(rotation);
                    // The outer label shows the angle itself, set inside the long tick by 1.25
                    // font heights.
                    canvas.drawTextOnPath(text, getTextPath(text, paintProtractorText, rotation, radius - lineHeight - fontSizeProtractor * 5/4), 0, 0, paintProtractorText);

                    paintProtractorText.setTextSize(fontSizeProtractor * 3 / 4);
                    // The inner ring reads the other way: at 30° it shows 150.
                    text = String.valueOf(180 - rotation);
                    canvas.drawTextOnPath(text, getTextPath(text, paintProtractorText, rotation, radiusInner), 0, 0, paintProtractorText);

                    // Short tick just inside the inner ring, from 10 to 40 scaled pixels in.
                    Coordinate coordinateCircleInnerTop = getCoordinate(radiusInner - 10 * scaleY, rotation);
                    Coordinate coordinateLineInnerPoint = getCoordinate(radiusInner - 40 * scaleY, rotation);
                    canvas.drawLine(-coordinateLineInnerPoint.getX(), -coordinateLineInnerPoint.getY(), -coordinateCircleInnerTop.getX(), -coordinateCircleInnerTop.getY(), paintProtractorArc);

                } else {
                    lineOffset = radius - lineHeight * 3/4;
                }
            }
            Coordinate coordinateCirclePoint = getCoordinate(radius, rotation);
            Coordinate coordinateLinePoint = getCoordinate(lineOffset, rotation);
            canvas.drawLine(-coordinateLinePoint.getX(), -coordinateLinePoint.getY(), -coordinateCirclePoint.getX(), -coordinateCirclePoint.getY(), paintProtractorArc);
            rotation++;
        }

        canvas.restore();
    }

    /**
     * Mirrors drawFrame for the lower half: start 0 with sweep 180 covers the bottom, and
     * rotations 181 to 359, after negation, land below the pivot. Example: rotation 190 maps to
     * (0.985·radius, 0.174·radius), just below the right edge, labelled 170 outside and 10 inside.
     */
    private void drawDownwardFrame(Canvas canvas) {

        canvas.drawArc(rectProtractorFrame, 0f, 180f, true, paintProtractorArc);
        if (isCameraOn && isBlurEnabled) {
            canvas.drawRect(rectBackground, paintTransparentBackground);
        }

        canvas.save();
        canvas.translate(pivotProtractorX, pivotProtractorY);

        int rotation = 181;
        while(rotation < 360) {
            float lineOffset = radius - lineHeight/2;
            if (rotation % 5 == 0) {
                if ((rotation & 1) == 0) {
                    lineOffset = radius - lineHeight;
                    paintProtractorText.setTextSize(fontSizeProtractor);
                    // 360 - rotation puts 10 near the left and 170 near the right, matching where
                    // setUpProtractorFrame places a line of that angle.
                    String text = String.valueOf(360 - rotation);
                    canvas.drawTextOnPath(text, getDownwardTextPath(text, paintProtractorText, rotation, radius - lineHeight - fontSizeProtractor * 5/4), 0, 0, paintProtractorText);

                    paintProtractorText.setTextSize(fontSizeProtractor * 3 / 4);
                    text = String.valueOf(rotation - 180);
                    canvas.drawTextOnPath(text, getDownwardTextPath(text, paintProtractorText, rotation, radiusInner), 0, 0, paintProtractorText);

                    // These inner ticks sit 30 to 60 scaled pixels in, deeper than in drawFrame.
                    Coordinate coordinateCircleInnerTop = getDownwardCoordinate(radiusInner - 30 * scaleY, rotation);
                    Coordinate coordinateLineInnerPoint = getDownwardCoordinate(radiusInner - 60 * scaleY, rotation);
                    canvas.drawLine(-coordinateLineInnerPoint.getX(), -coordinateLineInnerPoint.getY(), -coordinateCircleInnerTop.getX(), -coordinateCircleInnerTop.getY(), paintProtractorArc);
                } else {
                    lineOffset = radius - lineHeight * 3/4;
                }
            }
            Coordinate coordinateCirclePoint = getDownwardCoordinate(radius, rotation);
            Coordinate coordinateLinePoint = getDownwardCoordinate(lineOffset, rotation);
            canvas.drawLine(-coordinateLinePoint.getX(), -coordinateLinePoint.getY(), -coordinateCirclePoint.getX(), -coordinateCirclePoint.getY(), paintProtractorArc);
            rotation++;
        }

        canvas.restore();
    }

    /**
     * The dragged line is drawn green and last so it lies over the red one; with no selection both
     * lines are red.
     */
    private void drawMeasurementLines(Canvas canvas) {
        // Reset on every frame because the previous call may have left the paint green.
        paintLineMeasurement.setColor(Color.RED);
        if (isRightTouched) {
            canvas.drawLine(pivotProtractorX, pivotProtractorY, pointLeft.x, pointLeft.y, paintLineMeasurement);
            paintLineMeasurement.setColor(Color.GREEN);
            canvas.drawLine(pivotProtractorX, pivotProtractorY, pointRight.x, pointRight.y, paintLineMeasurement);
        } else if (isLeftTouched) {
            canvas.drawLine(pivotProtractorX, pivotProtractorY, pointRight.x, pointRight.y, paintLineMeasurement);
            paintLineMeasurement.setColor(Color.GREEN);
            canvas.drawLine(pivotProtractorX, pivotProtractorY, pointLeft.x, pointLeft.y, paintLineMeasurement);
        } else {
            canvas.drawLine(pivotProtractorX, pivotProtractorY, pointLeft.x, pointLeft.y, paintLineMeasurement);
            canvas.drawLine(pivotProtractorX, pivotProtractorY, pointRight.x, pointRight.y, paintLineMeasurement);
        }
    }

    /**
     * Shades the wedge between the lines with paintTextDisplay at alpha 40, then restores full
     * alpha for the text drawn next.
     */
    private void drawAngleArc(Canvas canvas) {

        if (mode == MODE_TOUCH) {
            // Touch mode keeps the paint's current colour, which after the first frame is the
            // roll's status colour left by drawDisplayText.
            paintTextDisplay.setAlpha(40);
            // Ordering by min and max keeps the wedge right after the lines cross, since the touch
            // sweep is the absolute gap.
            float leftAngle = angleRight > angleLeft ? angleLeft : angleRight;
            float rightAngle = angleRight > angleLeft ? angleRight : angleLeft;
            if (isDownwardProtractor) {
                // Downward: canvas angle 180 - right points at the right line (120 gives 60,
                // down-right), and a clockwise sweep reaches the left line. Upward: 180 + left
                // points at the left line (60 gives 240, up-left).
                canvas.drawArc(rectProtractorFrame, 180 - rightAngle, angleRotation, true, paintTextDisplay);
            } else {
                canvas.drawArc(rectProtractorFrame, 180 + leftAngle, angleRotation, true, paintTextDisplay);
            }
        } else if (mode == MODE_PLUMB) {
            float leftAngle = angleRight > angleLeft ? angleLeft : angleRight;
            float rightAngle = angleRight > angleLeft ? angleRight : angleLeft;

            // The plumb shading colour follows the pitch band: under 3° green, under 10° yellow,
            // otherwise red.
            if (Math.abs(pitch) < 3.0f) {
                paintTextDisplay.setColor(Color.GREEN);
            } else if (Math.abs(pitch) >= 3.0f && Math.abs(pitch) < 10.0f) {
                paintTextDisplay.setColor(Color.YELLOW);
            } else {
                paintTextDisplay.setColor(Color.RED);
            }
            paintTextDisplay.setAlpha(40);

            // Both angles are 90 here, so the wedge starts straight down and sweeps by -roll to
            // the plumb line.
            if (isDownwardProtractor) {
                canvas.drawArc(rectProtractorFrame, 180 - rightAngle, angleRotation, true, paintTextDisplay);
            } else {
                canvas.drawArc(rectProtractorFrame, 180 + leftAngle, angleRotation, true, paintTextDisplay);
            }
        }
        paintTextDisplay.setAlpha(255);
    }

    /**
     * Writes the angle in the middle, then pitch and roll labels to the left and right of the half
     * disc, each with its value below, coloured by its own 3° and 10° band.
     */
    private void drawDisplayText(Canvas canvas) {

        // With decimalDigit 1, 45.27 prints as 45.3°.
        String textAngle = decimalFormat.format(angleDisplay) + "°";
        paintTextDisplay.setTextSize(fontSizeDisplay);
        paintTextDisplay.setColor(colorText);
        paintTextDisplay.getTextBounds(textAngle, 0, textAngle.length(), rectTextBound);
        if (isDownwardProtractor) {
            // Integer arithmetic centres the text horizontally. The baseline sits at 2/5 of the
            // height for the downward frame or 3/5 for the upward one, plus half the text height,
            // which places it inside the half disc.
            canvas.drawText(textAngle, width / 2 - rectTextBound.width() / 2, height * 2 / 5 + rectTextBound.height() / 2, paintTextDisplay);
        } else {
            canvas.drawText(textAngle, width / 2 - rectTextBound.width() / 2, height * 3 / 5 + rectTextBound.height() / 2, paintTextDisplay);
        }

        paintTextDisplay.setTextSize(fontSizeDisplay / 2);
        float textWidthLeft = paintTextDisplay.measureText(stringPitch);
        float textWidthRight = paintTextDisplay.measureText(stringRoll);
        // The pitch label ends 50 scaled pixels beyond 4/5 of the radius on the left, and the roll
        // label starts the same distance out on the right; with radius 840 and scale 1, their
        // inner edges are at 960 ∓ 722.
        float textLocationX = pivotProtractorX - radius*4/5 - textWidthLeft - scaleX * 50f;
        float textLocationX2 = pivotProtractorX + radius*4/5 + scaleX * 50f;

        if (isDownwardProtractor) {
            // The labels sit three quarters of a radius below the top pivot in the downward frame,
            // and a quarter of a radius below the top margin in the upward one.
            float textLocationY = offsetVertical + radius * 3/4;
            canvas.drawText(stringPitch, textLocationX, textLocationY, paintTextDisplay);
            canvas.drawText(stringRoll, textLocationX2, textLocationY, paintTextDisplay);
            // Values use a third of the display font, one line below their labels and roughly
            // centred under them.
            paintTextDisplay.setTextSize(fontSizeDisplay/3);
            if (Math.abs(pitch) < 3.0f) {
                paintTextDisplay.setColor(Color.GREEN);
            } else if (Math.abs(pitch) >= 3.0f && Math.abs(pitch) < 10.0f) {
                paintTextDisplay.setColor(Color.YELLOW);
            } else {
                paintTextDisplay.setColor(Color.RED);
            }
            canvas.drawText(decimalFormat.format(pitch) + "°", textLocationX + (textWidthLeft/2 - paintTextDisplay.measureText("" + pitch)/2), textLocationY + fontSizeDisplay / 3 + 10 * scaleY, paintTextDisplay);

            if (Math.abs(roll) < 3.0f) {
                paintTextDisplay.setColor(Color.GREEN);
            } else if (Math.abs(roll) >= 3.0f && Math.abs(roll) < 10.0f) {
                paintTextDisplay.setColor(Color.YELLOW);
            } else {
                paintTextDisplay.setColor(Color.RED);
            }
            canvas.drawText(decimalFormat.format(roll) + "°", textLocationX2 + (textWidthRight/2 - paintTextDisplay.measureText("" + roll)/2), textLocationY + fontSizeDisplay / 3 + 10 * scaleY, paintTextDisplay);
        } else {
            float textLocationY = offsetVertical + radius / 4;
            canvas.drawText(stringPitch, textLocationX, textLocationY, paintTextDisplay);
            canvas.drawText(stringRoll, textLocationX2, textLocationY, paintTextDisplay);
            paintTextDisplay.setTextSize(fontSizeDisplay/3);
            if (Math.abs(pitch) < 3.0f) {
                paintTextDisplay.setColor(Color.GREEN);
            } else if (Math.abs(pitch) >= 3.0f && Math.abs(pitch) < 10.0f) {
                paintTextDisplay.setColor(Color.YELLOW);
            } else {
                paintTextDisplay.setColor(Color.RED);
            }
            canvas.drawText(decimalFormat.format(pitch) + "°", textLocationX + (textWidthLeft/2 - paintTextDisplay.measureText("" + pitch)/2), textLocationY + fontSizeDisplay / 3 + 10 * scaleY, paintTextDisplay);

            if (Math.abs(roll) < 3.0f) {
                paintTextDisplay.setColor(Color.GREEN);
            } else if (Math.abs(roll) >= 3.0f && Math.abs(roll) < 10.0f) {
                paintTextDisplay.setColor(Color.YELLOW);
            } else {
                paintTextDisplay.setColor(Color.RED);
            }
            canvas.drawText(decimalFormat.format(roll) + "°", textLocationX2 + (textWidthRight/2 - paintTextDisplay.measureText("" + roll)/2), textLocationY + fontSizeDisplay / 3 + 10 * scaleY, paintTextDisplay);
        }
    }

    /**
     * Returns a straight segment as long as the text is wide, centred on the point constantInner
     * from the pivot at this rotation and lying along the tangent, so drawTextOnPath writes the
     * label across the radius with its top facing outward. Example, rotation 30: adjacentAngle is
     * 60, so the segment spans 0.5·w across and 0.866·w up, with length w.
     */
    private Path getTextPath(String text, Paint paint, double rotation, float constantInner) {

        double adjacentAngle = Math.abs(90 - rotation);
        double textWidth = paint.measureText(text);

        float calculatedHeight = (float)(Math.sin(adjacentAngle/180*Math.PI) * textWidth);
        calculatedHeight = Math.abs(calculatedHeight);
        float calculatedWidth = (float)(Math.cos(adjacentAngle/180*Math.PI) * textWidth);
        calculatedWidth = Math.abs(calculatedWidth);

        Coordinate coordinateCircleInside = getCoordinate(constantInner, rotation);
        Coordinate coordinateLineStart = new Coordinate();
        Coordinate coordinateLineEnd = new Coordinate();

        // Below 90 the tangent runs up-right, and from 90 on it runs down-right; both keep the
        // text reading left to right. At 90 the segment is horizontal.
        if(rotation < 90) {
            coordinateLineEnd.setX(-coordinateCircleInside.getX() + calculatedWidth / 2);
            coordinateLineEnd.setY(-coordinateCircleInside.getY() - calculatedHeight / 2);
            coordinateLineStart.setX(-coordinateCircleInside.getX() - calculatedWidth / 2);
            coordinateLineStart.setY(-coordinateCircleInside.getY() + calculatedHeight / 2);
        } else {
            coordinateLineEnd.setX(-coordinateCircleInside.getX() + calculatedWidth / 2);
            coordinateLineEnd.setY(-coordinateCircleInside.getY() + calculatedHeight / 2);
            coordinateLineStart.setX(-coordinateCircleInside.getX() - calculatedWidth / 2);
            coordinateLineStart.setY(-coordinateCircleInside.getY() - calculatedHeight / 2);
        }

        Path path = new Path();
        path.moveTo(coordinateLineStart.getX(), coordinateLineStart.getY());
        path.lineTo(coordinateLineEnd.getX(), coordinateLineEnd.getY());

        return path;
    }

    /**
     * Same construction for the lower half. The split at 270 picks the tangent direction so the
     * text reads left to right with its top toward the pivot. Example, rotation 190: adjacentAngle
     * is 100, so the segment spans 0.174·w across and 0.985·w vertically, running up-right.
     */
    private Path getDownwardTextPath(String text, Paint paint, double rotation, float constantInner) {
        double adjacentAngle = Math.abs(90 - rotation);
        double textWidth = paint.measureText(text);

        float calculatedHeight = (float)(Math.sin(adjacentAngle/180*Math.PI) * textWidth);
        calculatedHeight = Math.abs(calculatedHeight);
        float calculatedWidth = (float)(Math.cos(adjacentAngle/180*Math.PI) * textWidth);
        calculatedWidth = Math.abs(calculatedWidth);

        Coordinate coordinateCircleInside = getDownwardCoordinate(constantInner, rotation);
        Coordinate coordinateLineStart = new Coordinate();
        Coordinate coordinateLineEnd = new Coordinate();

        if(rotation < 270) {
            coordinateLineEnd.setX(-coordinateCircleInside.getX() + calculatedWidth / 2);
            coordinateLineEnd.setY(-coordinateCircleInside.getY() - calculatedHeight / 2);
            coordinateLineStart.setX(-coordinateCircleInside.getX() - calculatedWidth / 2);
            coordinateLineStart.setY(-coordinateCircleInside.getY() + calculatedHeight / 2);
        } else {
            coordinateLineEnd.setX(-coordinateCircleInside.getX() + calculatedWidth / 2);
            coordinateLineEnd.setY(-coordinateCircleInside.getY() + calculatedHeight / 2);
            coordinateLineStart.setX(-coordinateCircleInside.getX() - calculatedWidth / 2);
            coordinateLineStart.setY(-coordinateCircleInside.getY() - calculatedHeight / 2);
        }

        Path path = new Path();
        path.moveTo(coordinateLineStart.getX(), coordinateLineStart.getY());
        path.lineTo(coordinateLineEnd.getX(), coordinateLineEnd.getY());

        return path;
    }

    /**
     * Converts polar to Cartesian relative to the pivot; callers negate both parts to flip the
     * point onto the left-based angle scale.
     */
    private Coordinate getCoordinate(float radius, double rotation) {
        double radian = rotation / 180 * Math.PI;
        float x = (float)(Math.cos(radian) * radius);
        float y = (float)(Math.sin(radian) * radius);

        return new Coordinate(x, y);
    }

    /**
     * Same computation as getCoordinate, and the drawing code negates its result too.
     */
    private Coordinate getDownwardCoordinate(float radius, double rotation) {
        double radian = rotation / 180 * Math.PI;
        float x = (float)(Math.cos(radian) * radius);
        float y = (float)(Math.sin(radian) * radius);

        return new Coordinate(x, y);
    }

    /**
     * Turns a touch into a line angle and a point on the arc. On a down event it picks the line
     * within 5° of the touch and inside the radius, the right line winning if both qualify; on
     * move events it only updates the line already picked.
     */
    protected void getAngleTouch(boolean isActionMove, float x, float y) {

        // Keep the touch point on the protractor's side of the pivot
        float tempX;
        float tempY;
        // A touch on the far side is pulled to the pivot's height, so its angle becomes 0 or 180
        // instead of wrapping.
        if (isDownwardProtractor) {
            if (y < pivotProtractorY) {
                tempX = x;
                tempY = pivotProtractorY;
            } else {
                tempX = x;
                tempY = y;
            }
        } else {
            if (y > pivotProtractorY) {
                tempX = x;
                tempY = pivotProtractorY;
            } else {
                tempX = x;
                tempY = y;
            }
        }

        float changeInX = tempX - pivotProtractorX;
        float changeInY = tempY - pivotProtractorY;
        // Scaling the offset to length radius projects the touch onto the arc, whatever its
        // distance from the pivot.
        double distanceFromCenter = Math.sqrt(changeInX*changeInX + changeInY*changeInY);
        float newX = pivotProtractorX + (float)(changeInX/distanceFromCenter * radius);
        float newY = pivotProtractorY + (float)(changeInY/distanceFromCenter * radius);

        // atan of the ratio gives -90..90, and the branches below map it onto 0..180. Upward:
        // (-0.5, -0.866) gives 60 as is, and (0.5, -0.866) gives -60 + 180 = 120. Downward: (-0.5,
        // 0.866) gives -(-60) = 60, and (0.5, 0.866) gives 180 - 60 = 120.
        float angle = (float) (Math.atan(changeInY / changeInX) / Math.PI * 180);
        if (isDownwardProtractor) {
            angle = changeInX >= 0 ? 180 -angle : -1*angle;
        } else {
            angle = changeInX >= 0 ? angle + 180 : angle;
        }

        if (!isActionMove) {
            // Distance is taken from the clamped point, so a touch beyond the arc picks no line;
            // if neither line is near, both flags stay false and the gesture moves nothing.
            if (Math.abs(angleRight - angle) < 5.0f && distanceFromCenter <= radius) {
                isLeftTouched = false;
                isRightTouched = true;
            } else if (Math.abs(angleLeft - angle) < 5.0f && distanceFromCenter <= radius) {
                isLeftTouched = true;
                isRightTouched = false;
            }
        }

        if (isRightTouched) {
            angleRight = angle;
            pointRight.x = newX;
            pointRight.y = newY;
        } else if (isLeftTouched) {
            pointLeft.x = newX;
            pointLeft.y = newY;
            angleLeft = angle;
        }
    }

    /**
     * Swings the right line by the roll at canvas angle 90 - roll: roll 0 points straight down,
     * and roll 10 gives 80°, just right of down. The sweep -roll makes drawAngleArc's wedge, which
     * starts at 90, end on this line.
     */
    protected void setPlumbLineAndDisplay(float roll) {
        angleRotation = -roll;

        float angle = 90 - roll;
        pointRight.x = (float) (pivotProtractorX + radius * Math.cos(angle * Math.PI / 180));
        pointRight.y = (float) (pivotProtractorY + radius * Math.sin(angle * Math.PI / 180));
    }

    /**
     * Every event goes to the gesture detector first for double taps; returning true keeps the
     * rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The listener hears each down event in either mode, before a line is picked.
                if (mOnProtroctorTouchListener != null) {
                    mOnProtroctorTouchListener.onTouch();
                }
                if (mode == MODE_TOUCH) {
                    isLeftTouched = false;
                    isRightTouched = false;
                    getAngleTouch(false, event.getX(), event.getY());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_TOUCH) {
                    getAngleTouch(true, event.getX(), event.getY());
                }
                break;

            case MotionEvent.ACTION_UP:
                isLeftTouched = false;
                isRightTouched = false;
                break;
        }

        // Runs for every event in every mode. In plumb mode both angles are 90, so a touch sets
        // the sweep and the display to 0 until the next orientation callback.
        angleRotation = Math.abs(angleLeft - angleRight);
        angleDisplay = ConversionUtils.getDecimalPlaceFloat(decimalDigit, angleRotation);

        invalidate();
        return true;
    }

    /**
     * Forwards only double taps; onDown's result has no effect because onTouchEvent ignores the
     * detector's return value.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mOnProtroctorTouchListener != null) {
                mOnProtroctorTouchListener.onDoubleTap();
            }
            return true;
        }
    }

    /**
     * Holds one listener: a new one replaces the last, and null turns the callbacks off.
     */
    public void setOnProtractorTouchListener(OnProtroctorTouchListener l) {
        mOnProtroctorTouchListener = l;
    }

    /**
     * Treats the angles as degrees. It clamps roll to -90..90, filters pitch and roll unless the
     * rotation vector sensor is used, rounds both, and in plumb mode moves the line and the
     * readout.
     */
    @Override
    public void getOrientationValues(float azimuth, float pitch, float roll) {
        if (hasRotationVectorSensor) {
            // Values in (90, 180] become 90, and values below -90 or above 180 become -90, so the
            // plumb line never rises above the flat edge.
            if (roll > 90 && roll <= 180) {
                roll = 90;
            } else if (roll < -90 || roll > 180) {
                roll = -90;
            }
            this.pitch = pitch;
            this.roll = roll;
        } else {
            if (hasMFSensor) {
                if (roll > 90 && roll <= 180) {
                    roll = 90;
                } else if (roll < -90 || roll > 180) {
                    roll = -90;
                }
            } else {
                // Without a magnetic field sensor the roll is mirrored around 180 degrees
                if (roll > 0) {
                    // Example: 170 becomes 10 and -170 becomes -10; 30 becomes 150 and is then
                    // clamped to 90.
                    roll = 180 - roll;
                } else if (roll < 0) {
                    roll = -(180 + roll);
                }
                if (roll > 90 && roll <= 180) {
                    roll = 90;
                } else if (roll < -90 || roll > 180) {
                    roll = -90;
                }
            }
            // The smoothing factor 0.15 goes to SensorFilters.lowPass; the rotation vector branch
            // neither reads nor updates the filter state.
            this.pitch = filteredPitch = SensorFilters.lowPass(filteredPitch, pitch, 0.15f);
            this.roll = filteredRoll = SensorFilters.lowPass(filteredRoll, roll, 0.15f);
        }
        this.pitch = ConversionUtils.getDecimalPlaceFloat(decimalDigit, this.pitch);
        this.roll = ConversionUtils.getDecimalPlaceFloat(decimalDigit, this.roll);
        if (mode == MODE_PLUMB) {
            // Here roll is the clamped parameter, not the filtered and rounded field, so the line
            // follows the raw value while the readout shows the smoothed one.
            setPlumbLineAndDisplay(roll);
            angleDisplay = this.roll;
        }
        invalidate();
    }

    /**
     * onTouch fires on every ACTION_DOWN; onDoubleTap comes from the gesture detector.
     */
    public interface OnProtroctorTouchListener {
        void onTouch();
        void onDoubleTap();
    }

    /**
     * Mutable point. getAngleTouch and setPlumbLineAndDisplay write its fields directly, so
     * pointLeft and pointRight change in place instead of being replaced.
     */
    class Coordinate {
        private float x;
        private float y;

        public Coordinate() {}
        public Coordinate(float x, float y) {
            this.x = x;
            this.y = y;
        }
        public float getX() { return x; }
        public void setX(float x) { this.x = x; }
        public float getY() { return y; }
        public void setY(float y) { this.y = y; }
        public String toString() {
            return "[x:" + x + ", y:" + y + "]";
        }
    }
}
