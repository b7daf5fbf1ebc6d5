/*
 * Shows a libGDX angle meter on Android. It samples rotation angles from a
 * SensorControllerRotation every fourth frame and turns them into display angles for one of four
 * modes: single, difference, relative or bubble. It then draws a dial, needles, filled arcs and an
 * LED-style readout in a fixed 720×1280 world. create() builds all graphics resources and ends by
 * calling onResume(); render() calls update() first and then draws in layered passes. Touching the
 * dial moves currentState through its states, and two buttons switch bubble mode and front/back
 * measuring. Public fields such as decimalDigit, isTabletMode and measurementInterval take effect
 * through onResume().
 */
package com.dalsatec.anglemeter.view;

import android.content.Context;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.libs.sensors.SensorControllerRotation;
import com.libs.sensors.SensorFilters;
import com.dalsatec.anglemeter.R;

import java.text.DecimalFormat;

/**
 * AngleMeterViewPro class displays measured angle, gets input from the rotation sensor controller, and shows buttons for
 * mode selection and angle measurements.
 */
public class AngleMeterViewPro extends ApplicationAdapter {

    // Calibration control variables. Might be set during runtime
    public static float ANGLE_CALIBRATION_YX_PLANE = 0.0f;
    /**
     * Subtracted from the back-side reading, angleYZ on phones or angleXZ in tablet mode, before
     * it is filtered.
     */
    public static float ANGLE_CALIBRATION_YZ_PLANE = 0.0f;
    /**
     * Subtracted from sensorController.angleYZ before the vertical bubble angle is filtered.
     */
    public static float ANGLE_CALIBRATION_BUBLE_VERTICAL = 0.0f;
    /**
     * Subtracted from sensorController.angleXZ before the horizontal bubble angle is filtered.
     */
    public static float ANGLE_CALIBRATION_BUBBLE_HORIZONTAL = 0.0f;

    // Control variables of view
    public static final int MODE_ANGLE_SINGLE = 100;
    /**
     * Mode codes compared against modeMeasurement; filtering, needle, arc and LED drawing all
     * branch on them.
     */
    public static final int MODE_ANGLE_DIFFERENCE = 101;
    public static final int MODE_ANGLE_RELATIVE = 102;
    public static final int MODE_BUBBLE = 103;

    /**
     * Values of currentState. Single and bubble modes toggle between STATE1 and STATE_LOCKED.
     * Difference and relative modes step through all three in order.
     */
    public static final int STATE1 = 0;
    public static final int STATE2 = 1;
    public static final int STATE_LOCKED = 2;

    /**
     * Its angleYX, angleYZ and angleXZ fields are read directly on every fourth frame.
     */
    private SensorControllerRotation sensorController;

    /**
     * changeMeasurementMode and reset write this and copy the old value into modeMeasurementPrev,
     * so the bubble button can return to the earlier mode.
     */
    public int modeMeasurement = MODE_ANGLE_SINGLE;
    public int modeMeasurementPrev = MODE_ANGLE_SINGLE;
    public int currentState = STATE1;
    /**
     * angleRotation is the filtered rotation, kept non-negative. angleRotation1 and angleRotation2
     * are the first and second readings. angleDiff1 and angleDiff2 are those readings folded to
     * 180 or less when measurementInterval is 0, and angleDiff is their absolute difference.
     * angleDisplay is what the LED and the center label show.
     */
    public float angleDisplay, angleRotation, angleDiff, angleDiff1, angleDiff2, angleRotation1, angleRotation2;
    /**
     * Shown in parentheses beside angleDisplay while a complement selection other than "0" is
     * active; set by setAngleSingleComplement.
     */
    private float angleComplement = 0;
    /**
     * Calibrated sensor angle before filtering, shifted into 0..360 and, for front use in tablet
     * mode, turned by 180.
     */
    private float angleRotationRaw;
    /**
     * Frame counter. The sensor is sampled when it reaches 4, then it is set back to 0.
     */
    private int timerAngleDisplay = 0;
    /**
     * Added to every needle rotation and arc start so readings begin at the scale's zero: 270 in
     * tablet mode, otherwise 0.
     */
    private int angleBeginOffset = 0;
    /**
     * When true, rotation comes from angleYZ (or angleXZ in tablet mode) instead of angleYX. The
     * scale image is also not turned for tablet mode, and the center label stops following the
     * rotation.
     */
    public boolean isDeviceBack = false;
    /**
     * Number of fraction digits, 0, 1 or 2, for every displayed angle. Other values leave the
     * DecimalFormat unchanged. It is applied in create() and onResume().
     */
    public int decimalDigit = 0;
    public boolean isTabletMode = false;
    /**
     * Hides only the two needles; the center circle is drawn either way.
     */
    public boolean isNeedlesDisplayed = true;
    /**
     * "90", "180" or "360" turn on the bracketed complement readout and "0" turns it off. Any
     * other value keeps the readout on but leaves angleComplement unchanged.
     */
    public String stringAngleComplementSelection = "0";
    /**
     * With 0, angles above 180 are shown as 360 minus the angle, and arcs are drawn over the
     * shorter side.
     */
    public int measurementInterval = 0;      // 0 = angle180,  1 = angle360

    /**
     * checkAlertSound does nothing unless this is true.
     */
    public boolean isAlertEnabled;
    /**
     * Filtered bubble angles. They are held while currentState is STATE_LOCKED.
     */
    public float angleBubbleHorizontal, angleBubbleVertical;
    /**
     * Selects fonts/label/font_big_<colorText>.fnt. It is read only in create(), so it must be set
     * before create() runs.
     */
    public String colorText = "black";

    // Opengl related objects and variables
    private Viewport viewport;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private ShapeRenderer shapeRenderer;

    // Textures, sprites
    private TextureAtlas mTextureAtlas;
    private Sprite spriteLedScreen, spriteBackground;
    private Sprite spriteNeedle1, spriteNeedle2, spriteCircleCenter;
    private Sprite spriteAnglemeterBackground;
    private Sprite spriteAngleLines;
    private Sprite spriteLock;
    private Sprite spriteBubble;
    /**
     * Applied to the dial background and scale lines in every mode except bubble.
     */
    public Color colorAnglemeterBackground, colorAnglemeterIndicator;
    private Sound soundClick, soundAlert;
    // Screen helpers
    private float radiusArc;
    /**
     * positionCenterX/Y is the center of the measure frame and the pivot for arcs, needles, bubble
     * and label. spriteLedX/Y is the LED screen's lower-left corner, used to place its text.
     */
    private float spriteLedX, spriteLedY, positionCenterX, positionCenterY;
    /**
     * Virtual world size set in create(). Every position below is in these units, not pixels.
     */
    private float GAME_WORLD_WIDTH, GAME_WORLD_HEIGHT;

