/*
 * Draws an angle meter and a spirit level with libGDX, driven by rotation angles read from a
 * SensorControllerRotation. Each frame, render calls update, which on every fourth frame samples
 * the controller, subtracts the static calibration offsets and smooths the result. It then derives
 * single, relative or difference readings, or bubble tilt. Render draws the background, the button
 * stage, the dial, the filled arcs, the needles, the centre label and the LED readouts. Touching
 * the frame steps currentState, the left button swaps between bubble mode and the previous angle
 * mode through reset, and the right button flips front and back measurement. Settings fields take
 * effect only after onResume runs.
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
 * Follows the libGDX lifecycle: the constructor reads Android string resources and builds no GL
 * objects, create builds every texture, font, sound and stage, render runs per frame, and dispose
 * frees the GL objects. Public fields are settings written from outside; onResume reapplies them.
 */
public class AngleMeterView extends ApplicationAdapter {
    /**
     * The mode constants are compared against modeMeasurement and modeMeasurementPrev. Bubble mode
     * skips needles and arcs and shows the tilt readout instead.
     */
    public static final int MODE_ANGLE_SINGLE = 100;
    public static final int MODE_ANGLE_DIFFERENCE = 101;
    public static final int MODE_ANGLE_RELATIVE = 102;
    public static final int MODE_BUBBLE = 103;

    /**
     * In relative and difference mode, taps on the frame cycle STATE1, then STATE2, then
     * STATE_LOCKED, then back to STATE1. In single and bubble mode they only toggle between STATE1
     * and STATE_LOCKED. STATE_LOCKED freezes the readings.
     */
    public static final int STATE1 = 0;
    public static final int STATE2 = 1;
    public static final int STATE_LOCKED = 2;

    private ShapeRenderer shapeRenderer;

    private String stringAngle1;
    private String stringAngle2;
    private String stringAngleDiff;
    private String stringHorizontal;
    private String stringVertical;

    private TextureAtlas mTextureAtlas;

    private DecimalFormat decimalFormat;

    /**
     * Both values are set in create to 720 by 1280 world units, and every position and size below
     * is expressed in these units.
     */
    private float GAME_WORLD_WIDTH;
    private float GAME_WORLD_HEIGHT;

    private OrthographicCamera camera;
    private Viewport viewport;

    private SpriteBatch batch;

    private BitmapFont fontAngleCenter;
    private String fontAngleCenterColor; // colorText of the loaded centre font
    private BitmapFont fontLedSingle;
    private BitmapFont fontLedLabel;
    private BitmapFont fontLedDiff;

    private Image imageMeasureFrame;
    private Sprite spriteBackground;
    private Sprite spriteLedScreen;
    private Sprite spriteCircleCenter;
    private Sprite spriteNeedle1;
    private Sprite spriteNeedle2;
    private Sprite spriteAnglemeterBackground;
    private Sprite spriteAngleLines;
    private Sprite spriteBubble;//Water level bubble sprite

    private Sprite spriteLock;
    private RotatableActor labelAngleCenter;

    private Color colorChartSingle;
    private Color colorChartRelative1;
    private Color colorChartRelative2;
    private Color colorChartDiff1;
    private Color colorChartDiff2;

    public Color colorAnglemeterBackground;
    public Color colorAnglemeterIndicator;

    private Sound soundClick;
    private Sound soundAlert;

    private InputMultiplexer inputMultiplexer;

    /**
     * The centre of the 630-unit frame, computed in setImagesAndDrawings. Arcs, needles, the
     * centre circle, the label and the bubble all pivot on it.
     */
    private float positionCenterX;
    private float positionCenterY;

    private float spriteLedX;//lower left corner
    private float spriteLedY;//lower left corner

    /* Radius for arc of angle */
    private float radiusArc;

    private Stage stageButtons;
    private ImageButton buttonBubbleAngle;
    private ImageButton buttonHorizontalVertical;

    /**
     * Remembered so that the bubble button can return to whichever angle mode was active before
     * bubble mode.
     */
    public int modeMeasurement = MODE_ANGLE_SINGLE;
    public int modeMeasurementPrev = MODE_ANGLE_SINGLE;

    public int currentState = STATE1;

    /**
     * Only recomputed when stringAngleComplementSelection is not "0"; otherwise it keeps its last
     * value.
     */
    private float angleComplement = 0;

    private SensorControllerRotation sensorController;

    public float angleBubbleHorizontal;
    public float angleBubbleVertical;

    public float angleDisplay; //angle displayed for any measurement mode
    public float angleRotation;//rotation degree direction
    private float angleRotationRaw;//rotation degree direction
    public float angleRotation1;//angle registered in state 1
    public float angleRotation2;// same state 2
    public float angleDiff1;//angle 1 in angle DIFFERENCE mode
    public float angleDiff2;//angle 2 in angle DIFFERENCE mode
    public float angleDiff;//difference between two angle values

    /**
     * Frame counter. Sensor sampling happens only when it reaches 4, after which it restarts at 0.
     */
    private int timerAngleDisplay = 0;
    /**
     * Holds 270 in tablet mode and 0 otherwise. It is added to every arc start and every needle
     * rotation, so the zero of the scale turns with it.
     */
    private int angleBeginOffset = 0;//angle offset for displayed angle
    public boolean isDeviceBack = false;
    public boolean isAlertEnabled;

    /**
     * Holds 0, 1 or 2. Any other value is stored, but the DecimalFormat keeps its previous
     * fraction settings.
     */
    public int mDegimalDigit = 0;

    public boolean isTabletMode = false;
    public boolean isNeedlesDisplayed = true;
    /**
     * Selects the complement shown beside the single reading: "90", "180" or "360". "0" turns it
     * off, and other strings leave angleComplement unchanged.
     */
    public String stringAngleComplementSelection = "0";
    /**
     * When 0, readings above 180 are folded to 360 minus the reading, so the display stays within
     * 0 to 180. Any other value keeps the full 0 to 360 range.
     */
    public int measurementInterval = 0;
    /**
     * Names the centre font file fonts/label/font_big_<colorText>.fnt. onResume reloads the font
     * when this value differs from fontAngleCenterColor.
     */
    public String colorText = "black";

