/*
 * Draws a full-screen ruler split into a top and a bottom half, each with its own color theme and
 * scale (centimetres or sixteenth inches), and measures with it in three states: the length
 * between two draggable pointers, the length, width and area of a rectangle, and a calibration
 * state that tunes the pixels-per-millimetre scale. Each size change runs
 * setUpRulerConfigurations, which reads units, options, colors and the stored calibration
 * coefficient from the shared preferences and derives the pixel scales, so setSharedPrefrences
 * must be called before the first layout. dispatchTouchEvent updates pointer, rectangle, scroll
 * offset or coefficient fields according to the current state and then invalidates. onDraw then
 * paints the backgrounds, ticks, pointers and dashed lines, adds the text for the current state,
 * and computes the length values while it draws. Calibration moves change the coefficient live.
 * confirmCalibration stores it, while cancelCalibration and resetCalibration roll it back.
 */
package com.dalsatec.tools.ruler.rulerview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;

import com.libs.utils.ConversionUtils;
import com.dalsatec.anglemeter.R;

/**
 * dispatchTouchEvent takes every touch and never passes it on to children. The view draws
 * everything itself in onDraw, even though it extends FrameLayout.
 */
public class RulerView extends FrameLayout {
    //==========================================
    //***** GLOBAL MEMBER VARIABLES START *****
    //==========================================

    public static final int STATE_RULER_LENGTH = 0;
    public static final int STATE_RULER_AREA = 1;
    public static final int STATE_RULER_CALIBRATE = 2;
    public static final int STATE_RULER_CALIBRATE_REAL_RULER = 3;
    public static final int STATE_RULER_CALIBRATE_CREDIT_CARD = 4;

    /**
     * Current mode, one of the STATE_RULER_ constants. It is public and no method of this class
     * assigns it. onDraw, the pointer and dashed-line drawing and dispatchTouchEvent branch on it.
     * The real-ruler and credit-card calibration values have no branch here, so in those states
     * only the background and ticks are drawn and moves change nothing.
     */
    public int state = STATE_RULER_LENGTH;
    /**
     * The state seen by the previous onDraw. Comparing it with state lets onDraw spot the frame in
     * which area mode was left.
     */
    public int modePrev = STATE_RULER_LENGTH;

    /**
     * Measurement results, public for reading, rounded to two decimals. In length mode
     * drawLengthMeasurements recomputes lengthCm and lengthInch on every frame. In area mode
     * calculateAra sets all six on each move, and drawAreaMeasurements only formats them.
     */
    public float lengthCm;
    public float widthCm;
    public float areaCm2;
    public float lengthInch;
    public float widthInch;
    public float areaInch2;

    private String stringLength;
    private String stringWidth;
    private String stringArea;

    private String unitRuler = "cm"; //can be set to "cm" or "inch"
    /**
     * When true, the bottom half shows the other unit (inch under cm, cm under inch). When false,
     * both halves show the ruler unit.
     */
    private boolean isDisplaySecondUnit = true;

    /**
     * When false, setUpRulerConfigurations copies the final top theme colors onto the bottom half.
     */
    private boolean isDisplaySecondColor = true;

    /**
     * Horizontal pixels per millimetre after calibration, equal to pxPer1mmDefault times
     * coEffMMHorizontal. The cm tick spacing, horizontal length results, the pointer gap rule and
     * the metric margin all use it.
     */
    private float pxPer1mm;
    /**
     * Vertical pixels per millimetre, used for the area rectangle's height and its vertical step.
     * Calibration never changes it.
     */
    private float pxPer1mmVertical;
    /**
     * Snapshot of pxPer1mm that cancelCalibration restores. It is taken when a calibration drag
     * starts and is set equal to pxPer1mm by setup, confirm and reset.
     */
    private float pxPer1mmBeforeCalibration;
    /**
     * Pixels per millimetre from the display metrics, before any coefficient is applied.
     * resetCalibration returns to it.
     */
    private float pxPer1mmDefault;
    /**
     * Factors from a 1280 x 720 reference layout to the view size. The pointer radius, tick
     * lengths, text size and offsets are given in reference pixels and multiplied by these.
     * Example: a 2560 x 1440 view gives 2 and 2.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    /**
     * User calibration multiplier for the horizontal scale. calibrate keeps it between 0.3 and 3,
     * and it is stored as text in the shared preferences.
     */
    private float coEffMMHorizontal = 1;
    private float coEffMMHorizontalBeforeCalibration = 1;

    private int screenHeightPx;
    private int screenWidthPx;

    /**
     * Pixels between two inch ticks, one sixteenth of an inch: pxPer1mm * 25.4 /
     * fractionCountPerInch. At 15.75 px per mm this is about 25 px.
     */
    private float pxPerFractionInch;
    private float pxPerFInchVertical;
    /**
     * Number of inch subdivisions. The inch drawing methods pick tick lengths with fixed divisors
     * 16, 8 and 4, which match this value.
     */
    private int fractionCountPerInch = 16;

    /**
     * Blank space at each end of the scale, set in setUpRulerConfigurations to two ticks (2 mm or
     * 2/16 inch) or to zero. Ticks are drawn, and pointers clamped, between marginLeft and
     * marginLeft + rulerLength.
     */
    private float marginLeft = 0;
    private float marginRight = 0;

    /**
     * Running x of the next tick in the drawing loops. Each drawing method resets it at its start,
     * so it carries nothing between frames.
     */
    private float linePositionInMm = 0;
    private float linePositionInInch = 0;
    /**
     * Pointer x positions in view pixels, starting at one third and two thirds of the width.
     * calculateLength keeps them more than one millimetre apart, with left before right.
     */
    private float xPointerLeft;
    private float xPointerRight;
    /**
     * y of the pointer rings in the top half. The bottom rings sit at the mirrored height, screen
     * height minus yPointerTop.
     */
    private float yPointerTop;
    private float yPointerBottom;

    /**
     * Stroke widths in raw pixels, not scaled with the view: one for the pointer lines, one for
     * the ring outline.
     */
    int strokePointerLine = 6;
    int strokePointerCircle = 10;

    /**
     * Ring radius of 50 reference pixels. It is also half the side of each square hit area.
     */
    private float radiusPointer;

    /**
     * Hit areas around the pointer circles. They are rebuilt before every touch event from the
     * current pointer positions and radiusPointer.
     */
    private Rect rectPointerLeftTopTouch;
    private Rect rectPointerLeftBottomTouch;
    private Rect rectPointerRightTopTouch;
    private Rect rectPointerRightBottomTouch;

    /**
     * Set by the first calibrate call and cleared by confirm, cancel and reset. It guards the
     * one-time snapshot of scale and coefficient.
     */
    private boolean isCalibrationStarted = false;
    /**
     * Read from the preferences. When true, a drag in length mode that holds no pointer scrolls
     * the scale through dragRuler.
     */
    private boolean isDraggableRuler = false;

    /**
     * Source of units, options, colors and the calibration coefficient. setUpRulerConfigurations
     * dereferences it, so it must be set before the view is first sized.
     */
    private SharedPreferences mSharedPreferences;

    //colors for top side of the ruler
    public int colorBackgroundTop;
    public int colorPointerTop;
    public int colorPointerFillTop;
    public int colorTextTop;
    public int colorRulerLinesTop;

    private int colorDashedLineTop;

    //colors for bottom side of the ruler
    public int colorBackgroundBottom;
    public int colorPointerBottom;
    public int colorPointerFillBottom;
    public int colorTextBottom;
    public int colorRulerLinesBottom;

    private int colorDashedLineBottom;

    //color for the area measuring mode
    public int colorAreaFill;
    public int colorAreaStroke;

    //colors as RGB HEX values
    private String stringColorBackgroundTop;
    private String stringColorPointerTop;
    private String stringColorTextTop;
    private String stringColorLinesTop;
    private String stringColorDashedLinesTop;

    private String stringColorBackgroundBottom;
    private String stringColorPointerBottom;
    private String stringColorTextBottom;
    private String stringColorLinesBottom;
    private String stringColorDashedLinesBottom;

    // paints
    private Paint paintRuler;
    private Paint paintPointer;
    private Paint paintText;
    private Paint paintAreaRectangle;
    private Paint paintDashedLine;

    /**
     * Tick lengths in pixels, measured from the top or bottom edge: 20, 30, 44 and 60 reference
     * pixels times scaleY, truncated to int.
     */
    private int scaleLineSmallFraction;
    private int scaleLineSmall;
    private int scaleLineMedium;
    private int scaleLineLarge;
    private float textSize;
    /**
     * Baseline of the top labels, below the large ticks by one text height plus 5 reference
     * pixels. With scaleY 1 this is 60 + 42 + 5 = 107 px.
     */
    private int textStartPoint;