    // UI related objects and variables
    private InputMultiplexer inputMultiplexer;
    /**
     * Shares the viewport and sprite batch, and receives input through inputMultiplexer.
     */
    private Stage stageButtons;
    /**
     * Dial frame actor, 700×700. It stays null until create() runs, and
     * setAnglemeterStatusAndColors checks that.
     */
    private Image imageMeasureFrame;
    private BitmapFont fontLedDiff, fontLedSingle, font, fontAngleCenter;
    private Color colorChartSingle, colorChartRelative1, colorChartRelative2,
            colorChartDiff1, colorChartDiff2;
    private ImageButton buttonBubbleAngle, buttonHorizontalVertical;
    private ImageButton.ImageButtonStyle styleHorizontalVertical;

    private String stringAngle1, stringAngle2, stringAngleDiff, stringHorizontal, stringVertical;
    /**
     * Not added to the stage. render() draws it straight into the batch, and only in some modes
     * and states.
     */
    private RotatableActor labelAngleCenter;

    // Strings display related objects and variables
    private GlyphLayout glyphLayoutFontSingle, glyphLayoutFontSingleComplement;
    /**
     * The same instance is handed to labelAngleCenter, so changing its digits also changes the
     * label.
     */
    private DecimalFormat decimalFormat;

    //--------------------------------------------------------------------------------------------------------------//
    // Public methods

    /**
     * Constructor receives SensorControllerRotation instance, which measures device rotation.
     * It is used here to access the rotation angles.
     *
     * @param sensorController SensorControllerRotation instance.
     */
    public AngleMeterViewPro(Context context, SensorControllerRotation sensorController) {
        // Labels are read from Android resources here because only the constructor receives a
        // Context.
        this.sensorController = sensorController;
        stringAngle1 = context.getResources().getString(R.string.measurement_angle1);
        stringAngle2 = context.getResources().getString(R.string.measurement_angle2);
        stringAngleDiff = context.getResources().getString(R.string.measurement_difference);
        stringHorizontal = context.getResources().getString(R.string.measurement_horizontal);
        stringVertical = context.getResources().getString(R.string.measurement_vertical);

        // Default dial colors. They are public so they can be replaced, and they take effect on
        // the next setAnglemeterStatusAndColors call.
        colorAnglemeterBackground = new Color(1.0f, 1.0f, 1.0f, 1.0f);
        colorAnglemeterIndicator = new Color(0.16470588f, 0.14117647f, 0.14117647f, 1.0f);

        // The pattern allows up to two fraction digits. create() and onResume() then fix the count
        // from decimalDigit.
        decimalFormat = new DecimalFormat("##0.##");
    }

    @Override
    public void create() {

        // Textures, sprites
        mTextureAtlas = new TextureAtlas(Gdx.files.internal("graphics/angle_meter.atlas"));
        // Linear filtering on the atlas page keeps the rotated and scaled sprites smooth.
        mTextureAtlas.getTextures().first().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Fixed virtual resolution. The FillViewport scales it to the real screen.
        GAME_WORLD_WIDTH = 720;
        GAME_WORLD_HEIGHT = 1280;

        // This texture is created outside the atlas, so dispose() frees it separately through the
        // sprite.
        spriteBackground = new Sprite(new Texture("graphics/black.jpg"));
        spriteBackground.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // LEDs, fonts
        if (decimalDigit == 0) {
            // Minimum and maximum are set equal so the digit count is fixed; with decimalDigit 1,
            // for example, 30 shows as 30.0. onResume() repeats this block at the end of create().
            decimalFormat.setMaximumFractionDigits(0);
            decimalFormat.setMinimumFractionDigits(0);
        } else if (decimalDigit == 1) {
            decimalFormat.setMaximumFractionDigits(1);
            decimalFormat.setMinimumFractionDigits(1);
        } else if (decimalDigit == 2) {
            decimalFormat.setMaximumFractionDigits(2);
            decimalFormat.setMinimumFractionDigits(2);
        }
        fontLedDiff = new BitmapFont(Gdx.files.internal("fonts/font_led.fnt"));
        // This font's color is changed per mode in several draw methods and in
        // setAnglemeterStatusAndColors.
        fontLedDiff.getData().setScale(0.9f);
        fontLedSingle = new BitmapFont(Gdx.files.internal("fonts/font_led_big.fnt"));
        fontLedSingle.setColor(Color.FIREBRICK);
        font = new BitmapFont(Gdx.files.internal("fonts/font.fnt"));
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font.getData().setScale(0.5f);
        // Reused every frame to measure the value and complement strings, so the pair can be
        // centered together.
        glyphLayoutFontSingle = new GlyphLayout();
        glyphLayoutFontSingleComplement = new GlyphLayout();

        // Requires a font file for each colorText value used.
        fontAngleCenter = new BitmapFont(Gdx.files.internal("fonts/label/font_big_" + colorText + ".fnt"));
        fontAngleCenter.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Set viewport, camera and sprite batch
        setCameraViewportBatch();

        // Sounds
        soundClick = Gdx.audio.newSound(Gdx.files.internal("audio/sound_button_click.wav"));
        soundAlert = Gdx.audio.newSound(Gdx.files.internal("audio/beep.wav"));
        soundClick.setVolume(1, 0.1f);

        // Chart colors
        colorChartSingle = new Color(0.3f, 0.8f, 0.4f, 0.5f);
        colorChartRelative1 = new Color(0.85f, 0.85f, 0.14f, 0.5f);
        colorChartRelative2 = new Color(0.95f, 0.55f, 0.05f, 0.5f);
        colorChartDiff1 = new Color(0.9f, 0.38f, 0.61f, 0.7f);
        colorChartDiff2 = new Color(0.22f, 0.65f, 0.7f, 0.7f);

        // Images, drawings
        setImagesAndDrawings();

        // Buttons
        createImageButtons();
        // Must follow createImageButtons, because it attaches listeners to the buttons created
        // there.
        addListeners();
        // The stage is the only input processor. Dial taps and button taps both arrive through its
        // actors.
        inputMultiplexer = new InputMultiplexer(stageButtons);
        Gdx.input.setInputProcessor(inputMultiplexer);

        // Set angle meter status and colors
        onResume();
    }