    //Calibration reference angle values
    public static float ANGLE_CALIBRATION_YZ_PLANE;
    /**
     * These offsets are static, so all instances share them. Each one is subtracted from the
     * matching controller angle in updateAccelerometerValues, and the YX value is added back when
     * rotating the centre label.
     */
    public static float ANGLE_CALIBRATION_BUBLE_VERTICAL;
    public static float ANGLE_CALIBRATION_BUBBLE_HORIZONTAL;
    public static float ANGLE_CALIBRATION_YX_PLANE;

    private ImageButton.ImageButtonStyle styleHorizontalVertical;

    /**
     * Needs an Android Context only to read the localised labels. GL resources cannot be made yet
     * and wait for create.
     */
    public AngleMeterView(Context context, SensorControllerRotation sensorController) {
        this.sensorController = sensorController;

        stringAngle1 = context.getResources().getString(R.string.measurement_angle1);
        stringAngle2 = context.getResources().getString(R.string.measurement_angle2);
        stringAngleDiff = context.getResources().getString(R.string.measurement_difference);
        stringHorizontal = context.getResources().getString(R.string.measurement_horizontal);
        stringVertical = context.getResources().getString(R.string.measurement_vertical);

        colorAnglemeterBackground = new Color(1f, 1f, 1f, 1f);
        colorAnglemeterIndicator = new Color(0.1647058823f, 0.14117647058f, 0.14117647058f, 1f);

        // The pattern is overridden by setDecimalPlace. The same instance is handed to
        // labelAngleCenter, so changing the fraction digits affects both the LED readout and the
        // label.
        decimalFormat = new DecimalFormat("##0.##");
    }

    /**
     * Order matters here. The atlas and fonts must exist before the sprites and label, and the
     * camera, viewport and batch must exist before the ShapeRenderer projection and the Stage. The
     * buttons must exist before addListeners. onResume runs last, now that the frame and label are
     * no longer null.
     */
    @Override
    public void create() {
        mTextureAtlas = new TextureAtlas(Gdx.files.internal("graphics/angle_meter.atlas"));
        // Linear filtering is applied only to the atlas's first texture page.
        mTextureAtlas.getTextures().first().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);

        GAME_WORLD_WIDTH = 720f;
        GAME_WORLD_HEIGHT = 1280f;