    /**
     * Width of the measurable span: view width minus both margins. Touches are clamped to at most
     * marginLeft + rulerLength.
     */
    private int rulerLength;
    private int rulerHeight;
    /**
     * Drag tracking for dragRuler. downpoint is where the current drag direction began,
     * downPointClone is the x last applied to mainPoint, and movablePoint is the latest x.
     */
    float downpoint = 0;
    float movablePoint = 0;
    float downPointClone = 0;
    /**
     * Horizontal offset of the scale's zero in pixels, changed only by dragRuler. 0 puts zero at
     * marginLeft, and negative values scroll the scale left to show higher values. Lengths come
     * from the pointer distance, so they do not depend on it.
     */
    private float mainPoint = 0;

    /**
     * Direction flags for dragRuler: isDown after a leftward step, isUpward after a rightward one.
     * isMove turns false when a rightward drag hits the zero limit and stays false until the next
     * down event.
     */
    boolean isDown;
    private boolean isMove;
    boolean isUpward;

    /**
     * Whether a finger currently holds each pointer. Hit tests on down events set these and
     * lifting clears them. They decide whether a move shifts a pointer and whether its ring is
     * filled.
     */
    private boolean isPointerLeftActive = false;
    private boolean isPointerRightActive = false;

    // for length measuring
    private float xTouch0;
    private float xTouch1;
    /**
     * x of the latest and previous calibration move. Their difference picks the coefficient step.
     */
    private float xCalibrate;
    private float xCalibratePrev;

    // for area measuring
    private float left, top, right, bottom;
    /**
     * Last finger position used next to each area edge in the one-finger path. It is compared with
     * the new position to choose the step's direction and size.
     */
    private float leftPrev, topPrev, rightPrev, bottomPrev;
    /**
     * Fixed start rectangle in raw pixels, (200, 200) to (700, 500), not scaled to the view.
     * drawAreaMeasurements uses it whenever all four edges are zero.
     */
    private float leftInitial, topInitial, rightInitial, bottomInitial;

    /**
     * Chooses between fraction text built from ConversionUtils output and decimal text with an
     * "inch" suffix for inch readings.
     */
    private boolean isInchFractions = true;
    private String stringLengthInch = "";
    private String stringWidthInch = "";

    /**
     * Passed to ConversionUtils.convertInchFractions. Afterwards the code reads element 0 as whole
     * inches and elements 1 and 2 as numerator and denominator.
     */
    private int[] arrayLengthInch = new int[3];
    private int[] arrayWidthInch = new int[3];

    /**
     * Bundles one pointer's x, top and bottom y, hit rectangles and an active flag that starts
     * false.
     */
    public class Pointer {

        public Rect rectTop;
        public Rect rectBottom;
        public float x;
        public float yTop;
        public float yBottom;
        public boolean isActive;

        public Pointer() {
            isActive =false;
        }

    }

    //==========================================
    //***** GLOBAL MEMBER VARIABLES END   *****
    //==========================================


    //==========================================
    //***** CONSTRUCTOR AND INITIALIZATION START *****
    //==========================================

    public RulerView(Context context, AttributeSet attrs) {
        // The attribute set is passed to the superclass, but no attributes are read here.
        super(context, attrs);

        // In a layout editor preview, init is skipped, so the paints and hit rectangles stay null.
        if (!isInEditMode()) {
            init(context);
        }
    }

    /**
     * Builds the paints and hit rectangles once. initColors must run first, because the paints
     * take their starting colors from the fields it sets.
     */
    private void init(Context context) {

        initColors();

        stringLength = context.getString(R.string.measurement_length);
        stringWidth = context.getString(R.string.measurement_width);
        stringArea = context.getString(R.string.measurement_area);

        // The bold variant of a font loaded from the app assets is used for every label.
        Typeface FStypeface = Typeface.createFromAsset(context.getAssets(), "fonts/segoeuil.ttf");
        Typeface bold = Typeface.create(FStypeface, Typeface.BOLD);

        paintRuler = new Paint();
        paintRuler.setStyle(Paint.Style.STROKE);
        paintRuler.setColor(colorRulerLinesTop);
        paintRuler.setStrokeWidth(2);
        paintRuler.setAntiAlias(true);

        paintPointer = new Paint();
        paintPointer.setStyle(Paint.Style.STROKE);
        paintPointer.setColor(colorPointerTop);
        paintPointer.setStrokeWidth(strokePointerLine);
        paintPointer.setAntiAlias(true);

        paintDashedLine = new Paint();
        paintDashedLine.setStyle(Paint.Style.STROKE);
        paintDashedLine.setColor(colorDashedLineTop);
        paintDashedLine.setStrokeWidth(5f);
        // Dashes of 20 px with 15 px gaps, not scaled with the view.
        paintDashedLine.setPathEffect(new DashPathEffect(new float[]{20, 15}, 0));

        paintText = new TextPaint();
        paintText.setTypeface(bold);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setAntiAlias(true);
        paintText.setColor(colorTextTop);

        paintAreaRectangle = new Paint();
        // This alpha does not last, since setColor in drawAreaMeasurements replaces it. The
        // translucency is set again there after setColor.
        paintAreaRectangle.setAlpha(155);

        rectPointerLeftTopTouch = new Rect();
        rectPointerLeftBottomTouch = new Rect();
        rectPointerRightTopTouch = new Rect();
        rectPointerRightBottomTouch = new Rect();

        // A FrameLayout skips onDraw unless this is cleared, and the measurements are made there.
        setWillNotDraw(false);
    }

    /**
     * Loads the default theme colors from string resources and parses them. Color.parseColor
     * throws IllegalArgumentException for text it cannot read. setUpRulerConfigurations later
     * replaces these with stored colors where any exist.
     */
    private void initColors() {

        stringColorBackgroundTop = getResources().getString(R.string.ruler_theme_default_background);
        stringColorPointerTop = getResources().getString(R.string.ruler_theme_default_pointer);
        stringColorTextTop = getResources().getString(R.string.ruler_theme_default_text);
        stringColorLinesTop = getResources().getString(R.string.ruler_theme_default_line);
        stringColorDashedLinesTop = getResources().getString(R.string.ruler_theme_default_dashed_line);


        //different colors for bottom side of the ruler
        stringColorBackgroundBottom = stringColorPointerTop;
        // The bottom half inverts the top theme. Its background is the top pointer color, and its
        // pointer, text and lines use the top background color. The dashed line keeps the top
        // color.
        stringColorPointerBottom = stringColorBackgroundTop;
        stringColorTextBottom = stringColorBackgroundTop;
        stringColorLinesBottom = stringColorBackgroundTop;
        stringColorDashedLinesBottom = stringColorDashedLinesTop;


        //parse default colors
        //------------------------------------------
        //Top theme
        //------------------------------------------
        colorBackgroundTop = Color.parseColor(stringColorBackgroundTop);
        colorTextTop = Color.parseColor(stringColorTextTop);
        colorRulerLinesTop = Color.parseColor(stringColorLinesTop);
        colorDashedLineTop = Color.parseColor(stringColorDashedLinesTop);

        colorPointerTop = Color.parseColor(stringColorPointerTop);
        // Translucent pointer fill: the pointer color with alpha 100 of 255, drawn inside a held
        // pointer's rings.
        colorPointerFillTop = Color.argb(100, Color.red(colorPointerTop), Color.green(colorPointerTop), Color.blue(colorPointerTop));
        //------------------------------------------
        //Bottom theme
        //------------------------------------------
        colorBackgroundBottom = Color.parseColor(stringColorBackgroundBottom);
        colorTextBottom = Color.parseColor(stringColorTextBottom);
        colorRulerLinesBottom = Color.parseColor(stringColorLinesBottom);
        colorDashedLineBottom = Color.parseColor(stringColorDashedLinesBottom);

        colorPointerBottom = Color.parseColor(stringColorPointerBottom);
        colorPointerFillBottom = Color.argb(100, Color.red(colorPointerBottom), Color.green(colorPointerBottom), Color.blue(colorPointerBottom));
        //------------------------------------------

        //colors for Area mode
        //------------------------------------------
        colorAreaFill = Color.rgb(56, 140, 65);
        // Area colors are fixed here and are not read from the preferences.
        colorAreaStroke = Color.YELLOW;
        //------------------------------------------
    }