    /**
     * Called when resuming activity
     */
    public void onResume() {

        // Angle digit selection  0,1,2,
        if (decimalDigit == 0) {
            decimalFormat.setMaximumFractionDigits(0);
            decimalFormat.setMinimumFractionDigits(0);
        } else if (decimalDigit == 1) {
            decimalFormat.setMaximumFractionDigits(1);
            decimalFormat.setMinimumFractionDigits(1);
        } else if (decimalDigit == 2) {
            decimalFormat.setMaximumFractionDigits(2);
            decimalFormat.setMinimumFractionDigits(2);
        }

        // In tablet mode the scale starts at 270 degrees. Needles and arcs add this offset.
        if (isTabletMode)
            angleBeginOffset = 270;
        else
            angleBeginOffset = 0;

        // Does nothing if it is called before create() has built the frame.
        setAnglemeterStatusAndColors();

        // labelAngleCenter is null until createImageButtons has run.
        if (labelAngleCenter != null) {
            // Gives the label the same base turn for the device type as the horizontal/vertical
            // button does: 180 in tablet mode, 90 otherwise.
            if (isTabletMode)
                labelAngleCenter.rotate(180);
            else
                labelAngleCenter.rotate(90);

            // Hands the shared formatter to the label again after its digit count may have changed
            // above.
            labelAngleCenter.setDecimalFormat(decimalFormat);
        }
    }

    /**
     * Set new orthographic camera, viewport, and create sprite batch
     */
    private void setCameraViewportBatch() {
        // Set orthographic camera, viewport and sprite batch
        camera = new OrthographicCamera(GAME_WORLD_WIDTH, GAME_WORLD_HEIGHT);
        // FillViewport keeps the aspect ratio and fills the screen, cropping whatever overflows.
        viewport = new FillViewport(GAME_WORLD_WIDTH, GAME_WORLD_HEIGHT, camera);
        viewport.apply();
        // Centering the camera puts the world origin at the lower-left, so (0,0) to (720,1280) is
        // visible.
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
        camera.update();

        batch = new SpriteBatch();
        // The stage later uses this same batch, so both draw in world coordinates.
        batch.setProjectionMatrix(camera.combined);
    }

    /**
     * Set images and drawings: shapeRenderer, imageMeasureFrame, spriteAnglemeterBackground
     */
    private void setImagesAndDrawings() {
        // Drawing shapes: Arcs, bubble, circle and lines
        shapeRenderer = new ShapeRenderer();
        // Uses the same projection as the batch so the arcs line up with the sprites.
        shapeRenderer.setProjectionMatrix(camera.combined);

        // Measure frame Atlas Image
        imageMeasureFrame = new Image(mTextureAtlas.findRegion("frame"));

        // Anglemeter background Sprite
        spriteAnglemeterBackground = new Sprite(mTextureAtlas.findRegion("background"));

        imageMeasureFrame.setSize(700, 700);
        // Centered horizontally and raised 90 above the vertical middle: x = 360 − 350 = 10 and y
        // = 640 − 350 + 90 = 380, so the dial center is (360, 730).
        imageMeasureFrame.setPosition(GAME_WORLD_WIDTH / 2 - imageMeasureFrame.getWidth() / 2,
                GAME_WORLD_HEIGHT / 2 - imageMeasureFrame.getHeight() / 2 + 90);

        // Anglemeter frame, needles, and other objects
        positionCenterX = imageMeasureFrame.getX() + imageMeasureFrame.getWidth() / 2;
        positionCenterY = imageMeasureFrame.getY() + imageMeasureFrame.getHeight() / 2;

        // Dial background and scale lines cover exactly the frame's bounds.
        spriteAnglemeterBackground.setSize(imageMeasureFrame.getWidth(), imageMeasureFrame.getHeight());
        spriteAnglemeterBackground.setPosition(imageMeasureFrame.getX(), imageMeasureFrame.getY());

        spriteAngleLines = new Sprite(mTextureAtlas.findRegion("indicator_anglemeter"));
        spriteAngleLines.setSize(imageMeasureFrame.getWidth(), imageMeasureFrame.getHeight());
        spriteAngleLines.setPosition(imageMeasureFrame.getX(), imageMeasureFrame.getY());

        spriteNeedle1 = new Sprite(mTextureAtlas.findRegion("needle"));
        // Centered on the dial. Rotation then turns the needle about the center of its own region,
        // which is the default origin of a Sprite.
        spriteNeedle1.setPosition(positionCenterX - spriteNeedle1.getWidth() / 2, positionCenterY - spriteNeedle1.getHeight() / 2);
        spriteNeedle1.setColor(0.16078431372549f, 0.4745098039215686f, 1.0f, 0.8f);       // Alpha less than 1 for distinguished look
        // −90 is the needle's zero. updateNeedles subtracts 90 from every needle angle for the
        // same reason.
        spriteNeedle1.setRotation(-90);     // Needle starts at the begin position

        // The second needle starts as a copy of the first, with the same region, color, position
        // and rotation.
        spriteNeedle2 = new Sprite(spriteNeedle1);

        spriteCircleCenter = new Sprite(mTextureAtlas.findRegion("circle_logo"));
        spriteCircleCenter.setSize(60, 60);
        spriteCircleCenter.setPosition(positionCenterX - spriteCircleCenter.getWidth() / 2, positionCenterY - spriteCircleCenter.getHeight() / 2);

        // Lock Sprite
        spriteLock = new Sprite(mTextureAtlas.findRegion("iconLock"));
        // The lock icon sits 50 from the left and 80 below the frame's top: y = 380 + 700 − 80 =
        // 1000.
        spriteLock.setPosition(50, imageMeasureFrame.getY() + imageMeasureFrame.getHeight() - 80);

        // Arc radius is 350 − 58 = 292 world units.
        radiusArc = imageMeasureFrame.getWidth() / 2 - 58;
        spriteBubble = new Sprite(mTextureAtlas.findRegion("bubble"));

        spriteLock.setSize(40, 40);

        spriteBubble.setSize(80, 80);
        // Rest corner of the 80×80 bubble: (320, 690), which centers it on (360, 730).
        spriteBubble.setPosition(positionCenterX - spriteBubble.getWidth() / 2, positionCenterY - spriteBubble.getHeight() / 2);

        // LED/LCD Sprite
        spriteLedScreen = new Sprite(mTextureAtlas.findRegion("display"));
        spriteLedScreen.setSize(660, 110);
        // The 660-wide LED is centered with x = 30, and sits 30 below the frame: y = 380 − 110 −
        // 30 = 240.
        spriteLedScreen.setPosition(GAME_WORLD_WIDTH / 2 - spriteLedScreen.getWidth() / 2,
                imageMeasureFrame.getY() - spriteLedScreen.getHeight() - 30);

        // Cached so the text drawing methods can offset from the LED corner.
        spriteLedX = spriteLedScreen.getX();
        spriteLedY = spriteLedScreen.getY();

    }