        spriteBackground = new Sprite(new Texture("graphics/black.jpg"));
        spriteBackground.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);

        // Reapplied because mDegimalDigit may have been set from outside before create ran.
        setDecimalPlace(mDegimalDigit);

        fontLedDiff = new BitmapFont(Gdx.files.internal("fonts/font_led.fnt"));
        fontLedDiff.getData().setScale(0.82f);

        fontLedSingle = new BitmapFont(Gdx.files.internal("fonts/font_led_big.fnt"));
        fontLedSingle.setColor(Color.FIREBRICK);
        fontLedSingle.getData().setScale(0.9f);

        fontLedLabel = new BitmapFont(Gdx.files.internal("fonts/font.fnt"));
        fontLedLabel.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        fontLedLabel.getData().setScale(0.4f);

        glyphLayoutFontSingle = new GlyphLayout();
        glyphLayoutFontSingleComplement = new GlyphLayout();

        fontAngleCenter = new BitmapFont(Gdx.files.internal("fonts/label/font_big_"+colorText+".fnt"));
        fontAngleCenter.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        // Recording the loaded colour lets onResume reload the font only when colorText actually
        // changes.
        fontAngleCenterColor = colorText;

        setCameraViewportBatch();

        soundClick = Gdx.audio.newSound(Gdx.files.internal("audio/sound_button_click.wav"));
        soundAlert = Gdx.audio.newSound(Gdx.files.internal("audio/beep.wav"));
        soundClick.setVolume(1,0.1f);

        colorChartSingle = new Color(0.30f,0.8f,0.4f,0.5f);
        colorChartRelative1 = new Color(0.85f,0.85f,0.14f,0.5f);
        colorChartRelative2 = new Color(0.95f,0.55f,0.05f,0.5f);
        colorChartDiff1 = new Color(0.9f,0.38f,0.61f,0.7f);
        colorChartDiff2 = new Color(0.22f,0.65f,0.7f,0.7f);

        setImagesAndDrawings();

        createImageButtons();
        addListeners();

        // Only the stage receives input, so the frame and both buttons get touches through their
        // stage listeners.
        inputMultiplexer = new InputMultiplexer(stageButtons);
        Gdx.input.setInputProcessor(inputMultiplexer);

        onResume();
    }

    /**
     * Sets the number of decimal places used for displayed angles
     * @param decimalPlaces number of decimal places (0, 1 or 2)
     */
    public void setDecimalPlace(int decimalPlaces) {
        // Setting both the minimum and the maximum keeps trailing zeros. With 2 places, 12.5
        // formats as "12.50"; with 0 places, 12.5 rounds to "12" under DecimalFormat's default
        // half-even rounding.
        mDegimalDigit = decimalPlaces;

        switch (mDegimalDigit) {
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
    }

    /**
     * Toggles tablet mode and reapplies the view settings
     */
    public void toggleTabletMode() {
        // onResume recomputes angleBeginOffset, the scale rotation and the label's base rotation
        // from the new flag.
        isTabletMode = !isTabletMode;
        onResume();
    }

    /**
     * Reapplies settings that may have been changed while paused: decimal places, needle start
     * offset (270 for tablet, 0 otherwise), colours, the centre font's text colour and label
     * orientation. Calls made before create() skip the UI parts because the frame and label are
     * still null.
     */
    public void onResume() {
        setDecimalPlace(mDegimalDigit);

        if (isTabletMode) {
            // A 270-degree start offset turns the zero of the arcs and needles for the tablet
            // layout.
            angleBeginOffset = 270;
        }
        else {
            angleBeginOffset = 0;
        }

        setAnglemeterStatusAndColors();

        // Sets the label's base rotation. While the state is not locked, updateLabelCenter
        // replaces it every frame anyway.
        if (labelAngleCenter != null) {
            if (isTabletMode) {
                labelAngleCenter.rotate(180);
            }
            else {
                labelAngleCenter.rotate(90);
            }
            labelAngleCenter.setDecimalFormat(decimalFormat);

            // A text colour changed on the settings screen loads its font on the libGDX thread.
            if (!colorText.equals(fontAngleCenterColor)) {
                // The field is updated before posting, so a second onResume before the runnable
                // runs sees no change and does not post again. Disposing and creating the font
                // inside postRunnable keeps both steps on the libGDX render thread.
                fontAngleCenterColor = colorText;
                Gdx.app.postRunnable(() -> {
                    fontAngleCenter.dispose();
                    fontAngleCenter = new BitmapFont(Gdx.files.internal("fonts/label/font_big_"+fontAngleCenterColor+".fnt"));
                    fontAngleCenter.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
                    labelAngleCenter.setLabelStyleFont(fontAngleCenter);
                });
            }
        }
    }

    /**
     * Centring the camera at (360, 640) puts the world origin at the bottom-left corner.
     * FillViewport scales the world to fill the screen and may crop an edge. The batch gets its
     * projection once here; the stage later shares the same viewport and batch.
     */
    private void setCameraViewportBatch() {
        camera = new OrthographicCamera(GAME_WORLD_WIDTH, GAME_WORLD_HEIGHT);
        viewport = new FillViewport(GAME_WORLD_WIDTH,GAME_WORLD_HEIGHT, camera);
        viewport.apply();
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
    }

    /**
     * Worked layout: the frame is 630 square at x = 360 - 315 = 45 and y = 640 - 315 + 60 = 385,
     * so the centre is (360, 700). The dial background and scale lines use the same bounds.
     * radiusArc is 315 - 54 = 261.
     */
    private void setImagesAndDrawings() {
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setProjectionMatrix(camera.combined);

        imageMeasureFrame = new Image(mTextureAtlas.findRegion("frame"));
        spriteAnglemeterBackground = new Sprite(mTextureAtlas.findRegion("background"));

        //Anglemeter main frame

        imageMeasureFrame.setSize(630f, 630f);

        float frameWidth = imageMeasureFrame.getWidth();
        float frameHeight = frameWidth;//same

        imageMeasureFrame.setPosition((GAME_WORLD_WIDTH/2f) - (frameWidth/2f), GAME_WORLD_HEIGHT/2f - frameHeight/2f+60f);
        positionCenterX = imageMeasureFrame.getX()+frameWidth/2f;
        positionCenterY = imageMeasureFrame.getY()+frameWidth/2f;

        // Anglemeter background
        spriteAnglemeterBackground.setSize(frameWidth, frameHeight);
        spriteAnglemeterBackground.setPosition(imageMeasureFrame.getX(), imageMeasureFrame.getY());

        spriteAngleLines = new Sprite(mTextureAtlas.findRegion("indicator_anglemeter"));
        spriteAngleLines.setSize(frameWidth, frameHeight);
        spriteAngleLines.setPosition(imageMeasureFrame.getX(), imageMeasureFrame.getY());

        radiusArc = frameWidth / 2f - 54f;

        //for two angle needles
        spriteNeedle1 = new Sprite(mTextureAtlas.findRegion("needle"));
        // Placing the needle's centre on the dial centre makes the sprite's default centre origin
        // the pivot, so setRotation swings it around the dial. The second needle is copied after
        // the colour and start rotation are set, so it inherits both.
        spriteNeedle1.setPosition(positionCenterX - spriteNeedle1.getWidth()/2f,positionCenterY-spriteNeedle1.getHeight()/2f);
        spriteNeedle1.setColor(0.16078431372f,0.4745098039f, 1f, 0.8f);
        spriteNeedle1.setRotation(-90f);//set begin rotation
        spriteNeedle2 = new Sprite(spriteNeedle1);

        spriteCircleCenter = new Sprite(mTextureAtlas.findRegion("circle_logo"));
        spriteCircleCenter.setSize(60f, 60f);
        spriteCircleCenter.setPosition(positionCenterX - spriteCircleCenter.getWidth()/2f,positionCenterY-spriteCircleCenter.getHeight()/2f);

        //Bubble and lock icon
        spriteBubble = new Sprite(mTextureAtlas.findRegion("bubble"));
        spriteLock = new Sprite(mTextureAtlas.findRegion("iconLock"));
        spriteLock.setPosition(50, imageMeasureFrame.getY() + frameWidth - 80);
        spriteLock.setSize(40f, 40f);
        // The size is set before the position because the centring uses the new 72-unit width,
        // giving a resting corner of (324, 664).
        spriteBubble.setSize(72f, 72f);
        spriteBubble.setPosition(positionCenterX - spriteBubble.getWidth()/2f, positionCenterY - spriteBubble.getHeight()/2f);

        //LED display sprite background
        spriteLedScreen = new Sprite(mTextureAtlas.findRegion("display"));
        spriteLedScreen.setSize(660f, 100f);
        // The LED panel is 660 by 100 and centred horizontally, giving x = 30. It sits 30 units
        // below the frame: y = 385 - 100 - 30 = 255. Its corner is cached for the text offsets.
        spriteLedScreen.setPosition((GAME_WORLD_WIDTH/2f - spriteLedScreen.getWidth() / 2f), imageMeasureFrame.getY() - spriteLedScreen.getHeight() - 30f);
        spriteLedX = spriteLedScreen.getX();
        spriteLedY = spriteLedScreen.getY();
    }

    /**
     * The stage shares the viewport and the batch, so stage.draw runs its own begin and end on the
     * same batch. The label is not added to the stage and is drawn by hand in render. The frame is
     * added so that it draws first and receives touches.
     */
    private void createImageButtons() {
        stageButtons = new Stage(viewport, batch);

        //Angle font size and angle label
        labelAngleCenter = new RotatableActor(new Label.LabelStyle(fontAngleCenter, Color.WHITE), decimalFormat);
        labelAngleCenter.setPosition(positionCenterX, positionCenterY);

        ImageButton.ImageButtonStyle styleBubbleAngle = new ImageButton.ImageButtonStyle();
        styleBubbleAngle.up = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconAngle")));
        styleBubbleAngle.down = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconBubble")));
        styleBubbleAngle.checked = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconBubble")));

        styleHorizontalVertical = new ImageButton.ImageButtonStyle();
        styleHorizontalVertical.up = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconHorizontal")));
        styleHorizontalVertical.down = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconVertical")));
        styleHorizontalVertical.checked = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconVertical")));

        buttonBubbleAngle = new ImageButton(styleBubbleAngle);
        buttonHorizontalVertical = new ImageButton(styleHorizontalVertical);

        stageButtons.addActor(imageMeasureFrame);

        Table table = new Table();
        // A 100-unit-high row starting 10 units below the frame's bottom, with an 80-unit button
        // pinned to each side and 40 units of padding.
        table.setBounds(0, imageMeasureFrame.getY() - 10f, GAME_WORLD_WIDTH, 100f);
        table.left();
        table.add(buttonBubbleAngle).expandX().left().padLeft(40f).width(80f).height(80f);
        table.add(buttonHorizontalVertical).expandX().right().padRight(40f).width(80f).height(80f);

        stageButtons.addActor(table);
    }

    /**
     * Returns early before create, because the frame and sprites are still null. The scale lines
     * are turned -90 only in tablet mode, angle modes, front side; every other case resets them to
     * 0.
     */
    protected void setAnglemeterStatusAndColors() {
        if (imageMeasureFrame == null) return;

        if (isTabletMode && modeMeasurement != MODE_BUBBLE) {
            if (!isDeviceBack) spriteAngleLines.setRotation(-90f);
            else spriteAngleLines.setRotation(0f);
        }
        else {
            spriteAngleLines.setRotation(0f);
        }

        if (modeMeasurement == MODE_BUBBLE) {
            //Anglemeter Background changes to GREEN for bubble
            spriteAnglemeterBackground.setColor(0.831372549f,0.996078431f,0.078431373f,1f);

            //Indicator lines
            spriteAngleLines.setRegion(mTextureAtlas.findRegion("indicator_bubble"));
            // The bubble graphic swaps in both the region and a fixed dark tint. Angle modes
            // restore the indicator region and the configurable colours in the else branch.
            spriteAngleLines.setColor(0f,0f,0f,0.85f);

            fontLedDiff.setColor(Color.FOREST);

            if (buttonBubbleAngle != null) {
                buttonBubbleAngle.setChecked(true);
            }
            if (buttonHorizontalVertical != null) {
                buttonHorizontalVertical.setVisible(false);
            }
        }
        else {
            spriteAnglemeterBackground.setColor(colorAnglemeterBackground);

            spriteAngleLines.setRegion(mTextureAtlas.findRegion("indicator_anglemeter"));
            spriteAngleLines.setColor(colorAnglemeterIndicator);

            if (buttonBubbleAngle != null) {
                buttonBubbleAngle.setChecked(false);
            }
            if (buttonHorizontalVertical != null) {
                buttonHorizontalVertical.setVisible(true);
            }
        }
    }

    private void addListeners() {
        imageMeasureFrame.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // x and y are local to the frame. Since the frame is square, half its width serves
                // as the centre on both axes. A touch at (315, 10) is 305 from the centre, which
                // is inside the 315 radius and steps the state. A corner touch at (0, 0) is about
                // 445 away and is ignored.
                float disX = (imageMeasureFrame.getWidth() / 2f - x);
                float disY = (imageMeasureFrame.getWidth() / 2f - y);
                double dis = Math.sqrt((disX * disX + disY * disY));

                // Touch inside the circular frame toggles the measurement state
                if (dis < imageMeasureFrame.getWidth()/2f) {
                    soundClick.play(0.1f);
                    changeMeasureLockState();
                }
                
                // Returning true claims the touch even outside the circle.
                return true;
            }
        });

        buttonBubbleAngle.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                soundClick.play(0.1f);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // From relative mode, a tap calls reset(BUBBLE), which sets prev to RELATIVE. The
                // next tap calls reset(RELATIVE). If prev is also bubble, the button falls back to
                // single mode.
                if (modeMeasurement == MODE_BUBBLE) {
                    if (modeMeasurementPrev == MODE_BUBBLE) {
                        modeMeasurementPrev = MODE_ANGLE_SINGLE;
                    }
                    reset(modeMeasurementPrev);
                }
                else {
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
                // Switching sides changes which controller angle is sampled and hides or shows the
                // needles.
                isDeviceBack = !isDeviceBack;

                if(isTabletMode) {
                    labelAngleCenter.rotate(180f);
                }
                else {
                    labelAngleCenter.rotate(90f);
                }

                // Reset begin offset
                if (isDeviceBack) {
                    angleBeginOffset = 0;
                }

                // Tablet render offset
                if (isTabletMode) angleBeginOffset = 270;

                // The scale lines' rotation depends on the device side.
                setAnglemeterStatusAndColors();
            }
        });
    }

    /**
     * Only records the modes. It does not reset readings or colours; reset calls it and then does
     * both.
     */
    public void changeMeasurementMode(int _mode) {
        modeMeasurementPrev = modeMeasurement;
        modeMeasurement = _mode;
    }

    private void changeMeasureLockState() {
        //Angle
        if (modeMeasurement == MODE_ANGLE_DIFFERENCE || modeMeasurement == MODE_ANGLE_RELATIVE) {
            // Example cycle: 0 to 1 to 2, and 3 wraps to STATE1. Returning to STATE1 clears the
            // second reading. Entering STATE2 restarts SpriteBubblePositioner's timer.
            currentState++;
            if (currentState == 3) currentState = STATE1;
            if (currentState == STATE1) angleRotation2 = 0;
            if (currentState == STATE2) SpriteBubblePositioner.resetTimer();
        }
        else {
            // In single and bubble mode, STATE2 has no transition here, so taps do nothing while
            // it is set.
            if (currentState == STATE1) currentState = STATE_LOCKED;
            else if (currentState == STATE_LOCKED) currentState = STATE1;
        }
    }

    @Override
    public void render() {
        // Background color : RGBA format
        Gdx.gl.glClearColor(0.078431373f, 0.078431373f, 0.078431373f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // The screen is still cleared, but drawing stops before create has run and after dispose
        // has set batch to null.
        if (batch == null) return;

        // Update state variables
        update();

        // Draw black background
        batch.disableBlending();
        batch.begin();
        spriteBackground.draw(batch);
        batch.end();

        // Draw buttons
        batch.enableBlending();
        // The batch must be ended before this call, because the stage begins and ends the shared
        // batch itself. The frame image and both buttons come out here, beneath the dial.
        stageButtons.draw();

        batch.begin();
        spriteAnglemeterBackground.draw(batch);

        if (modeMeasurement == AngleMeterView.MODE_BUBBLE) {
            spriteBubble.draw(batch);
        }

        spriteAngleLines.draw(batch);
        batch.end();

        // Draw arcs
        drawShapeRenderer();
        batch.begin();

        if (modeMeasurement != MODE_BUBBLE) {
            drawNeedleSprites();
        }

        // In difference mode, the centre label is hidden once both readings are locked; the LED
        // panel then shows them instead.
        if (modeMeasurement == MODE_ANGLE_SINGLE || modeMeasurement == MODE_ANGLE_RELATIVE || (modeMeasurement == MODE_ANGLE_DIFFERENCE && currentState != STATE_LOCKED)) {
            labelAngleCenter.draw(batch, 1f);
        }

        spriteLedScreen.draw(batch);
        drawLEDFonts();

        if (currentState == STATE_LOCKED) {
            spriteLock.draw(batch);
        }
        batch.end();
    }

    /**
     * Bubble mode only moves the bubble sprite, and the other modes only move the label and the
     * needles. Sampling and the alert check run in every mode.
     */
    private void update() {
        updateAccelerometerValues();
        checkAlertSound();

        if (modeMeasurement != MODE_BUBBLE) {
            updateLabelCenter();
            updateNeedles();
        }
        else if (modeMeasurement == MODE_BUBBLE) {
            setBubblePosition();
        }
    }

    private void updateAccelerometerValues() {
        timerAngleDisplay++;

        // Runs once every four frames. Bubble angles freeze while the state is locked. In angle
        // modes, the source angle depends on the side: front uses angleYX, and back uses angleXZ
        // on a tablet or angleYZ on a phone, each minus its calibration offset.
        if (timerAngleDisplay == 4) {
            if (modeMeasurement == AngleMeterView.MODE_BUBBLE) {
                if (currentState != STATE_LOCKED) {
                    angleBubbleVertical = SensorFilters.lowPass(angleBubbleVertical, (sensorController.angleYZ - ANGLE_CALIBRATION_BUBLE_VERTICAL), 0.6f);
                    angleBubbleHorizontal = SensorFilters.lowPass(angleBubbleHorizontal, (sensorController.angleXZ - ANGLE_CALIBRATION_BUBBLE_HORIZONTAL), 0.6f);
                }
            }
            else {
                if (!isDeviceBack) {
                    angleRotationRaw = sensorController.angleYX - ANGLE_CALIBRATION_YX_PLANE;
                }
                else {
                    if (isTabletMode) {
                        angleRotationRaw = sensorController.angleXZ;
                    }
                    else {
                        angleRotationRaw = sensorController.angleYZ;
                    }
                    angleRotationRaw -= ANGLE_CALIBRATION_YZ_PLANE;
                }

                //Process for negative rotation degree
                if (angleRotationRaw < 0f) {
                    // Wraps negatives into the 0 to 360 range: -30 becomes 330.
                    angleRotationRaw += 360f;
                }

                if (!isDeviceBack && isTabletMode) {
                    // On a tablet's front, 330 becomes 510 and then 150 after the modulo.
                    angleRotationRaw += 180f;//angle calibration
                    angleRotationRaw = angleRotationRaw % 360f;
                }

                // Readings crossing the 0/360 seam, for example 355 followed by 5, differ by 350.
                // That snaps straight to 5 instead of smoothing the needle backward through 180.
                // Smaller changes are blended with factor 0.6 by SensorFilters.lowPass.
                if(Math.abs(angleRotationRaw - angleRotation) > 180f){//Jump from near MIN<>MAX degree
                    angleRotation = angleRotationRaw;
                }
                else {
                    angleRotation = SensorFilters.lowPass(angleRotation,angleRotationRaw,0.6f);
                }

                //Process for negative rotation degree
                if(angleRotation < 0f){
                    angleRotation = -angleRotation;
                }

                //Update angles for the current measurement mode
                setAnglemeterAngleMode();
            }
            timerAngleDisplay = 0;
        }
    }

    private void setAnglemeterAngleMode() {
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
        }
    }

    /**
     * In STATE1 the reading tracks the sensor live. When locked, angleRotation1 and angleDisplay
     * keep their last values. With interval 0, 250 folds to 110. The complement is computed from
     * the folded value.
     */
    private void setAngleSingle(){
        if(currentState == STATE1) {
            angleRotation1 = angleRotation;
            angleDisplay = angleRotation1;
        }
        if (measurementInterval == 0) {
            if (angleDisplay > 180f) {
                angleDisplay = 360f - angleDisplay;
            }
        }
        if (!stringAngleComplementSelection.equals("0")) {
            setAngleSingleComplement();
        }
    }

    /**
     * Worked values for a display of 110: "90" gives 90 - 20 = 70, "180" gives 70, and "360" gives
     * 250.
     */
    private void setAngleSingleComplement() {
        switch (stringAngleComplementSelection) {
            case "90":
                angleComplement =  90 - (angleDisplay % 90);
                break;
            case "180":
                angleComplement =  180 - (angleDisplay % 180);
                break;
            case "360":
                angleComplement = 360 - angleDisplay;
                break;
        }
    }

    /**
     * STATE1 follows the sensor. STATE2 keeps the first reading and shows the smaller angle
     * between the two: 350 and 10 differ by 340, which folds to 20. While locked, neither branch
     * runs, so both readings freeze.
     */
    private void setAngleRelative() {
        if (currentState == STATE1) {
            angleRotation1 = angleRotation;
            angleDisplay = angleRotation1;
        }
        else if(currentState == STATE2) {
            angleRotation2 = angleRotation;
            angleDisplay = Math.abs(angleRotation1 - angleRotation2);

            // (OUT) : 180-360 degrees
            if (angleDisplay > 180) {
                angleDisplay = 360 - angleDisplay;
            }
        }

        if (measurementInterval == 0) {
            if (angleDisplay > 180f) {
                angleDisplay = 360f - angleDisplay;
            }
        }
    }

    /**
     * Each reading is folded separately when the interval is 0, and then their difference is
     * taken. For readings of 30 and 300, the second folds to 60, so angleDiff is 30.
     * angleRotation1 and angleRotation2 stay unfolded for the needles and arcs. When locked,
     * nothing updates.
     */
    private void setAngleDifference() {
        // State change by measure button on center circle button
        if (currentState == STATE1) {
            angleRotation1 = angleRotation;
            angleDisplay = angleRotation;
            angleDiff1 = angleRotation;

            if (measurementInterval == 0) {
                // (OUT) : 180-360 degrees
                if (angleRotation > 180f) {
                    angleDisplay = 360f - angleRotation;
                    angleDiff1 = angleDisplay;
                }
            }
        }
        else if(currentState == STATE2) {
            angleRotation2 = angleRotation;
            angleDisplay = angleRotation;
            angleDiff2 = angleRotation;

            if (measurementInterval == 0) {
                // (OUT) : 180-360 degrees
                if (angleRotation > 180f) {
                    angleDisplay = 360f - angleRotation;
                    angleDiff2 = angleDisplay;
                }
            }

            angleDiff = Math.abs(angleDiff1 - angleDiff2);
        }
    }

    private void setBubblePosition() {
        // Passes the dial-centred resting corner of the 72-unit bubble and the smoothed tilt
        // angles. SpriteBubblePositioner positions the sprite from them.
        SpriteBubblePositioner.setBubbleSpritePosition(
                positionCenterX - spriteBubble.getWidth()/2f, positionCenterY - spriteBubble.getHeight()/2f,
                angleBubbleHorizontal, angleBubbleVertical, spriteBubble);
    }

    private void checkAlertSound() {
        if (this.isAlertEnabled) {
            // Only runs when alerts are enabled, and hands over the stored readings together with
            // the mode and state.
            SpriteBubblePositioner.checkAlertSound(modeMeasurement, currentState, angleRotation1, angleRotation2, soundAlert);
        }
    }

    private void updateLabelCenter() {
        // The text refreshes even when locked, but the rotation below stops changing.
        labelAngleCenter.setText(angleDisplay);

        if (currentState == STATE_LOCKED) {
            return;
        }
        if (!isDeviceBack) {
            if (isTabletMode) {
                // On the front, the label turns with the reading plus the YX calibration offset,
                // which was subtracted during sampling. The tablet layout adds another 180.
                labelAngleCenter.rotate(180f + angleRotation + ANGLE_CALIBRATION_YX_PLANE);
            }
            else {
                labelAngleCenter.rotate(angleRotation + ANGLE_CALIBRATION_YX_PLANE);
            }
            labelAngleCenter.act(Gdx.graphics.getDeltaTime());
        }
        else {
            // On the back, the label snaps to one of two fixed orientations depending on which
            // half of the circle the reading is in.
            if (!isTabletMode) {
                if (angleRotation < 180)
                    labelAngleCenter.rotate(90f);
                else
                    labelAngleCenter.rotate(270f);
            }
            else {
                if (angleRotation < 180)
                    labelAngleCenter.rotate(180f);
                else
                    labelAngleCenter.rotate(0f);
            }
        }
    }

    /**
     * Needle rotation is the reading plus the offset minus 90, matching the -90 start rotation. On
     * a phone, a reading of 45 gives -45; on a tablet, it gives 225. The second needle rests at
     * the start until a second reading exists.
     */
    private void updateNeedles() {
        switch (modeMeasurement) {
            case AngleMeterView.MODE_ANGLE_SINGLE:
                spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset -90);
                spriteNeedle2.setRotation(angleBeginOffset -90);
                break;

            case AngleMeterView.MODE_ANGLE_RELATIVE:
                if(currentState == STATE1) {
                    spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset -90);
                    spriteNeedle2.setRotation(angleBeginOffset -90);
                }
                else {
                    spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset -90);
                    spriteNeedle2.setRotation(angleRotation2 + angleBeginOffset -90);
                }
                break;

            case AngleMeterView.MODE_ANGLE_DIFFERENCE:
                if(currentState == STATE1) {
                    spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset -90);
                    spriteNeedle2.setRotation(angleBeginOffset -90);
                }
                else {
                    spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset -90);
                    spriteNeedle2.setRotation(angleRotation2 + angleBeginOffset -90);
                }
                break;
        }
    }

    private void drawNeedleSprites() {
        // Draw twin needles
        if (!isDeviceBack && isNeedlesDisplayed) {
            if (spriteNeedle2 != null) spriteNeedle2.draw(batch);
            if (spriteNeedle1 != null) spriteNeedle1.draw(batch);

        }
        // Image circle
        if (spriteCircleCenter != null) spriteCircleCenter.draw(batch);
    }

    private void drawShapeRenderer() {
        if (shapeRenderer == null) return;

        // Bubble mode draws no arc.
        switch (modeMeasurement) {
            case AngleMeterView.MODE_ANGLE_SINGLE:
                drawAngleSingleArc();
                break;

            case AngleMeterView.MODE_ANGLE_RELATIVE:
                drawAngleRelativeArc();
                break;

            case AngleMeterView.MODE_ANGLE_DIFFERENCE:
                drawAngleDifferenceArc();
                break;
        }
    }

    /**
     * ShapeRenderer.arc sweeps counter-clockwise from its start angle. Up to 180, the wedge runs
     * from the offset to the reading. With folding, a reading of 300 starts at 300 and sweeps the
     * display value of 60, ending at 360, so the smaller side is filled.
     */
    private void drawAngleSingleArc() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);//default alpha
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(colorChartSingle);

        if (measurementInterval == 0) {
            if (angleRotation1 <= 180f) {
                shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation1);
            }
            else {
                shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleRotation1+angleBeginOffset, angleDisplay);
            }
        }
        else {
            shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation1);
        }

        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * STATE2 fills the wedge between the two readings with a sweep of angleDisplay, which is
     * always 180 or less in STATE2. When the readings are more than 180 apart, the short way
     * crosses 0, so the wedge starts at the larger reading: 350 and 10 start at 350 and sweep 20.
     * Otherwise it starts at the smaller reading.
     */
    private void drawAngleRelativeArc() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);//default alpha
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        if (measurementInterval == 0) {
            if (currentState == STATE1) {
                shapeRenderer.setColor(colorChartRelative1);

                if (angleRotation1 <= 180f) {
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation1);
                }
                else {
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleRotation1+angleBeginOffset, angleDisplay);
                }
            }
            else {
                shapeRenderer.setColor(colorChartRelative2);

                if (Math.abs(angleRotation2 - angleRotation1) > 180f) {
                    if (angleRotation2 >= angleRotation1) {
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, angleDisplay);
                    }
                    else {
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, angleDisplay);
                    }
                }
                else {
                    if (angleRotation2 >= angleRotation1) {
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, angleDisplay);
                    }
                    else {
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, angleDisplay);
                    }
                }
            }
        }
        else {
            if (currentState == STATE1) {
                shapeRenderer.setColor(colorChartRelative1);
                // angleDisplay here is the live reading, unfolded when the interval is not 0, so
                // the wedge sweeps from the offset to it.
                shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleDisplay);
            }
            else {
                shapeRenderer.setColor(colorChartRelative2);
                if (Math.abs(angleRotation2 - angleRotation1) > 180f) {
                    if (angleRotation2 >= angleRotation1) {
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, angleDisplay);
                    }
                    else {
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, angleDisplay);
                    }
                }
                else {
                    if (angleRotation2 >= angleRotation1) {
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, angleDisplay);
                    }
                    else {
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, angleDisplay);
                    }
                }
            }
        }

        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Unlike the LED difference, the STATE2 wedge is computed from the raw readings. 10 and 350
     * give 340, which folds to 20, starting at 350. The locked state also reaches the STATE2
     * branches, because only STATE1 is singled out.
     */
    private void drawAngleDifferenceArc() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);//default alpha
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        if (measurementInterval == 0) {
            if(currentState == STATE1) {
                shapeRenderer.setColor(colorChartDiff1);
                if (angleRotation1 <= 180f){
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation1);
                }
                else {
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleRotation1+angleBeginOffset, angleDisplay);
                }
            }
            else {
                shapeRenderer.setColor(colorChartDiff2);

                if (Math.abs(angleRotation2 - angleRotation1) > 180f) {
                    float arcAngle = Math.abs(angleRotation1 - angleRotation2);
                    if (arcAngle > 180) arcAngle = 360 - arcAngle;
                    if (angleRotation2 >= angleRotation1) {
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, arcAngle);
                    }
                    else {
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, arcAngle);
                    }
                }
                else {
                    if (angleRotation2 >= angleRotation1) {
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, Math.abs(angleRotation1 - angleRotation2));
                    }
                    else {
                        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, Math.abs(angleRotation1 - angleRotation2));
                    }
                }
            }
        }
        else {
            if (currentState == STATE1) {
                shapeRenderer.setColor(colorChartDiff1);
                // In STATE1, angleRotation and angleRotation1 are equal after each sample.
                shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation);
            }
            else {
                // Two adjacent wedges are drawn. For readings of 40 and 100, the first colour
                // covers 0 to 40 and the second covers 40 to 100. Reversed, at 100 and 40, the
                // first colour covers 40 to 100 and the second covers 0 to 40.
                if (angleRotation2 > angleRotation1) {
                    shapeRenderer.setColor(colorChartDiff1);
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation1);
                    shapeRenderer.setColor(colorChartDiff2);
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset+angleRotation1, angleRotation2 - angleRotation1);
                }
                else {
                    shapeRenderer.setColor(colorChartDiff1);
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset+angleRotation2, angleRotation1 - angleRotation2);
                    shapeRenderer.setColor(colorChartDiff2);
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation2);
                }
            }
        }

        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Created in create and reused each frame to measure the two parts of the single readout.
     */
    private GlyphLayout glyphLayoutFontSingle;
    private GlyphLayout glyphLayoutFontSingleComplement;

    private void drawLEDFonts() {
        switch(modeMeasurement) {
            case AngleMeterView.MODE_ANGLE_DIFFERENCE:
                drawAngleDifferenceLEDFonts();
                break;

            case AngleMeterView.MODE_BUBBLE:
                drawBubbleLEDFonts();
                break;

            // The default covers both single and relative mode, which share the one-number
            // readout.
            default:
                drawAngleSingleLEDFonts();
                break;
        }
    }

    private void drawAngleSingleLEDFonts() {
        if (fontLedSingle == null || fontLedDiff == null) return;

        try {
            if (stringAngleComplementSelection.equals("0")) {
                // Without a complement, the number is centred across the whole world width, drawn
                // from y = 255 + 81.
                fontLedSingle.draw(batch, "" + decimalFormat.format(angleDisplay), 0, spriteLedY + 81f, GAME_WORLD_WIDTH, Align.center, true);
            }
            else {
                if (glyphLayoutFontSingle == null || glyphLayoutFontSingleComplement == null) return;

                glyphLayoutFontSingle.setText(fontLedSingle, "" + decimalFormat.format(angleDisplay));
                if (fontLedDiff != null) {
                    fontLedDiff.setColor(Color.FOREST);
                }
                glyphLayoutFontSingleComplement.setText(fontLedDiff, "(" + decimalFormat.format(angleComplement) +")");
                // Centres the combined width inside the LED panel. A main width of 200 and a
                // complement width of 100 give 30 + 330 - 150 = 210. The complement follows
                // directly after the main number in the smaller font, at a lower height.
                float textX = (spriteLedX) + (spriteLedScreen.getWidth() / 2f) - (glyphLayoutFontSingle.width / 2f + glyphLayoutFontSingleComplement.width / 2f);
                fontLedSingle.draw(batch, glyphLayoutFontSingle, textX, spriteLedY + 81f);
                fontLedDiff.draw(batch, glyphLayoutFontSingleComplement, textX + glyphLayoutFontSingle.width, spriteLedY + 60f);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawAngleDifferenceLEDFonts() {
        if (fontLedLabel == null || fontLedDiff == null) return;

        fontLedLabel.draw(batch, stringAngle1, spriteLedX + 80f, spriteLedY + 84f);
        fontLedLabel.draw(batch, stringAngle2, spriteLedX + 275f, spriteLedY + 84f);
        fontLedLabel.draw(batch, stringAngleDiff, spriteLedX + 470f, spriteLedY + 84f);

        // STATE1 shows only the first reading, with dashes in the other two columns. Later states,
        // including locked, show both readings and their difference in the same colours as their
        // arcs.
        if (currentState == STATE1) {
            fontLedDiff.setColor(colorChartDiff1);
            fontLedDiff.draw(batch, "" + decimalFormat.format(angleDiff1), spriteLedX + 60f, spriteLedY + 65f);
            fontLedDiff.setColor(Color.BLACK);
            fontLedDiff.draw(batch, "-", spriteLedX + 310f, spriteLedY + 65f);
            fontLedDiff.draw(batch, "-", spriteLedX + 510f, spriteLedY + 65f);
        }
        else {
            fontLedDiff.setColor(colorChartDiff1);
            fontLedDiff.draw(batch, "" + decimalFormat.format(angleDiff1), spriteLedX + 60f, spriteLedY + 65f);
            fontLedDiff.setColor(colorChartDiff2);
            fontLedDiff.draw(batch, "" + decimalFormat.format(angleDiff2), spriteLedX + 255f, spriteLedY + 65f);
            fontLedDiff.setColor(Color.LIGHT_GRAY);
            fontLedDiff.draw(batch, "" + decimalFormat.format(angleDiff), spriteLedX + 460f, spriteLedY + 65f);
        }
    }

    private void drawBubbleLEDFonts() {
        if (fontLedLabel == null || fontLedDiff == null) return;

        // The columns use fixed x positions rather than offsets from spriteLedX. The digit colour
        // was set to FOREST in setAnglemeterStatusAndColors.
        fontLedLabel.draw(batch, stringHorizontal, 140f, spriteLedY + 84f);
        fontLedLabel.draw(batch, stringVertical, 420f, spriteLedY + 84f);

        fontLedDiff.draw(batch, "" + decimalFormat.format(angleBubbleHorizontal), 130f, spriteLedY + 65f);
        fontLedDiff.draw(batch, "" + decimalFormat.format(angleBubbleVertical), 410f, spriteLedY + 65f);
    }

    /**
     * Changes the mode, restarts at STATE1, and clears the angle readings for angle modes. Bubble
     * mode keeps its tilt values so the bubble does not jump. Colours and button states are
     * reapplied last.
     */
    public void reset(int _mode) {
        changeMeasurementMode(_mode);
        currentState = STATE1;

        if (modeMeasurement != AngleMeterView.MODE_BUBBLE) {
            angleDisplay = 0f;
            angleRotation1 = 0f;
            angleRotation2 = 0f;
            angleDiff = 0f;
            SpriteBubblePositioner.resetTimer();
        }

        setAnglemeterStatusAndColors();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Only the screen mapping is recomputed. The camera keeps the world-centre position set in
        // setCameraViewportBatch.
        viewport.update(width, height);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Returns when create never ran or dispose already ran, because batch is set to null
        // below.
        if (batch == null) return;

        if (batch != null) {
            batch.dispose();
            batch = null;
        }

        if (shapeRenderer != null) {
            shapeRenderer.dispose();
            shapeRenderer = null;
        }

        if (mTextureAtlas != null) {
            mTextureAtlas.dispose();
        }

        // The background texture was loaded on its own rather than from the atlas, so it is
        // disposed separately.
        if (spriteBackground != null && spriteBackground.getTexture() != null) {
            spriteBackground.getTexture().dispose();
        }

        if (fontLedDiff != null) {
            fontLedDiff.dispose();
        }

        if (fontLedSingle != null) {
            fontLedSingle.dispose();
        }

        if (fontLedLabel != null) {
            fontLedLabel.dispose();
        }

        if (fontAngleCenter != null) {
            fontAngleCenter.dispose();
        }

        if (stageButtons != null) {
            stageButtons.dispose();
        }

        if (soundClick != null && soundAlert != null) {
            soundClick.dispose();
            soundAlert.dispose();
        }
    }
}