    /**
     * Every size change, including the first layout, rebuilds the scales and resets pointers,
     * margins and colors from the new size and the preferences.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        screenWidthPx = w;
        screenHeightPx = h;

        setUpRulerConfigurations();

    }

    /**
     * Recomputes the whole configuration from the view size and the shared preferences, then
     * invalidates. It is public and can be called again. Each call puts the pointers back at their
     * start positions, and it rebuilds pxPer1mm from the stored coefficient, replacing any live
     * calibration value that was not confirmed.
     */
    public void setUpRulerConfigurations() {
        paintPointer.setColor(colorPointerTop);
        paintText.setColor(colorTextTop);
        paintDashedLine.setColor(colorDashedLineTop);
        paintRuler.setColor(colorRulerLinesTop);

        // Only "imperial" switches to inch; any other value measures in cm.
        String unitSystem = mSharedPreferences.getString(getResources().getString(R.string.key_unit_system), "metric");
        if (unitSystem.equals("imperial")) {
            unitRuler = "inch";
        } else {
            unitRuler = "cm";
        }

        // Defaults when nothing is stored: dragging off, fractions on, second unit on, second
        // color on, margins on.
        isDraggableRuler = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_draggable_ruler), false);
        isInchFractions = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_inch_fraction), true);
        isDisplaySecondUnit = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_display_second_unit), true);
        isDisplaySecondColor = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_display_second_color), true);
        boolean isMarginHorizontal = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_margin_horizontal), true);

        // Stored coefficient as text, default 1. Float.parseFloat throws NumberFormatException for
        // text that is not a number.
        coEffMMHorizontal = Float.parseFloat(mSharedPreferences.getString(getResources().getString(R.string.key_ruler_coefficient_1mm_horizontal), "1"));

        // Both sizes go through the same px-to-mm conversion, so pxPer1mmDefault below equals that
        // conversion's pixels per mm, whatever the width.
        float screenWidthMM = convertPxToMm(screenWidthPx, getContext());
        float screenHeightMM = convertPxToMm(screenHeightPx, getContext());

        // w / (w / p) = p. For a display with xdpi 400, p = 400 / 25.4 ≈ 15.75 px per mm, and a
        // stored coefficient of 1.05 gives pxPer1mm ≈ 16.54. A zero width makes this 0 / 0, which
        // is NaN.
        pxPer1mmDefault = screenWidthPx / screenWidthMM;
        pxPer1mm = pxPer1mmDefault * coEffMMHorizontal;
        pxPer1mmBeforeCalibration = pxPer1mm;


        // Sixteenth-inch spacing from the calibrated scale. calibrate, confirm, cancel and reset
        // recompute it the same way.
        pxPerFractionInch = pxPer1mm * 25.4f / fractionCountPerInch;
        // TypedValue's millimetre conversion uses xdpi for both axes, so this vertical scale
        // equals pxPer1mmDefault and ignores the coefficient.
        pxPer1mmVertical = screenHeightPx / screenHeightMM;
        pxPerFInchVertical = pxPer1mmVertical * 25.4f / fractionCountPerInch;


        // Pointers restart at one third and two thirds of the width: 360 and 720 on a 1080 px wide
        // view.
        xPointerLeft = screenWidthPx / 3f;
        xPointerRight = screenWidthPx * 2 / 3f;

        // Reference size 1280 x 720. A 1920 x 1080 view gives scaleX = scaleY = 1.5.
        scaleX = screenWidthPx / 1280f;
        scaleY = screenHeightPx / 720f;

        // With scaleY 1.5 these are 30, 45, 66 and 90 px.
        scaleLineSmallFraction = (int) (scaleY * 20);
        scaleLineSmall = (int) (scaleY * 30);
        scaleLineMedium = (int) (scaleY * 44);
        scaleLineLarge = (int) (scaleY * 60);
        radiusPointer = scaleX * 50;

        // The top ring sits 200 reference pixels below the top edge and the bottom ring the same
        // distance above the bottom edge: 300 and 780 on a 1080 px tall view.
        yPointerTop = scaleY * 200;
        yPointerBottom = screenHeightPx - yPointerTop;

        textSize = scaleY * 42;
        paintText.setTextSize(textSize);

        //set distance between measuring unit values and lower rim of the ruler
        textStartPoint = (int) (scaleLineLarge + textSize + scaleY * 5);

        // Each margin is two units of the chosen system. At 15.75 px per mm, metric gives 31.5 px
        // and imperial gives 2 * 25 = 50 px.
        if (isMarginHorizontal) {
            if (unitSystem.equals("imperial")) {
                marginLeft = 2 * pxPerFractionInch;
                marginRight = marginLeft;
            } else {
                marginLeft = 2 * pxPer1mm;
                marginRight = marginLeft;
            }
        } else {
            marginLeft = 0;
            marginRight = 0;
        }

        // Truncated to int. Example: 1080 - 63 = 1017 px.
        rulerLength = (int) (screenWidthPx - marginLeft - marginRight);
        rulerHeight = screenHeightPx;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //for area measuring mode
        leftInitial = 200;
        rightInitial = 700;
        topInitial = 200;
        bottomInitial = 500;

        //------------------------------------------
        //Top theme
        //------------------------------------------

        //set colors from shared preferences
        colorBackgroundTop = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_background_top), colorBackgroundTop);
        // Stored colors replace the current values, and a missing key keeps the current value as
        // its default.
        colorPointerTop = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_pointer_top), colorPointerTop);
        colorTextTop = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_text_top), colorTextTop);
        colorRulerLinesTop = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_indicator_lines_top), colorRulerLinesTop);
        colorDashedLineTop = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_dashed_line_top), colorDashedLineTop);

        // The fill is derived again so that it follows a stored pointer color.
        colorPointerFillTop = Color.argb(100, Color.red(colorPointerTop), Color.green(colorPointerTop), Color.blue(colorPointerTop));
        //------------------------------------------
        //Bottom theme
        //------------------------------------------

        //set colors from shared preferences
        colorBackgroundBottom = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_background_bottom), colorBackgroundBottom);
        colorPointerBottom = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_pointer_bottom), colorPointerBottom);
        colorTextBottom = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_text_bottom), colorTextBottom);
        colorRulerLinesBottom = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_indicator_lines_bottom), colorRulerLinesBottom);
        colorDashedLineBottom = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_dashed_line_bottom), colorDashedLineBottom);


        colorPointerFillBottom = Color.argb(100, Color.red(colorPointerBottom), Color.green(colorPointerBottom), Color.blue(colorPointerBottom));
        //------------------------------------------

        //========================================================
        //USE TOP COLORS FOR BOTTOM SIDE IF SECOND COLOR IS DISABLED
        //========================================================
        if (!isDisplaySecondColor) {

            //------------------------------------------
            //Bottom theme
            //------------------------------------------
            colorBackgroundBottom = colorBackgroundTop;
            // With second color off, each bottom color, the fill included, mirrors the final top
            // colors and overrides any stored bottom colors.
            colorPointerBottom = colorPointerTop;
            colorTextBottom = colorTextTop;
            colorRulerLinesBottom = colorRulerLinesTop;
            colorDashedLineBottom = colorDashedLineTop;

            colorPointerFillBottom = colorPointerFillTop;
            //------------------------------------------
        }

        //========================================================

        invalidate();
    }

    /**
     * Must be called before the view gets its first size, because onSizeChanged reads the
     * preferences at once.
     */
    public void setSharedPrefrences(SharedPreferences pref) {
        mSharedPreferences = pref;
    }

    //==========================================
    //***** CONSTRUCTOR AND INITIALIZATION END *****
    //==========================================


    //==========================================
    //***** RULER DRAWINGS START *****
    //==========================================

    @Override
    public void onDraw(Canvas canvas) {
        // drawRulerBackground leaves paintRuler in fill style, so each frame starts by setting it
        // back to stroke.
        paintRuler.setStyle(Paint.Style.STROKE);

        // The call order sets the layering: backgrounds first, then ticks, pointers and dashed
        // lines, and finally the current state's text or rectangle on top.
        drawRulerBackground(canvas);
        drawRulerForeground(canvas);
        drawPointers(canvas);
        drawDashedLines(canvas);

        // The calibration variants for a real ruler and a credit card match no branch and get no
        // overlay.
        if (state == STATE_RULER_LENGTH) {
            drawLengthMeasurements(canvas);
        } else if (state == STATE_RULER_AREA) {
            drawAreaMeasurements(canvas);
        } else if (state == STATE_RULER_CALIBRATE) {
            drawCalibration(canvas);
        }


        // When area mode was active on the previous frame and no longer is, the rectangle is
        // zeroed, so drawAreaMeasurements starts from the initial rectangle the next time area
        // mode is entered.
        if (state != STATE_RULER_AREA && modePrev == STATE_RULER_AREA) {
            left = 0; right = 0; bottom = 0; top = 0; //dispose area measuring rectangle
        }
        modePrev = state;
    }

    /**
     * Splits the view at half height: the top half gets the top background color and the bottom
     * half gets the bottom one.
     */
    private void drawRulerBackground(Canvas canvas) {
        paintRuler.setStyle(Paint.Style.FILL);

        //draw ruler background for Top theme
        paintRuler.setColor(colorBackgroundTop);
        canvas.drawRect(0, 0, screenWidthPx, screenHeightPx / 2f, paintRuler);

        //draw ruler background for Bottom theme
        paintRuler.setColor(colorBackgroundBottom);
        canvas.drawRect(0, screenHeightPx / 2f, screenWidthPx, screenHeightPx, paintRuler);
    }

    /**
     * The top half carries the ruler unit. The bottom half carries the other unit when
     * isDisplaySecondUnit is on, and the same unit otherwise. Any unitRuler other than "cm" is
     * drawn as inch.
     */
    private void drawRulerForeground(Canvas canvas) {

        if (unitRuler.equals("cm")) {
            drawForegroundCmTop(canvas);
            if (isDisplaySecondUnit) {
                drawForegroundInchBottom(canvas);
            } else {
                drawForegroundCmBottom(canvas);
            }
        } else { //if "inch"
            drawForegroundInchTop(canvas);
            if (isDisplaySecondUnit) {
                drawForegroundCmBottom(canvas);
            } else {
                drawForegroundInchBottom(canvas);
            }
        }

    }

    /**
     * Draws millimetre ticks hanging down from the top edge, with a number every 10 mm.
     */
    private void drawForegroundCmTop(Canvas canvas) {

        // Tick 0 sits at marginLeft, shifted by the drag offset mainPoint.
        linePositionInMm = mainPoint + marginLeft;
        paintRuler.setColor(colorRulerLinesTop);
        paintText.setColor(colorTextTop);

        // i counts millimetres from zero even for ticks left of marginLeft, which are skipped, so
        // labels stay correct after scrolling. Example with pxPer1mm 10, marginLeft 20 and
        // mainPoint -50: tick 0 lands at -30, ticks 0 to 4 are skipped, tick 5 at x 20 is the
        // first drawn (medium), and label 1 appears at x 70.
        for (int i = 0; linePositionInMm < screenWidthPx - marginRight; i++) {

            if (linePositionInMm >= marginLeft) {

                // Every 10th tick marks a centimetre and gets a long line plus a label. Every 5th
                // gets a medium line, and the rest get short ones.
                if (i % 10 == 0) { //draw scaleLineLarge

                    canvas.drawLine(linePositionInMm, 0, linePositionInMm, scaleLineLarge, paintRuler);

                    // The label is centred on its tick by shifting it left by half its measured
                    // width.
                    float textWidth = paintText.measureText("" + (i / 10));
                    canvas.drawText("" + (i / 10), linePositionInMm - textWidth / 2f, textStartPoint, paintText);
                } else if (i % 5 == 0) { //draw scaleLineMedium
                    canvas.drawLine(linePositionInMm, 0, linePositionInMm, scaleLineMedium, paintRuler);
                } else { //draw scaleLineSmall
                    canvas.drawLine(linePositionInMm, 0, linePositionInMm, scaleLineSmall, paintRuler);
                }
            }

            linePositionInMm += pxPer1mm;
        }
    }

    /**
     * Same scale as drawForegroundCmTop, but the ticks rise from the bottom edge and use the
     * bottom colors.
     */
    private void drawForegroundCmBottom(Canvas canvas) {
        linePositionInMm = mainPoint + marginLeft;
        paintRuler.setColor(colorRulerLinesBottom);
        paintText.setColor(colorTextBottom);

        for (int i = 0; linePositionInMm < screenWidthPx - marginRight; i++) {

            if (linePositionInMm >= marginLeft) {

                int scaleLineLength; //length of the scale line to be drawn
                if (i % 10 == 0) { //draw scaleLineLarge
                    scaleLineLength = scaleLineLarge;
                } else if (i % 5 == 0) { //draw scaleLineMedium
                    scaleLineLength = scaleLineMedium;
                } else { //draw scaleLineSmall
                    scaleLineLength = scaleLineSmall;
                }

                // Each line runs from height minus its length down to the bottom edge.
                canvas.drawLine(linePositionInMm, screenHeightPx - scaleLineLength, linePositionInMm, screenHeightPx, paintRuler);

                if (i % 10 == 0) { //draw text for corresponding value
                    float textWidth = paintText.measureText("" + (i / 10));
                    // Baseline at height - textStartPoint + textSize / 2. With scaleY 1 and a
                    // height of 720 that is 720 - 107 + 21 = 634.
                    canvas.drawText("" + (i / 10), linePositionInMm - textWidth / 2f, screenHeightPx - textStartPoint + textSize / 2f, paintText);
                }
            }

            linePositionInMm += pxPer1mm;
        }
    }

    /**
     * Draws sixteenth-inch ticks down from the top edge, with whole-inch numbers.
     */
    private void drawForegroundInchTop(Canvas canvas) {

        linePositionInInch = mainPoint + marginLeft;
        paintRuler.setColor(colorRulerLinesTop);
        paintText.setColor(colorTextTop);

        for (int i = 0; linePositionInInch < screenWidthPx - marginRight; i++) {

            if (linePositionInInch >= marginLeft) {

                int scaleLineLength; //length of the scale line to be drawn
                // Tick length depends on the position within the inch. A whole inch gets a large
                // tick, a half inch a medium one, a quarter inch a small one, and other sixteenths
                // the shortest. Example: i = 24 is 1 1/2 inch and gets a medium line.
                if (i % 16 == 0) { //draw scaleLineLarge
                    scaleLineLength = scaleLineLarge;
                } else if (i % 8 == 0) { //draw scaleLineMedium
                    scaleLineLength = scaleLineMedium;
                } else if (i % 4 == 0) { //draw scaleLineSmall
                    scaleLineLength = scaleLineSmall;
                } else {
                    scaleLineLength = scaleLineSmallFraction;
                }

                canvas.drawLine(linePositionInInch, 0, linePositionInInch, scaleLineLength, paintRuler);
                // also draw text for corresponding value
                if (i % fractionCountPerInch == 0) {
                    // Only whole inches get labels: i = 32 prints 2.
                    float textWidth = paintText.measureText("" + (i / fractionCountPerInch));
                    canvas.drawText("" + (i / fractionCountPerInch), linePositionInInch - textWidth / 2f, textStartPoint, paintText);
                }
            }

            // Advances one sixteenth of an inch. At 25 px per sixteenth, one inch spans 400 px.
            linePositionInInch += pxPerFractionInch;
        }
    }

    /**
     * Mirror of drawForegroundInchTop from the bottom edge in the bottom colors, with the same
     * label baseline as drawForegroundCmBottom.
     */
    private void drawForegroundInchBottom(Canvas canvas) {
        linePositionInInch = mainPoint + marginLeft;
        paintRuler.setColor(colorRulerLinesBottom);
        paintText.setColor(colorTextBottom);

        for (int i = 0; linePositionInInch < screenWidthPx - marginRight; i++) {

            if (linePositionInInch >= marginLeft) {

                int scaleLineLength; //length of the scale line to be drawn
                if (i % 16 == 0) { //draw scaleLineLarge
                    scaleLineLength = scaleLineLarge;
                } else if (i % 8 == 0) { //draw scaleLineMedium
                    scaleLineLength = scaleLineMedium;
                } else if (i % 4 == 0) { //draw scaleLineSmall
                    scaleLineLength = scaleLineSmall;
                } else {
                    scaleLineLength = scaleLineSmallFraction;
                }

                canvas.drawLine(linePositionInInch, screenHeightPx - scaleLineLength, linePositionInInch, screenHeightPx, paintRuler);

                if (i % fractionCountPerInch == 0) {
                    float textWidth = paintText.measureText("" + (i / fractionCountPerInch));
                    canvas.drawText("" + (i / fractionCountPerInch), linePositionInInch - textWidth / 2f, screenHeightPx - textStartPoint + textSize / 2f, paintText);
                }
            }

            linePositionInInch += pxPerFractionInch;
        }
    }


    /**
     * Draws the two pointers, in length mode only. Each pointer has a line from the top edge to a
     * ring in the top half and a mirrored line and ring in the bottom half. A held pointer also
     * gets translucent filled discs under its rings.
     */
    private void drawPointers(Canvas canvas) {
        if (state == STATE_RULER_LENGTH) {

            //LEFT pointer

            //draw left pointer underline for Top theme 
            if (isPointerLeftActive) {
                // The fill discs are drawn first so that the ring outlines drawn next stay on top.
                paintPointer.setStyle(Paint.Style.FILL_AND_STROKE);
                paintPointer.setColor(colorPointerFillTop);
                canvas.drawCircle(xPointerLeft, yPointerTop, radiusPointer, paintPointer);

                //draw left pointer underline for Bottom theme
                paintPointer.setColor(colorPointerFillBottom);
                // height - yPointerTop equals yPointerBottom.
                canvas.drawCircle(xPointerLeft, screenHeightPx - yPointerTop, radiusPointer, paintPointer);
            }

            //draw left pointer lines for Top theme
            paintPointer.setColor(colorPointerTop);
            paintPointer.setStyle(Paint.Style.STROKE);

            paintPointer.setStrokeWidth(strokePointerLine);
            // The line stops at the ring's top, yPointerTop - radiusPointer, so it does not cross
            // the circle.
            canvas.drawLine(xPointerLeft, 0, xPointerLeft, yPointerTop - radiusPointer, paintPointer);
            paintPointer.setStrokeWidth(strokePointerCircle);
            canvas.drawCircle(xPointerLeft, yPointerTop, radiusPointer, paintPointer);

            //draw left pointer lines for Bottom theme
            paintPointer.setColor(colorPointerBottom);

            paintPointer.setStrokeWidth(strokePointerLine);
            // Mirrored line from the bottom edge up to the bottom ring.
            canvas.drawLine(xPointerLeft, screenHeightPx, xPointerLeft, screenHeightPx - (yPointerTop - radiusPointer), paintPointer);
            paintPointer.setStrokeWidth(strokePointerCircle);
            canvas.drawCircle(xPointerLeft, screenHeightPx - yPointerTop, radiusPointer, paintPointer);


            //RIGHT pointer

            //draw right pointer underline for Top and Bottom theme
            if (isPointerRightActive) {
                // The right pointer repeats the left pointer's drawing at xPointerRight.
                paintPointer.setStyle(Paint.Style.FILL);
                paintPointer.setColor(colorPointerFillTop);
                canvas.drawCircle(xPointerRight, yPointerTop, radiusPointer, paintPointer);

                paintPointer.setColor(colorPointerFillBottom);
                canvas.drawCircle(xPointerRight, yPointerBottom, radiusPointer, paintPointer);
            }

            //draw right pointer lines for Top theme
            paintPointer.setStyle(Paint.Style.STROKE);
            paintPointer.setColor(colorPointerTop);
            paintPointer.setStrokeWidth(strokePointerLine);

            canvas.drawLine(xPointerRight, 0, xPointerRight, yPointerTop - radiusPointer, paintPointer);
            paintPointer.setStrokeWidth(strokePointerCircle);
            canvas.drawCircle(xPointerRight, yPointerTop, radiusPointer, paintPointer);

            //draw right pointer lines for Bottom theme
            paintPointer.setColor(colorPointerBottom);

            paintPointer.setStrokeWidth(strokePointerLine);
            canvas.drawLine(xPointerRight, screenHeightPx, xPointerRight, screenHeightPx - (yPointerTop - radiusPointer), paintPointer);
            paintPointer.setStrokeWidth(strokePointerCircle);
            canvas.drawCircle(xPointerRight, screenHeightPx - yPointerTop, radiusPointer, paintPointer);

        }
    }

    /**
     * In length mode draws, in both halves, short diagonal dashes from the inner side of each
     * ring. They form chevrons whose tips touch the rings and open toward the other pointer. A
     * horizontal dashed line joins the rings.
     */
    private void drawDashedLines(Canvas canvas) {
        if (state == STATE_RULER_LENGTH) {

            // Each diagonal dash spans 20 reference pixels in both x and y.
            float lengthDashedLine = scaleX * 20;

            //TOP side

            //draw dashed line to left pointer from top-left corner
            canvas.drawLine(xPointerLeft + radiusPointer,
                    yPointerTop,
                    xPointerLeft + radiusPointer + lengthDashedLine,
                    yPointerTop - lengthDashedLine, paintDashedLine);


            //draw dashed line to left pointer from bottom-left corner
            canvas.drawLine(xPointerLeft + radiusPointer,
                    yPointerTop,
                    xPointerLeft + radiusPointer + lengthDashedLine,
                    yPointerTop + lengthDashedLine, paintDashedLine);

            //draw dashed line to right pointer from top-right corner
            canvas.drawLine(xPointerRight - radiusPointer,
                    yPointerTop,
                    xPointerRight - radiusPointer - lengthDashedLine,
                    yPointerTop - lengthDashedLine, paintDashedLine);

            //draw dashed line to right pointer from bottom-right corner
            canvas.drawLine(xPointerRight - radiusPointer,
                    yPointerTop,
                    xPointerRight - radiusPointer - lengthDashedLine,
                    yPointerTop + lengthDashedLine, paintDashedLine);

            //draw dashed line connecting right and left pointers
            if (xPointerRight - xPointerLeft > radiusPointer * 2) {
                // The connector is drawn only when the rings do not overlap, that is when the
                // centres are more than two radii apart. Example with scaleX 1: pointers 90 px
                // apart with radius 50 get no connector.
                canvas.drawLine(xPointerLeft + radiusPointer,
                        yPointerTop,
                        xPointerRight - radiusPointer,
                        yPointerTop, paintDashedLine);
            }


            //BOTTOM side

            //draw dashed line to left pointer from top-left corner
            canvas.drawLine(xPointerLeft + radiusPointer,
                    yPointerBottom,
                    xPointerLeft + radiusPointer + lengthDashedLine,
                    yPointerBottom - lengthDashedLine, paintDashedLine);


            //draw dashed line to left pointer from bottom-left corner
            canvas.drawLine(xPointerLeft + radiusPointer,
                    yPointerBottom,
                    xPointerLeft + radiusPointer + lengthDashedLine,
                    yPointerBottom + lengthDashedLine, paintDashedLine);

            //draw dashed line to right pointer from top-right corner
            canvas.drawLine(xPointerRight - radiusPointer,
                    yPointerBottom,
                    xPointerRight - radiusPointer - lengthDashedLine,
                    yPointerBottom - lengthDashedLine, paintDashedLine);

            //draw dashed line to right pointer from bottom-right corner
            canvas.drawLine(xPointerRight - radiusPointer,
                    yPointerBottom,
                    xPointerRight - radiusPointer - lengthDashedLine,
                    yPointerBottom + lengthDashedLine, paintDashedLine);

            //draw dashed line connecting right and left pointers
            if (xPointerRight - xPointerLeft > radiusPointer * 2) {
                canvas.drawLine(xPointerLeft + radiusPointer,
                        yPointerBottom,
                        xPointerRight - radiusPointer,
                        yPointerBottom, paintDashedLine);
            }


        }
    }

    /**
     * Recomputes the length from the pointer distance on each frame, stores it in lengthCm and
     * lengthInch, and writes it above the rings in both halves, choosing units the same way as the
     * scales.
     */
    private void drawLengthMeasurements(Canvas canvas) {

        // Pixels / px per mm / 10 gives cm. Pointers 472.5 px apart at 15.75 px per mm are 30 mm,
        // so 3.0 cm.
        lengthCm = Math.abs(xPointerRight - xPointerLeft) / pxPer1mm / 10;
        // Rounded to two decimals: 3.14159 becomes 3.14.
        lengthCm = Math.round(lengthCm * 100) / 100f;
        float textWidthCm = paintText.measureText(lengthCm + " cm");
        // The text is centred between the two pointers.
        float cmTextStart = (xPointerLeft + xPointerRight - textWidthCm) / 2f;
        // The text moves to the right of the right ring when centring would start within 60
        // reference pixels of the left edge or the pointers are less than 100 apart. Example with
        // scaleX 1: pointers at 300 and 380 are 80 apart, so the text starts at 380 + 50 + 10 =
        // 440.
        if (cmTextStart < scaleX * 60 || xPointerRight - xPointerLeft < scaleX * 100) {
            cmTextStart = xPointerRight + radiusPointer + scaleX * 10;
        }

        // The same distance in inches: 472.5 / 15.75 / 25.4 ≈ 1.181, rounded to 1.18.
        lengthInch = (float) (Math.abs(xPointerRight - xPointerLeft) / pxPer1mm / 25.4);
        lengthInch = Math.round(lengthInch * 100) / 100f;
        if (isInchFractions) {
            // Fraction text rules: under one inch, only numerator/denominator is shown. A whole
            // number, or a denominator of 1, gives just the whole inches. Otherwise the text is
            // whole inches, a space and the fraction. Each form ends with an inch mark.
            ConversionUtils.convertInchFractions(lengthInch, arrayLengthInch);

            if (lengthInch < 1) {
                stringLengthInch = arrayLengthInch[1] + "/" + arrayLengthInch[2] + "\"";
            } else if (lengthInch % 1 == 0 || arrayLengthInch[2] == 1) {
                stringLengthInch = arrayLengthInch[0] + "\"";
            } else {
                stringLengthInch = arrayLengthInch[0] + " " + arrayLengthInch[1] + "/" + arrayLengthInch[2] + "\"";
            }

        } else {
            // Decimal form, for example 1.18inch.
            stringLengthInch = lengthInch + "inch";
        }

        float textWidthInch = paintText.measureText(stringLengthInch);
        // Placed with the same centring and fallback as the cm text, using its own measured width.
        float inchTextStart = (xPointerLeft + xPointerRight - textWidthInch) / 2f;
		if (inchTextStart < scaleX * 60 || xPointerRight - xPointerLeft < scaleX * 100) {
            inchTextStart = xPointerRight + radiusPointer + scaleX * 10;
        }

        // The top baseline sits 5 reference pixels above the top ring centre, and the bottom
        // baseline 5 above the bottom ring centre.
        if (unitRuler.equals("cm")) {

            paintText.setColor(colorTextTop);
            canvas.drawText(lengthCm + "cm", cmTextStart, yPointerTop - scaleY * 5, paintText);

            paintText.setColor(colorTextBottom);
            if (isDisplaySecondUnit) {
                canvas.drawText(stringLengthInch, inchTextStart, yPointerBottom - scaleY * 5, paintText);
            } else {
                canvas.drawText(lengthCm + "cm", cmTextStart, yPointerBottom - scaleY * 5, paintText);
            }
        } else {

            paintText.setColor(colorTextTop);
            canvas.drawText(stringLengthInch, inchTextStart, yPointerTop - scaleY * 5, paintText);

            paintText.setColor(colorTextBottom);
            if (isDisplaySecondUnit) {
                canvas.drawText(lengthCm + "cm", cmTextStart, yPointerBottom - scaleY * 5, paintText);
            } else {
                canvas.drawText(stringLengthInch, inchTextStart, yPointerBottom - scaleY * 5, paintText);
            }
        }
    }

    /**
     * In area mode, draws the measuring rectangle and two summary lines built from the values
     * calculateAra left in the length, width and area fields.
     */
    private void drawAreaMeasurements(Canvas canvas) {

        paintAreaRectangle.setColor(colorAreaFill);
        paintAreaRectangle.setStyle(Paint.Style.FILL);
        // setColor resets alpha to the color's own value, so alpha 80 of 255 is applied after it
        // to make the fill translucent.
        paintAreaRectangle.setAlpha(80);

        // All-zero edges mean there is no rectangle yet (first entry, or after onDraw cleared it),
        // so the fixed initial rectangle is used. The summary shows the values last computed until
        // calculateAra runs on a move.
        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            left = leftInitial;
            right = rightInitial;
            bottom = bottomInitial;
            top = topInitial;
        }

        canvas.drawRect(left, top, right, bottom, paintAreaRectangle);

        paintAreaRectangle.setStyle(Paint.Style.STROKE);
        // The outline is full-alpha yellow, because setColor replaces the alpha of 80.
        paintAreaRectangle.setColor(colorAreaStroke);
        canvas.drawRect(left, top, right, bottom, paintAreaRectangle);

        // Metric line with the localized labels, for example length 3.0 cm, width 2.0 cm, area 6.0
        // cm2.
        String cmSummary = stringLength + " " + lengthCm + " cm, " + stringWidth + " " + widthCm + " cm, " + stringArea + " " + areaCm2 + " cm2";

        String inchSummary;
        // Length and width get the same fraction rules as in drawLengthMeasurements. The area
        // stays decimal.
        if (isInchFractions) {
            if (isInchFractions) {
                ConversionUtils.convertInchFractions(lengthInch, arrayLengthInch);

                if (lengthInch < 1) {
                    stringLengthInch = arrayLengthInch[1] + "/" + arrayLengthInch[2] + "\"";
                } else if (lengthInch % 1 == 0 || arrayLengthInch[2] == 1) {
                    stringLengthInch = arrayLengthInch[0] + "\"";
                } else {
                    stringLengthInch = arrayLengthInch[0] + " " + arrayLengthInch[1] + "/" + arrayLengthInch[2] + "\"";
                }

                ConversionUtils.convertInchFractions(widthInch, arrayWidthInch);

                if (widthInch < 1) {
                    stringWidthInch = arrayWidthInch[1] + "/" + arrayWidthInch[2] + "\"";
                } else if (widthInch % 1 == 0 || arrayWidthInch[2] == 1) {
                    stringWidthInch = arrayWidthInch[0] + "\"";
                } else {
                    stringWidthInch = arrayWidthInch[0] + " " + arrayWidthInch[1] + "/" + arrayWidthInch[2] + "\"";
                }

            } else {
                stringLengthInch = lengthInch + "inch";
                stringWidthInch = widthInch + "inch";
            }
            inchSummary = stringLength + " " + stringLengthInch + ", " + stringWidth + " " + stringWidthInch + ", " + stringArea + " " + areaInch2 + " inch2";
        } else {
            // Decimal inch summary, used when fractions are off.
            inchSummary = stringLength + " " + lengthInch + " inch, " + stringWidth + " " + widthInch + " inch, " + stringArea + " " + areaInch2 + " inch2";
        }


        // The top half shows the ruler unit's summary 150 reference pixels above the centre. The
        // other unit's summary goes 150 below the centre only when the second unit is on.
        if (unitRuler.equals("cm")) {
            paintText.setColor(colorTextTop);
            canvas.drawText(cmSummary, scaleX * 100, (screenHeightPx / 2) - scaleY * 150, paintText);

            if (isDisplaySecondUnit) {
                paintText.setColor(colorTextBottom);
                canvas.drawText(inchSummary, scaleX * 100, (screenHeightPx / 2) + scaleY * 150, paintText);
            }
        } else {
            paintText.setColor(colorTextTop);
            canvas.drawText(inchSummary, scaleX * 100, (screenHeightPx / 2) - scaleY * 150, paintText);
            if (isDisplaySecondUnit) {
                paintText.setColor(colorTextBottom);
                canvas.drawText(cmSummary, scaleX * 100, (screenHeightPx / 2) + scaleY * 150, paintText);
            }
        }
    }

    /**
     * Shows the calibration hint with the current coefficient rounded to three decimals, for
     * example x1.053. The text uses the bottom text color that drawRulerForeground left in the
     * paint.
     */
    private void drawCalibration(Canvas canvas) {

        // Baseline at half height plus 100 reference pixels plus one text height.
        canvas.drawText(getContext().getString(R.string.ruler_hint_calibrate)
                + "     x" + Math.round(coEffMMHorizontal * 1000) / 1000f, scaleX * 30, (screenHeightPx / 2) + scaleY * 100 + textSize, paintText);

    }


    //==========================================
    //***** RULER DRAWINGS END *****
    //==========================================


    //==========================================
    //***** RULER TOUCH HANDLING START *****
    //==========================================

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Takes all touches for the view and returns true, so the whole gesture keeps arriving
        // here. First the hit areas are refreshed. Then the action updates the pointer flags or
        // runs the current state's move handler, a drag may scroll the scale, and the view is
        // redrawn.
        final int action = MotionEventCompat.getActionMasked(event);

        //-----------------
        //update touch rectangles
        //-----------------
        if (state == STATE_RULER_LENGTH && rectPointerLeftTopTouch != null && rectPointerLeftBottomTouch != null) {
            // Square hit areas of side 2 * radiusPointer around each ring, top and bottom. The
            // null checks only matter when init was skipped in a layout preview.
            rectPointerLeftTopTouch.set((int) (xPointerLeft - radiusPointer),
                    (int) (yPointerTop - radiusPointer),
                    (int) (xPointerLeft + radiusPointer),
                    (int) (yPointerTop + radiusPointer));

            rectPointerLeftBottomTouch.set((int) (xPointerLeft - radiusPointer),
                    (int) (yPointerBottom - radiusPointer),
                    (int) (xPointerLeft + radiusPointer),
                    (int) (yPointerBottom + radiusPointer));
        }
        if (state == STATE_RULER_LENGTH && rectPointerRightTopTouch != null && rectPointerRightBottomTouch != null) {
            rectPointerRightTopTouch.set((int) (xPointerRight - radiusPointer),
                    (int) (yPointerTop - radiusPointer),
                    (int) (xPointerRight + radiusPointer),
                    (int) (yPointerTop + radiusPointer));

            rectPointerRightBottomTouch.set((int) (xPointerRight - radiusPointer),
                    (int) (yPointerBottom - radiusPointer),
                    (int) (xPointerRight + radiusPointer),
                    (int) (yPointerBottom + radiusPointer));
            //-----------------
        }

        // The masked action lets secondary-finger down and up events reach their own cases.
        switch (action) {
            //first touch start
            case (MotionEvent.ACTION_DOWN): {
                // The listener hears of every first touch, in any state, before hit testing.
                if (mListener != null) {
                    mListener.onRulerTouched();
                }

                // A first finger inside either ring of a pointer grabs that pointer. A touch
                // outside all rings clears both flags.
                isPointerRightActive = isInBounds(rectPointerRightTopTouch, rectPointerRightBottomTouch, event);
                isPointerLeftActive = isInBounds(rectPointerLeftTopTouch, rectPointerLeftBottomTouch, event);

                break;
            }
            //move with one or more fingers started
            case MotionEvent.ACTION_MOVE: {

                // Moves go to the handler of the current state. The two calibration variants have
                // none.
                if (state == STATE_RULER_LENGTH) { //length measuring mode
                    calculateLength(event);
                } else if (state == STATE_RULER_CALIBRATE) { //calibration mode
                    calibrate(event);
                } else if (state == STATE_RULER_AREA) { //area measuring mode
                    calculateAra(event);
                }
                break;
            }

            //lift up
            case MotionEvent.ACTION_UP: {
                // Lifting the last finger releases both pointers.
                isPointerLeftActive = false;
                isPointerRightActive = false;
                break;
            }

            //touch with second or next finger
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger can grab a pointer that is not held yet, so two fingers can hold
                // one pointer each.
                if (event.getPointerCount() == 2) {
                    if (!isPointerRightActive) {
                        isPointerRightActive = isInBounds(rectPointerRightTopTouch, rectPointerRightBottomTouch, event);
                    }
                    if (!isPointerLeftActive) {
                        isPointerLeftActive = isInBounds(rectPointerLeftTopTouch, rectPointerLeftBottomTouch, event);
                    }
                }

                break;
            }

            //disconnect finger except last one
            case MotionEvent.ACTION_POINTER_UP: {
                // When one of two fingers lifts, any held pointer whose ring contains that finger
                // is released.
                if (event.getPointerCount() == 2) {
                    if (isPointerRightActive) {
                        isPointerRightActive = !isInBounds(rectPointerRightTopTouch, rectPointerRightBottomTouch, event);
                    }
                    if (isPointerLeftActive) {
                        isPointerLeftActive = !isInBounds(rectPointerLeftTopTouch, rectPointerLeftBottomTouch, event);
                    }
                }

                break;
            }
        }

        // With dragging on, a touch in length mode that holds no pointer scrolls the scale.
        if (isDraggableRuler && state == STATE_RULER_LENGTH && !(isPointerLeftActive || isPointerRightActive)) {
            dragRuler(event);
        }

        invalidate();
        return (true);
    }

    /**
     * Scrolls the scale by changing mainPoint as the finger moves horizontally, in steps of more
     * than 1 px. Leftward moves lower mainPoint. Rightward moves raise it but stop at 0, which
     * also turns off rightward scrolling until the next down event.
     */
    public void dragRuler(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMove = true;
                isDown = false;
                isUpward = false;
                // Both anchors start at the touch x.
                downpoint = event.getX();
                this.downPointClone = event.getX();
                break;


            case MotionEvent.ACTION_MOVE:
                movablePoint = event.getX();
                // The finger is left of the last applied x, so this is a leftward step. After a
                // rightward phase, the anchors restart at this x.
                if (downPointClone > movablePoint) {
                    if (isUpward) {
                        downpoint = event.getX();
                        this.downPointClone = downpoint;
                    }
                    isDown = true;
                    isUpward = false;
                    // Example: anchor 300, finger at 290. mainPoint drops by 10 and the anchor
                    // moves to 290.
                    if ((downPointClone - movablePoint) > 1.0f) {
                        float pendingPoint = -(downPointClone - movablePoint);
                        mainPoint += pendingPoint;
                        this.downPointClone = movablePoint;
                        invalidate();
                    }
                } else if (isMove) {
                    // Rightward step. After a leftward phase, the anchors restart at this x.
                    if (isDown) {
                        downpoint = event.getX();
                        this.downPointClone = downpoint;
                    }
                    isDown = false;
                    isUpward = true;
                    // The threshold is measured from downpoint, where this direction started, but
                    // the step is taken from downPointClone, the last applied x.
                    if ((movablePoint - downpoint) > 1.0f) {
                        float pendingPoint = movablePoint - this.downPointClone;
                        mainPoint += pendingPoint;
                        this.downPointClone = movablePoint;
                        // Zero is the right limit, so the scale's zero cannot move right of
                        // marginLeft. Example: mainPoint -5 plus a 12 px step would give 7, which
                        // is cut to 0.
                        if (mainPoint > 0) {
                            mainPoint = 0;
                            isMove = false;
                        }
                        invalidate();
                    }


                }
                break;
        }
    }

    /**
     * Moves the held pointer or pointers to the finger x, clamped to the ruler span. A move that
     * would bring the pointers within one millimetre of each other is refused.
     */
    protected void calculateLength(MotionEvent event) {
        // One finger moves whichever pointer is active, and the right pointer is checked first.
        // When one finger holds both, a finger more than 1 mm right of the left pointer moves the
        // right pointer, and otherwise the left pointer may move.
        if (event.getPointerCount() == 1) { //if one finger touching the screen

            xTouch0 = event.getX(0); //touched x-point

            //prevent touching point exceeding left margin
            if (xTouch0 < marginLeft) {
                xTouch0 = marginLeft;
            }
            //prevent touching point exceeding right margin
            if (xTouch0 > marginLeft + rulerLength) {
                xTouch0 = marginLeft + rulerLength;
            }

            if (isPointerRightActive) {
                // Example at 10 px per mm with the left pointer at 300: the right pointer refuses
                // a finger at 305 and follows a finger at 311.
                if (xTouch0 > xPointerLeft + pxPer1mm) { //prevent crossing left pointer
                    xPointerRight = xTouch0;
                } else {
                    xTouch0 = xPointerRight + pxPer1mm;
                }
            }

            if (isPointerLeftActive) {
                if (xTouch0 < xPointerRight - pxPer1mm) { //prevent crossing right pointer
                    xPointerLeft = xTouch0;
                } else {
                    xTouch0 = xPointerRight - pxPer1mm;
                }
            }

        } else if (event.getPointerCount() == 2) { //if two fingers touching the screen

            // Both fingers are clamped to the span and then sorted. The left finger drives the
            // left pointer and the right finger the right pointer, whichever touched first.
            xTouch0 = event.getX(0); //first touched x-point
            xTouch1 = event.getX(1); //second touched x-point

            if (xTouch0 < marginLeft) {
                xTouch0 = marginLeft;
            }
            if (xTouch0 > marginLeft + rulerLength) {
                xTouch0 = marginLeft + rulerLength;
            }

            if (xTouch1 < marginLeft) {
                xTouch1 = marginLeft;
            }
            if (xTouch1 > marginLeft + rulerLength) {
                xTouch1 = marginLeft + rulerLength;
            }

            if(xTouch0 > xTouch1){
                float xTemp = xTouch0;
                xTouch0 = xTouch1;
                xTouch1 = xTemp;
            }

            if (isPointerRightActive) {
                if (xTouch1 > xPointerLeft + pxPer1mm) {
                    xPointerRight = xTouch1;
                } else {
                    xTouch1 = xPointerRight + pxPer1mm;
                }
            }

            if (isPointerLeftActive) {
                if (xTouch0 < xPointerRight - pxPer1mm) {
                    xPointerLeft = xTouch0;
                } else {
                    xTouch0 = xPointerRight - pxPer1mm;
                }
            }
        }
    }

    /**
     * Updates the area rectangle from touches and recomputes the length, width and area fields in
     * cm and inch. Two fingers set opposite corners directly. One finger nudges the nearest
     * vertical and nearest horizontal edge in steps from getMovementFactor, rather than placing an
     * edge under the finger.
     */
    private void calculateAra(MotionEvent event) {

        // This only requests a redraw. The drawing happens after this call returns, so it sees the
        // fields updated below.
        invalidate();

        // Two-finger corners are taken as given, with no margin or height clamps, and may come in
        // any order. The results below use absolute differences.
        if (event.getPointerCount() == 2) { //if two fingers touch the screen

            left = event.getX(0);
            top = event.getY(0); //first touched point
            right = event.getX(1);
            bottom = event.getY(1); //second touched point
        } else if (event.getPointerCount() == 1) { //if one finger touch the screen

            // When the finger is exactly midway between two edges, neither edge is picked and
            // neither moves along that axis.
            float difference = 1;

            //set difference for movement after initialization
            if (Math.abs(event.getX() - left) < Math.abs(event.getX() - right)) { //if event close to left point

                difference = Math.abs(event.getX() - leftPrev); //calculate difference between current event point and the point of the previous event

            } else if (Math.abs(event.getX() - left) > Math.abs(event.getX() - right)) { //if event close to right point

                difference = Math.abs(event.getX() - rightPrev); //calculate difference between current event point and the point of the previous event
            }

            // The step size depends on how far the finger travelled since the previous event near
            // that edge, scaled by horizontal pixels per millimetre.
            float movementFactor = getMovementFactor(difference, pxPer1mm);


            // The nearest edge moves one step in the finger's direction of travel, not to the
            // finger. Example: moving right from 400 to 403 near a left edge at 350, at 16 px per
            // mm, shifts the left edge by 8 px.
            if (Math.abs(event.getX() - left) < Math.abs(event.getX() - right)) { //if event close to left point
                if (event.getX() > leftPrev) {
                    left += movementFactor;
                } else if (event.getX() < leftPrev) {
                    left -= movementFactor;
                }
                // Each edge stores its own previous x. The first move next to an edge is compared
                // with where that edge last saw a finger, or with 0 before any.
                leftPrev = event.getX();
            } else if (Math.abs(event.getX() - left) > Math.abs(event.getX() - right)) { //if event close to right point
                if (event.getX() > rightPrev) {
                    right += movementFactor;
                } else if (event.getX() < rightPrev) {
                    right -= movementFactor;
                }
                rightPrev = event.getX();
            }

            //keep left edge within the ruler
            if (left < marginLeft) {
                left = marginLeft;
            }
            if (left > marginLeft + rulerLength) {
                left = marginLeft + rulerLength;
            }

            //keep right edge within the ruler
            if (right < marginLeft) {
                right = marginLeft;
            }
            if (right > marginLeft + rulerLength) {
                right = marginLeft + rulerLength;
            }

            //set difference for movement after initialization
            if (Math.abs(event.getY() - top) < Math.abs(event.getY() - bottom)) { //if event close to top point

                difference = Math.abs(event.getY() - topPrev); //calculate difference between current event point and the point of the previous event

            } else if (Math.abs(event.getY() - top) > Math.abs(event.getY() - bottom)) { //if event close to bottom point

                difference = Math.abs(event.getY() - bottomPrev); //calculate difference between current event point and the point of the previous event
            }

            // Vertical steps use the vertical scale, and the vertical edges are clamped between 0
            // and the view height rather than to the margins.
            float movementFactorVertical = getMovementFactor(difference, pxPer1mmVertical);


            if (Math.abs(event.getY() - top) < Math.abs(event.getY() - bottom)) { //if event close to top point
                if (event.getY() > topPrev) {
                    top += movementFactorVertical;
                } else if (event.getY() < topPrev) {
                    top -= movementFactorVertical;
                }
                topPrev = event.getY();
            } else if (Math.abs(event.getY() - top) > Math.abs(event.getY() - bottom)) { //if event close to bottom point
                if (event.getY() > bottomPrev) {
                    bottom += movementFactorVertical;
                } else if (event.getY() < bottomPrev) {
                    bottom -= movementFactorVertical;
                }
                bottomPrev = event.getY();
            }

            //keep top edge within the ruler
            if (top < 0) {
                top = 0;
            }
            if (top > rulerHeight) {
                top = rulerHeight;
            }

            //keep bottom edge within the ruler
            if (bottom < 0) {
                bottom = 0;
            }
            if (bottom > rulerHeight) {
                bottom = rulerHeight;
            }
        }

        // Example at 15.75 px per mm on both axes: 472.5 px by 315 px gives 3.0 cm by 2.0 cm, and
        // 1.18 by 0.79 inch.
        lengthCm = Math.abs(right - left) / pxPer1mm / 10;
        lengthCm = Math.round(lengthCm * 100.0) / 100f;
        // Dividing by pxPerFractionInch and then by 16 equals dividing by pxPer1mm * 25.4, so the
        // inch result matches the cm result.
        lengthInch = Math.abs(right - left) / pxPerFractionInch / fractionCountPerInch;
        lengthInch = Math.round(lengthInch * 100.0) / 100f;
        // The height uses pxPer1mmVertical, which calibration does not change.
        widthCm = Math.abs(bottom - top) / pxPer1mmVertical / 10;
        widthCm = Math.round(widthCm * 100) / 100f;
        widthInch = Math.abs(bottom - top) / pxPerFInchVertical / fractionCountPerInch;
        widthInch = Math.round(widthInch * 100) / 100f;
        // Areas multiply the already rounded sides and round again: 3.0 * 2.0 = 6.0 cm2, and 1.18
        // * 0.79 = 0.9322 is stored as 0.93 inch2.
        areaCm2 = lengthCm * widthCm;
        areaCm2 = Math.round(areaCm2 * 100) / 100f;
        areaInch2 = lengthInch * widthInch;
        areaInch2 = Math.round(areaInch2 * 100) / 100f;
    }

    /**
     * Adjusts the coefficient as the finger moves horizontally: moving right increases it, moving
     * left decreases it, and the scale updates live. A move of under 8 px between events changes
     * it by 0.001, and moves within 0.1 px are ignored. Larger moves change it by 0.01.
     */
    private void calibrate(MotionEvent event) {

        // The first move of a calibration takes the snapshot that cancelCalibration restores.
        if (!isCalibrationStarted) {
            pxPer1mmBeforeCalibration = pxPer1mm;
            coEffMMHorizontalBeforeCalibration = coEffMMHorizontal;
            isCalibrationStarted = true;
        }

        // Only the first finger counts.
        xCalibrate = event.getX(0);

        // Example: a move from 100 to 105 adds 0.001, and a move from 100 to 120 adds 0.01.
        // xCalibratePrev keeps the last x of the previous gesture, or 0 before any, so a new
        // gesture's first move is measured from there.
        if (Math.abs(xCalibrate - xCalibratePrev) < 8) {
            if (xCalibrate > xCalibratePrev + 0.1f) {
                coEffMMHorizontal += 0.001f;
            } else if (xCalibrate + 0.1f < xCalibratePrev) {
                coEffMMHorizontal -= 0.001f;
            }
        } else {
            if (xCalibrate > xCalibratePrev + 1) {
                coEffMMHorizontal += 0.01f;
            } else if (xCalibrate + 1 < xCalibratePrev) {
                coEffMMHorizontal -= 0.01f;
            }
        }

        // The coefficient stays between 0.3 and 3 times the display's millimetre.
        if (coEffMMHorizontal < 0.3f) {
            coEffMMHorizontal = 0.3f;
        }
        if (coEffMMHorizontal > 3f) {
            coEffMMHorizontal = 3f;
        }

        // Tick spacing follows the coefficient at once. pxPer1mmBeforeCalibration is left
        // untouched so that cancel can restore it.
        pxPer1mm = pxPer1mmDefault * coEffMMHorizontal;
        pxPerFractionInch = pxPer1mm * 25.4f / fractionCountPerInch;

        xCalibratePrev = xCalibrate;
    }

    /**
     * Keeps the current coefficient. It makes the live scale the new cancel snapshot, refreshes
     * both inch spacings, and stores the coefficient as text under the key that
     * setUpRulerConfigurations parses. apply writes to disk asynchronously.
     */
    public void confirmCalibration() {

        isCalibrationStarted = false;

        pxPer1mmBeforeCalibration = pxPer1mm;
        pxPerFInchVertical = pxPer1mmVertical * 25.4f / fractionCountPerInch;
        pxPerFractionInch = pxPer1mm * 25.4f / fractionCountPerInch;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(getResources().getString(R.string.key_ruler_coefficient_1mm_horizontal), "" + coEffMMHorizontal);
        editor.apply();

        invalidate();
    }

    /**
     * Restores the scale and the coefficient from before the drag.
     */
    public void cancelCalibration() {

        // Without a drag, the snapshot already equals pxPer1mm from the last setup, confirm or
        // reset, so only the inch spacing is recomputed.
        pxPer1mm = pxPer1mmBeforeCalibration;
        // The coefficient is restored only when a drag took the snapshot.
        if (isCalibrationStarted) coEffMMHorizontal = coEffMMHorizontalBeforeCalibration;
        pxPerFractionInch = pxPer1mm * 25.4f / fractionCountPerInch;

        isCalibrationStarted = false;
        invalidate();
    }

    /**
     * Returns to the uncalibrated display scale in memory only. The stored coefficient stays until
     * confirmCalibration writes the value 1.
     */
    public void resetCalibration() {

        coEffMMHorizontal = 1;

        pxPer1mm = pxPer1mmDefault;
        pxPer1mmBeforeCalibration = pxPer1mmDefault;
        pxPerFractionInch = pxPer1mm * 25.4f / fractionCountPerInch;

        isCalibrationStarted = false;

        invalidate();
    }

    /**
     * Converts pixels to millimetres using the physical density in the display metrics.
     */
    private float convertPxToMm(float px, Context context) {

        Resources r = context.getResources();
        // The metrics object can be derived from the resources
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Pixels in one millimetre by the platform's conversion, xdpi / 25.4.
        float pxPer1mm = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM,
                1,
                metrics
        );
        // Example: 1080 px at 15.75 px per mm is about 68.6 mm.
        return px / pxPer1mm;
    }

    /**
     * Optional listener. When it is null, nothing is called on touch down.
     */
    private OnRulerTouchListener mListener;

    public void setRulerTouchListener(OnRulerTouchListener listener) {
        mListener = listener;
    }

    /**
     * True when the finger at the current action index lies inside either of the two rectangles.
     * For ACTION_DOWN that index is 0. For pointer-down and pointer-up it is the finger that
     * changed. Coordinates are truncated to int before Rect.contains, which includes the left and
     * top edges and excludes the right and bottom ones.
     */
    private boolean isInBounds(Rect rect1Top, Rect rect1Bottom, MotionEvent event) {
        if (rect1Top.contains((int) MotionEventCompat.getX(event, event.getActionIndex()),
                (int) MotionEventCompat.getY(event, event.getActionIndex())) ||
                rect1Bottom.contains((int) MotionEventCompat.getX(event, event.getActionIndex()),
                        (int) MotionEventCompat.getY(event, event.getActionIndex()))) {
            return true;
        } else
            return false;
    }

    // step by which an area edge moves, depending on how far the finger moved since the previous event
    private float getMovementFactor(float difference, float pxPer1mm) {

        // Maps finger travel in pixels to an edge step relative to one millimetre: under 2 px
        // gives a tenth, 2 to 4 a half, 4 to 5 three quarters, 5 to 6 a full millimetre, and more
        // gives two. Example at 16 px per mm: travel 1 gives 1.6 px, 3 gives 8, 4.5 gives 12, 5.5
        // gives 16, and 10 gives 32.
        if (difference < 2) {
            pxPer1mm = pxPer1mm / 10;
        } else if (difference >= 2 && difference < 4) {
            pxPer1mm = pxPer1mm / 2;
        } else if (difference >= 4 && difference < 5) {
            pxPer1mm = pxPer1mm * 3 / 4;
        } else if (!(difference >= 5 && difference < 6)) {
            // Reached for travel of 6 px or more. Travel from 5 to 6 px skips every branch and
            // keeps one millimetre.
            pxPer1mm = pxPer1mm * 2;
        }
        // The parameter shadows the field of the same name, so only the local copy is scaled and
        // the field keeps its value.
        return pxPer1mm;
    }
}