    /**
     * Create main button images, and tables.
     */
    private void createImageButtons() {
        // Built on the shared viewport and batch, so the buttons use the same world coordinates as
        // the sprites.
        stageButtons = new Stage(viewport, batch);

        // Uses the shared decimalFormat, so onResume's digit changes reach the label.
        labelAngleCenter = new RotatableActor(new Label.LabelStyle(fontAngleCenter, Color.WHITE), decimalFormat);
        labelAngleCenter.setPosition(positionCenterX, positionCenterY);

        // Buttons
        ImageButton.ImageButtonStyle styleBubbleAngle = new ImageButton.ImageButtonStyle();
        // Down and checked both show the bubble icon. setChecked(true) in bubble mode therefore
        // keeps that icon showing.
        styleBubbleAngle.up = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconAngle")));
        styleBubbleAngle.down = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconBubble")));
        styleBubbleAngle.checked = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconBubble")));

        styleHorizontalVertical = new ImageButton.ImageButtonStyle();
        styleHorizontalVertical.up = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconHorizontal")));
        styleHorizontalVertical.down = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconVertical")));
        styleHorizontalVertical.checked = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconVertical")));

        buttonBubbleAngle = new ImageButton(styleBubbleAngle);
        buttonHorizontalVertical = new ImageButton(styleHorizontalVertical);

        // Tables
        stageButtons.addActor(imageMeasureFrame);
        // The frame is added before the table, so the buttons draw over it. The table spans the
        // full 720 width and is 100 tall, starting at y = 370, 10 below the frame's bottom.
        Table table = new Table();
        table.setBounds(0, imageMeasureFrame.getY() - 10, GAME_WORLD_WIDTH, 100);
        table.left();
        // expandX splits the width into two cells. Each 80×80 button is pushed to its outer edge
        // with 40 padding.
        table.add(buttonBubbleAngle).expandX().left().padLeft(40).width(80).height(80);
        table.add(buttonHorizontalVertical).expandX().right().padRight(40).width(80).height(80);

        stageButtons.addActor(table);
    }

    /**
     * Sets angle meter status and colors
     */
    protected void setAnglemeterStatusAndColors() {
        // Returns before create() has run, because the sprites and atlas do not exist yet.
        if (imageMeasureFrame == null)
            return;

        // The scale image is turned −90 only for front use in tablet mode outside bubble mode.
        if (isTabletMode && modeMeasurement != MODE_BUBBLE && !isDeviceBack)
            spriteAngleLines.setRotation(-90);
        else
            spriteAngleLines.setRotation(0);

        // Bubble mode swaps in the bubble scale region and fixed colors. Every other mode restores
        // the angle scale and the public dial colors.
        if (modeMeasurement == MODE_BUBBLE) {
            spriteAnglemeterBackground.setColor(0.83137254901961f, 0.996078431372549f, 0.078431372549019f, 1.0f);
            spriteAngleLines.setRegion(mTextureAtlas.findRegion("indicator_bubble"));
            spriteAngleLines.setColor(0.0f, 0.0f, 0.0f, 0.85f);
            // Only bubble mode sets the color here; the other modes set fontLedDiff's color inside
            // their own draw methods.
            fontLedDiff.setColor(Color.FOREST);

            // Syncs the toggle's checked look with the mode, also when the mode changes through
            // reset() rather than a tap.
            if (buttonBubbleAngle != null)
                buttonBubbleAngle.setChecked(true);
            if (buttonHorizontalVertical != null)
                buttonHorizontalVertical.setVisible(false);
        } else {
            spriteAnglemeterBackground.setColor(colorAnglemeterBackground);
            spriteAngleLines.setRegion(mTextureAtlas.findRegion("indicator_anglemeter"));
            spriteAngleLines.setColor(colorAnglemeterIndicator);

            if (buttonBubbleAngle != null)
                buttonBubbleAngle.setChecked(false);
            if (buttonHorizontalVertical != null)
                buttonHorizontalVertical.setVisible(true);
        }
    }

    /**
     * Add listeners for the measure frame and the mode buttons.
     */
    private void addListeners() {

        // A tap toggles or advances the lock state only when it lands inside the circular dial.
        imageMeasureFrame.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                float dx, dy;
                double distance;
                // Distance between touch point and center.
                dx = imageMeasureFrame.getWidth() / 2 - x;
                dy = imageMeasureFrame.getWidth() / 2 - y;
                distance = Math.sqrt(dx * dx + dy * dy);
                if (distance < imageMeasureFrame.getWidth() / 2) {
                    soundClick.play(0.1f);
                    changeMeasureLockState();
                }

                // Returns true even for taps outside the circle, so the frame keeps the touch.
                return true;
            }
        });

        // touchDown must return true, or the stage never delivers the matching touchUp where the
        // mode actually changes.
        buttonBubbleAngle.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                soundClick.play(0.1f);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Leaving bubble mode returns to the mode used before it, or to single mode if the
                // previous mode was also bubble.
                if (modeMeasurement == MODE_BUBBLE) {
                    if (modeMeasurementPrev == MODE_BUBBLE) modeMeasurementPrev = MODE_ANGLE_SINGLE;
                    // reset records the current bubble mode as modeMeasurementPrev again.
                    reset(modeMeasurementPrev);
                } else {
                    reset(MODE_BUBBLE);
                }
            }
        });

        buttonHorizontalVertical.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                soundClick.play(0.1f);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Switches between the front reading (angleYX) and the back reading (angleYZ or
                // angleXZ), starting from the next sampled frame.
                isDeviceBack = !isDeviceBack;

                // Turns the center label by the same base amount onResume uses for the device
                // type.
                if (isTabletMode) labelAngleCenter.rotate(180);
                else labelAngleCenter.rotate(90);

                // Tablet mode ends with an offset of 270 on either side; phones use 0.
                if (isDeviceBack) {
                    angleBeginOffset = 0;
                }

                if (isTabletMode) angleBeginOffset = 270;

                // The scale image's rotation depends on isDeviceBack.
                setAnglemeterStatusAndColors();
            }
        });
    }

    /**
     * Changes measurement mode parameter.
     */
    public void changeMeasurementMode(final int modeMeasurement) {
        // The old mode is saved first. Calling this twice with the same mode therefore leaves
        // modeMeasurementPrev equal to it, which the bubble button handles.
        this.modeMeasurementPrev = this.modeMeasurement;
        this.modeMeasurement = modeMeasurement;
    }

    /**
     * Switches measure LOCKED status. Sets lock mode and values.
     */
    private void changeMeasureLockState() {
        // Arrange 3 measurement states ( currentState - purpose )
        // 0 - initial state 0  - dual - difference - relative measurement - initial measurement
        // 1 - second state 1 - dual - difference - relative measurement  - 2nd measurement
        // 2 - locked state 2 - dual - difference - relative measurement  - locked state
        // 101, 102
        if (modeMeasurement == MODE_ANGLE_DIFFERENCE || modeMeasurement == MODE_ANGLE_RELATIVE) {
            // The pre-increment cycles 0 → 1 → 2 → back to 0 (STATE1) on each tap.
            if (++currentState == 3) currentState = STATE1;
            // Clearing the second reading makes needle two and the arcs start fresh on the next
            // round.
            if (currentState == STATE1) angleRotation2 = 0.0f;
            // Runs when the first reading is fixed and the second starts tracking.
            if (currentState == STATE2) SpriteBubblePositioner.resetTimer();
        } else {
            // Single and bubble modes only toggle between tracking and locked.
            if (currentState == STATE1) {
                currentState = STATE_LOCKED;
            } else if (currentState == STATE_LOCKED) {
                currentState = STATE1;
            }
        }
    }

    /**
     * Draw method called on the Java Rendering thread
     */
    @Override
    public void render() {
        // Clears to a dark gray before anything is drawn.
        Gdx.gl.glClearColor(0.078431372549f, 0.078431372549f, 0.078431372549f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // batch is null before create() and after dispose(), so render() only clears the screen
        // then.
        if (batch == null)
            return;

        //---------------- Updates -------------------------------------//
        update();

        //---------------- Main sprites and fonts drawing -------------------//
        batch.disableBlending();
        // The full-screen background is opaque, so it is drawn with blending off.
        batch.begin();
        spriteBackground.draw(batch);
        batch.end();    // Stop back ground drawing

        // Draw buttons
        batch.enableBlending();
        // Stage.draw begins and ends the shared batch itself, so it must run outside a begin/end
        // pair. It draws the frame and both buttons.
        stageButtons.draw();

        // Draw some sprites and background
        batch.begin();
        // Layer order: dial background, then the bubble in bubble mode, then the scale lines on
        // top.
        spriteAnglemeterBackground.draw(batch);
        if (modeMeasurement == MODE_BUBBLE) spriteBubble.draw(batch);
        spriteAngleLines.draw(batch);
        // The batch must end before ShapeRenderer starts its own drawing. The arcs then overlay
        // the scale lines.
        batch.end();

        //--------------------- Shape Renderers drawing (chart shapes) --------------------//
        drawShapeRenderer();

        //--------------------- Some sprites, LEDs --------------------//
        batch.begin();
        // Needles and center circle are drawn over the arcs. Bubble mode has no needles.
        if (modeMeasurement != MODE_BUBBLE) drawNeedleSprites();
        // In difference mode the center label is hidden once locked, while the LED shows all three
        // values.
        if (modeMeasurement == MODE_ANGLE_SINGLE || modeMeasurement == MODE_ANGLE_RELATIVE
                || (modeMeasurement == MODE_ANGLE_DIFFERENCE && currentState != STATE_LOCKED)) {
            labelAngleCenter.draw(batch, 1.0f);
        }

        // LED screen drawings overlap circles
        spriteLedScreen.draw(batch);
        // The LED screen and its text come after the dial, so they overlap any arc that reaches
        // them.
        drawLEDFonts();

        // The lock icon is drawn in every mode while currentState is STATE_LOCKED.
        if (currentState == STATE_LOCKED) spriteLock.draw(batch);

        batch.end();
    }

    /**
     * Update method
     */
    private void update() {

        // Updates angles only on every fourth call; otherwise the held values are reused.
        updateAccelerometerValues();

        // Runs every frame in every mode, before the label and needles are updated.
        checkAlertSound();

        // Label and needles follow the latest angles every frame, even between sensor samples.
        if (modeMeasurement != MODE_BUBBLE) {
            updateLabelCenter();
            updateNeedles();
        } else if (modeMeasurement == MODE_BUBBLE) {
            // In bubble mode only the bubble sprite moves.
            setBubblePosition();
        }
    }

    /*
     * Reads the sensor angles every 4th frame and filters them for the current mode.
     */
    private void updateAccelerometerValues() {
        // Angle calculations
        timerAngleDisplay += 1;
        // Samples on every fourth render call and then resets the counter.
        if (timerAngleDisplay == 4) {
            if (modeMeasurement == MODE_BUBBLE) {
                // A locked bubble keeps its last angles.
                if (currentState != STATE_LOCKED) {
                    // The previous value, the calibrated reading and a factor of 0.6 go to
                    // SensorFilters.lowPass.
                    angleBubbleVertical = SensorFilters.lowPass(angleBubbleVertical, sensorController.angleYZ - ANGLE_CALIBRATION_BUBLE_VERTICAL, 0.6f);
                    angleBubbleHorizontal = SensorFilters.lowPass(angleBubbleHorizontal, sensorController.angleXZ - ANGLE_CALIBRATION_BUBBLE_HORIZONTAL, 0.6f);
                }
            } else {
                // Front use reads rotation in the YX plane; back use reads angleXZ in tablet mode
                // and angleYZ otherwise, then subtracts the YZ calibration.
                if (!isDeviceBack) angleRotationRaw = sensorController.angleYX - ANGLE_CALIBRATION_YX_PLANE;
                else {
                    if (isTabletMode) angleRotationRaw = sensorController.angleXZ;
                    else angleRotationRaw = sensorController.angleYZ;
                    angleRotationRaw -= ANGLE_CALIBRATION_YZ_PLANE;
                }

                // Shifts negative angles up a full turn: −30 becomes 330.
                if (angleRotationRaw < 0)
                    angleRotationRaw += 360.0f;           // Set proper angle degree rotation

                // Front use in tablet mode turns the reading half a turn: 100 becomes 280 and 270
                // becomes 90.
                if (!isDeviceBack && isTabletMode) {
                    angleRotationRaw = (angleRotationRaw + 180) % 360;
                }
                // No low pass filtering for big jumps. Over threshold assign directly.
                if (Math.abs(angleRotationRaw - angleRotation) > 180.0f)
                    angleRotation = angleRotationRaw;
                else
                    angleRotation = SensorFilters.lowPass(angleRotation, angleRotationRaw, 0.6f);
                // Keeps angleRotation non-negative. The jump check above makes a move across
                // 0/360, such as 359 to 1 (difference 358), take the raw value at once instead of
                // blending through the middle of the range.
                if (angleRotation < 0) angleRotation = -angleRotation;

                // Mode-specific angles are only derived for non-bubble modes, once per sample.
                setAnglemeterAngleMode();
            }
            // Restarts the four-frame count.
            timerAngleDisplay = 0;
        }
    }

    /**
     * Set display angles for the current measurement mode
     */
    private void setAnglemeterAngleMode() {
        // Bubble mode falls to default and sets no display angles.
        switch (modeMeasurement) {
            case MODE_ANGLE_SINGLE:
                setAngleSingle();
                break;
            case MODE_ANGLE_DIFFERENCE:
                setAngleDifference();
                break;
            case MODE_ANGLE_RELATIVE:
                setAngleRelative();
                break;
            default:
        }
    }

    /**
     * Set angleDisplay for Angle Single mode angle measurement
     */
    private void setAngleSingle() {
        // Only STATE1 tracks the sensor. When locked, angleDisplay and angleRotation1 keep their
        // last values.
        if (currentState == STATE1) {
            angleDisplay = angleRotation1 = angleRotation;
        }

        // In 0..180 mode a reading of 250 is shown as 110.
        if (measurementInterval == 0 && angleDisplay > 180)
            angleDisplay = 360.0f - angleDisplay;

        // Calculated after folding, so the complement refers to the shown value.
        if (!stringAngleComplementSelection.equals("0"))
            setAngleSingleComplement();
    }

    /**
     * Set angle to complement to "closest angle option". 60.0 + 30.0 = 90.0, 100.0 + 80.0 = 180
     */
    private void setAngleSingleComplement() {

        // With "90", 135 gives 135 % 90 = 45 and a complement of 45. With "360", 110 gives 250.
        switch (stringAngleComplementSelection) {
            case "90":
                angleComplement = 90.0f - (angleDisplay % 90.0f);    // i.e angle 60, modulus result 60 degrees, 90 - 60 complement 30 degrees
                break;
            case "180":
                angleComplement = 180.0f - (angleDisplay % 180.0f);  // i.e angle 100, modulus result 100 degrees, 180 - 100 complement is 80
                break;
            case "360":
                angleComplement = 360.0f - angleDisplay;
                break;
        }
    }

    /**
     * Set angleDisplay for Relative mode angle measurement
     */
    private void setAngleRelative() {
        // STATE1 tracks the live angle as the first reading.
        if (currentState == STATE1) {
            angleDisplay = angleRotation1 = angleRotation;
        } else if (currentState == STATE2) {
            // Calculate angle between initial angle and new angle. 2 posible. ABS differences over 180  360 degrees-angle
            angleRotation2 = angleRotation;       // Set angle2  - second state value
            // Example: first reading 350, second 20. The absolute difference is 330, which is over
            // 180, so 30 is shown.
            angleDisplay = Math.abs(angleRotation1 - angleRotation2);
            if (angleDisplay > 180) angleDisplay = 360.0f - angleDisplay;
        }

        // In STATE1 this folds the live reading, for example 300 shown as 60. In STATE2 the value
        // is already at most 180.
        if (measurementInterval == 0 && angleDisplay > 180)
            angleDisplay = 360.0f - angleDisplay;
    }

    /**
     * Set angle for Difference mode angle measurement
     */
    private void setAngleDifference() {
        if (currentState == STATE1) {
            // angleRotation1 keeps the unfolded angle for needles and arcs, while angleDiff1 holds
            // the shown value.
            angleDisplay = angleRotation1 = angleDiff1 = angleRotation;
            // In 0..180 mode the LED value is folded: 300 shows as 60.
            if (measurementInterval == 0 && angleDisplay > 180) {
                angleDisplay = 360.0f - angleDisplay;
                angleDiff1 = angleDisplay;
            }
        } else if (currentState == STATE2) {
            // The second reading follows the live angle until the next tap locks both.
            angleDisplay = angleRotation2 = angleDiff2 = angleRotation;
            if (measurementInterval == 0 && angleDisplay > 180) {
                angleDisplay = 360.0f - angleDisplay;
                angleDiff2 = angleDisplay;
            }

            // Compares the shown values. First 30 and second 300 (shown 60) give a difference of
            // 30.
            angleDiff = Math.abs(angleDiff1 - angleDiff2);
        }
    }

    /*
     * Set position of bubble sprite.
     */
    private void setBubblePosition() {
        // The base passed is the bubble's centered corner, (320, 690), as set in
        // setImagesAndDrawings.
        SpriteBubblePositioner.setBubbleSpritePosition(positionCenterX - spriteBubble.getWidth() / 2, positionCenterY - spriteBubble.getHeight() / 2,
                angleBubbleHorizontal, angleBubbleVertical, spriteBubble);
    }

    /*
     * Plays the alert sound when enabled.
     */
    private void checkAlertSound() {
        // Passes the mode, state and both readings, so the decision to sound rests with
        // SpriteBubblePositioner.
        if (isAlertEnabled)
            SpriteBubblePositioner.checkAlertSound(modeMeasurement, currentState, angleRotation1, angleRotation2, soundAlert);
    }

    /**
     * Update label angle center.
     * There are 3 states:  0 - initial measurement, 1 - current measurement, 2 - freezed measurement
     */
    private void updateLabelCenter() {
        // Set every frame, so a locked state keeps showing the frozen angleDisplay.
        labelAngleCenter.setText(angleDisplay);

        // The label turns with the device only for front use while unlocked; otherwise it keeps
        // its last rotation.
        if (!isDeviceBack && currentState != STATE_LOCKED) {
            // Adds back the YX calibration subtracted during sampling. In tablet mode it also adds
            // 180, the same half turn applied to the reading.
            if (isTabletMode) labelAngleCenter.rotate(angleRotation + 180 + ANGLE_CALIBRATION_YX_PLANE);
            else labelAngleCenter.rotate(angleRotation + ANGLE_CALIBRATION_YX_PLANE);

            // Advances the label's actions by the frame time.
            labelAngleCenter.act(Gdx.graphics.getDeltaTime());
        }
    }

    /**
     * Sets needle sprites rotation.
     */
    private void updateNeedles() {
        // Needle rotation is offset by -90 degrees from the angle begin position
        switch (modeMeasurement) {
            // Phone example: angleRotation1 45 gives rotation −45. In tablet mode, 45 + 270 − 90
            // gives 225. The second needle stays at the scale's zero.
            case MODE_ANGLE_SINGLE:
                spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset - 90);
                spriteNeedle2.setRotation(angleBeginOffset - 90);
                break;
            // Difference and relative modes move the needles in the same way. In STATE2 and when
            // locked, needle two shows angleRotation2.
            case MODE_ANGLE_DIFFERENCE:
                if (currentState == STATE1) {
                    spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset - 90);
                    spriteNeedle2.setRotation(angleBeginOffset - 90);    // Keep needle2 on starting position
                } else {
                    spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset - 90);
                    spriteNeedle2.setRotation(angleRotation2 + angleBeginOffset - 90);
                }
                break;
            // Same needle logic as difference mode.
            case MODE_ANGLE_RELATIVE:
                if (currentState == STATE1) {
                    spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset - 90);
                    spriteNeedle2.setRotation(angleBeginOffset - 90);    // Keep needle2 on starting position
                } else {
                    spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset - 90);
                    spriteNeedle2.setRotation(angleRotation2 + angleBeginOffset - 90);
                }
                break;
            default:
        }
    }

    /**
     * Draw needle sprites and the center circle.
     */
    private void drawNeedleSprites() {
        // Needle two is drawn first, so needle one stays on top where they overlap.
        if (isNeedlesDisplayed) {
            if (spriteNeedle2 != null)
                spriteNeedle2.draw(batch);
            if (spriteNeedle1 != null)
                spriteNeedle1.draw(batch);
        }

        // The center circle covers the needles' pivot and is drawn even when the needles are
        // hidden.
        if (spriteCircleCenter != null)
            spriteCircleCenter.draw(batch);
    }

    /**
     * Draw shape renderers.
     */
    private void drawShapeRenderer() {
        // Null after dispose().
        if (shapeRenderer == null) return;

        // Bubble mode draws no arc.
        switch (modeMeasurement) {
            case MODE_ANGLE_SINGLE:
                drawAngleSingleArc();
                break;
            case MODE_ANGLE_DIFFERENCE:
                drawAngleDifferenceArc();
                break;
            case MODE_ANGLE_RELATIVE:
                drawAngleRelativeArc();
                break;
            default:

        }
    }

    /**
     * Draw arc for angle single mode
     */
    private void drawAngleSingleArc() {
        // Blending is needed for the semi-transparent chart color and is switched off again when
        // the arc is done.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(colorChartSingle);

        if (measurementInterval == 0) {
            // arc takes a start angle and a sweep counter-clockwise. A reading of 250 in 0..180
            // mode shows 110, so the arc starts at 250 and sweeps 110 to reach the scale's zero:
            // the shorter side.
            if (angleRotation1 <= 180)
                shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation1);
            else
                shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleRotation1 + angleBeginOffset, angleDisplay);
        } else {
            // In 0..360 mode the arc always sweeps from zero through the full reading.
            shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation1);
        }

        shapeRenderer.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Draw arcs for angle relative mode
     */
    private void drawAngleRelativeArc() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        if (measurementInterval == 0) {
            // STATE1 draws like single mode, from the live first reading.
            if (currentState == STATE1) {
                shapeRenderer.setColor(colorChartRelative1);

                if (angleRotation1 <= 180)
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation1);
                else
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleRotation1 + angleBeginOffset, angleDisplay);
            } else {
                // This branch covers STATE2 and the locked state, so a locked arc shows the frozen
                // readings.
                shapeRenderer.setColor(colorChartRelative2);
//              the bigger angle is subtracted from the smaller one. The answer is the smaller angle. If it is higher than 180 deg. The answer is 360 - diference_angle
                if (Math.abs(angleRotation2 - angleRotation1) > 180) {
                    // When the raw gap is over 180, the arc starts at the larger reading and
                    // sweeps angleDisplay. For readings 350 and 20 it starts at 350 and sweeps 30,
                    // through 0 to 20.
                    if (angleRotation2 >= angleRotation1)
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, angleDisplay);
                    else
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, angleDisplay);
                } else {
                    // For smaller gaps the arc starts at the smaller reading: 30 and 100 sweep 70
                    // from 30.
                    if (angleRotation2 >= angleRotation1)
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, angleDisplay);
                    else
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, angleDisplay);
                }
            }
        } else {
            if (currentState == STATE1) {
                shapeRenderer.setColor(colorChartRelative1);
                // In 0..360 mode the first reading is drawn from zero.
                shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleDisplay);
            } else {
                shapeRenderer.setColor(colorChartRelative2);

                // Same choice of start as above, using angleDisplay as the sweep.
                if (Math.abs(angleRotation2 - angleRotation1) > 180) {
                    if (angleRotation2 >= angleRotation1)
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, angleDisplay);
                    else
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, angleDisplay);
                } else {
                    if (angleRotation2 >= angleRotation1)
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, angleDisplay);
                    else
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, angleDisplay);
                }
            }
        }

        shapeRenderer.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Draw arc for angle difference mode
     */
    private void drawAngleDifferenceArc() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        if (measurementInterval == 0) {
            if (currentState == STATE1) {
                shapeRenderer.setColor(colorChartDiff1);
                // Like single mode while the first reading tracks.
                if (angleRotation1 <= 180)
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation1);
                else
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleRotation1 + angleBeginOffset, angleDisplay);
            } else {
                shapeRenderer.setColor(colorChartDiff2);

                // The arc computes its own short gap from the unfolded readings, because angleDiff
                // compares folded values.
                if (Math.abs(angleRotation2 - angleRotation1) > 180) {
                    // Readings 10 and 200: the gap of 190 becomes 170, and the arc starts at 200
                    // so it ends at 10.
                    float angle = Math.abs(angleRotation1 - angleRotation2);
                    if (angle > 180) angle = 360f - angle;
                    if (angleRotation2 >= angleRotation1)
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, angle);
                    else
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, angle);
                } else {
                    // Gaps of 180 or less sweep the raw difference from the smaller reading.
                    if (angleRotation2 >= angleRotation1)
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, Math.abs(angleRotation1 - angleRotation2));
                    else
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, Math.abs(angleRotation1 - angleRotation2));
                }
            }
        } else {
            if (currentState == STATE1) {
                shapeRenderer.setColor(colorChartDiff1);
                // In STATE1 this uses the live angleRotation, which matches angleRotation1 after
                // each sample.
                shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation);
            } else {
                // Two arcs in two colors. Readings 40 and 100 give the first color over 0..40 and
                // the second over 40..100.
                if (angleRotation2 > angleRotation1) {
                    shapeRenderer.setColor(colorChartDiff1);
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation1);
                    shapeRenderer.setColor(colorChartDiff2);
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, angleRotation2 - angleRotation1);
                } else {
                    // Readings 100 and 40 give the first color over 40..100 and the second over
                    // 0..40.
                    shapeRenderer.setColor(colorChartDiff1);    // Change background color one semi-circle
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, angleRotation1 - angleRotation2);
                    shapeRenderer.setColor(colorChartDiff2);
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation2);
                }
            }
        }

        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Draw fonts on screen and LED display
     */
    private void drawLEDFonts() {
        // Single and relative modes share the default single readout.
        switch (modeMeasurement) {
            case MODE_ANGLE_DIFFERENCE:
                drawAngleDifferenceLEDFonts();
                break;
            case MODE_BUBBLE:
                drawBubbleLEDFonts();
                break;
            default:
                drawAngleSingleLEDFonts();
        }
    }

    /**
     * LED fonts in angle singe mode
     */
    private void drawAngleSingleLEDFonts() {
        // Font single
        if (fontLedSingle != null && fontLedDiff != null) {
            // Any exception in formatting or drawing is printed, and the rest of the frame still
            // draws.
            try {
                // With a complement selected, both strings are measured so the pair can be
                // centered together.
                if (!stringAngleComplementSelection.equals("0")) {
                    // Skips the readout for this frame if a layout is missing; render() still ends
                    // the batch.
                    if (glyphLayoutFontSingle == null || glyphLayoutFontSingleComplement == null) return;
                    glyphLayoutFontSingle.setText(fontLedSingle, "" + decimalFormat.format(angleDisplay));

                    // Sets the complement's color each time, because other modes change this
                    // shared font's color.
                    if (fontLedDiff != null) fontLedDiff.setColor(Color.FOREST);
                    glyphLayoutFontSingleComplement.setText(fontLedDiff, "(" + decimalFormat.format(angleComplement) + ")");
                    // Starts at the LED center minus half of the combined width. With widths of
                    // 200 and 100, that is 360 − 150 = 210, and the complement starts at 410.
                    float initialPos = spriteLedX + spriteLedScreen.getWidth() / 2
                            - (glyphLayoutFontSingle.width / 2 + glyphLayoutFontSingleComplement.width / 2);

                    fontLedSingle.draw(batch, glyphLayoutFontSingle, initialPos, spriteLedY + 85);
                    // The complement's baseline is 25 lower than the main value's.
                    fontLedDiff.draw(batch, glyphLayoutFontSingleComplement, initialPos + glyphLayoutFontSingle.width, spriteLedY + 60);
                } else {
                    // Without a complement, the value is centered across the full world width.
                    fontLedSingle.draw(batch, "" + decimalFormat.format(angleDisplay), 0, spriteLedY + 85, GAME_WORLD_WIDTH, Align.center, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * LED fonts in angle difference mode
     */
    private void drawAngleDifferenceLEDFonts() {
        // Font difference
        if (font != null && fontLedDiff != null) {
            // Three captions at fixed offsets from the LED's left edge.
            font.draw(batch, stringAngle1, spriteLedX + 80, spriteLedY + 92);
            font.draw(batch, stringAngle2, spriteLedX + 275, spriteLedY + 92);
            font.draw(batch, stringAngleDiff, spriteLedX + 470, spriteLedY + 92);

            // Until the second reading starts, the second and difference slots show dashes.
            if (currentState == STATE1) {
                fontLedDiff.setColor(colorChartDiff1);
                fontLedDiff.draw(batch, "" + decimalFormat.format(angleDiff1), spriteLedX + 60, spriteLedY + 65);
                fontLedDiff.setColor(Color.BLACK);
                fontLedDiff.draw(batch, "-", spriteLedX + 310, spriteLedY + 65);
                fontLedDiff.draw(batch, "-", spriteLedX + 510, spriteLedY + 65);
            } else {
                // Covers STATE2 and the locked state; once locked, all three values stay frozen.
                fontLedDiff.setColor(colorChartDiff1);
                fontLedDiff.draw(batch, "" + decimalFormat.format(angleDiff1), spriteLedX + 60, spriteLedY + 65);

                fontLedDiff.setColor(colorChartDiff2);
                fontLedDiff.draw(batch, "" + decimalFormat.format(angleDiff2), spriteLedX + 255, spriteLedY + 65);

                fontLedDiff.setColor(Color.LIGHT_GRAY);
                fontLedDiff.draw(batch, "" + decimalFormat.format(angleDiff), spriteLedX + 460, spriteLedY + 65);
            }
        }
    }

    /**
     * Draw LED fonts in bubble mode
     */
    private void drawBubbleLEDFonts() {
        if (font != null && fontLedDiff != null) {
            // These positions are world coordinates, not offsets from spriteLedX.
            font.draw(batch, stringHorizontal, 140, spriteLedY + 92);
            font.draw(batch, stringVertical, 420, spriteLedY + 92);

            // The color here is the one set for bubble mode in setAnglemeterStatusAndColors.
            fontLedDiff.draw(batch, "" + decimalFormat.format(angleBubbleHorizontal), 130, spriteLedY + 65);
            fontLedDiff.draw(batch, "" + decimalFormat.format(angleBubbleVertical), 410, spriteLedY + 65);
        }
    }

    /**
     * Reset angle values, current state, and angels settings
     */
    public void reset(final int modeMeasurement) {
        // Also saves the outgoing mode as modeMeasurementPrev.
        changeMeasurementMode(modeMeasurement);
        currentState = STATE1;

        // Switching into bubble mode keeps the last angle readings.
        if (this.modeMeasurement != MODE_BUBBLE) {
            // Clears the readings so needles and arcs start from zero in the new mode.
            angleDisplay = angleRotation1 = angleRotation2 = angleDiff = 0.0f;
            SpriteBubblePositioner.resetTimer();
        }

        // Updates the scale image, colors and button states for the new mode.
        setAnglemeterStatusAndColors();
    }

    /**
     * Configure the game screen when the screen size is initially set or
     * later changed. Is called immediately after the create() method and
     * handles resizing of camera and SpriteBatch when phone changes
     * orientation.
     */
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Rescales the world to the new screen size. The camera stays where setCameraViewportBatch
        // put it.
        viewport.update(width, height);
    }

    /**
     * Dispose all touched objects
     */
    @Override
    public void dispose() {
        super.dispose();
        // batch is set to null below, so a second call returns here without disposing anything
        // again.
        if (batch == null) return;
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
        if (shapeRenderer != null) {
            shapeRenderer.dispose();
            shapeRenderer = null;
        }
        // Disposing the atlas frees its textures, including the regions used by every atlas sprite
        // and button.
        if (mTextureAtlas != null) mTextureAtlas.dispose();
        if (spriteBackground != null && spriteBackground.getTexture() != null) {
            // The background texture was created outside the atlas and must be freed on its own.
            spriteBackground.getTexture().dispose();
        }
        if (fontLedDiff != null) fontLedDiff.dispose();
        if (fontLedSingle != null) fontLedSingle.dispose();
        if (font != null) font.dispose();
        if (fontAngleCenter != null) fontAngleCenter.dispose();
        // The stage was given an external batch, so disposing it leaves the batch to the code
        // above.
        if (stageButtons != null) stageButtons.dispose();
        // Both sounds are disposed only when both exist.
        if (soundClick != null && soundAlert != null) {
            soundClick.dispose();
            soundAlert.dispose();
        }
    }

}
