/*
 * Runs a camera-overlay level tool as a libGDX screen. Each frame, render calls update, which
 * reads tilt and compass values from the shared sensor controller, applies the stored calibration
 * offsets, polls for a pending photo and rotates the line and leveling sprites. It then calls
 * draw, which paints sprites, an arc, text and buttons over the cleared frame. Input arrives
 * through two stages joined by an input multiplexer: button listeners switch between laser,
 * touch-angle and drag-circle measuring, cycle the flash, freeze or switch the camera and enter
 * calibration, while the touch stage turns finger positions into line placement, angles or pinch
 * zoom. The mode and measureMode fields are the shared state that the listeners write and the
 * per-frame methods branch on.
 */
package com.dalsatec.tools.laserlevel.libgdx;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Array;
import com.libs.sensors.SensorController;
import com.libs.sensors.SensorFilters;
import com.libs.utils.ConversionUtils;
import com.dalsatec.anglemeter.R;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.tools.laserlevel.camera.DeviceCameraControl;
import com.dalsatec.tools.laserlevel.ui.AssetManager;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All state lives in fields that the listeners write and update and draw read; libGDX runs input
 * listeners and render on the same thread. Most sprites and buttons are references to static
 * AssetManager objects, so setting their size, position, colour or style here changes those shared
 * objects.
 */
public class ScreenLaserLevel extends ScreenAdapter {

    private LibGDXMain game;
    /**
     * preview is the live camera, freeze means the freeze button stopped the preview, and
     * waitImageProcessing means a picture was requested: update polls getImageData each frame
     * until bytes arrive, then returns to preview.
     */
    public enum Mode {preview, freeze, waitImageProcessing}

    private ActorCustomAngle actorAngle;

    /**
     * Drag-circle angle, copied each frame in update from actorAngle.angleMeasured through
     * getDecimalPlaceFloat with the chosen digit count; the reset button sets it back to 0 and
     * removes the actor.
     */
    private float angleDragCircles;
    /**
     * Laser angle shown as text and saved, with the tilt direction dropped: horizontal 170 and
     * horizontal -170 both give 10.
     */
    private float angleLaserDisplay;
    /**
     * Pitch after the calibration offset is added; in the accelerometer path it is also averaged
     * and low-pass filtered. It moves the leveling sprite up and down.
     */
    private float angleLaserVertical;
    /**
     * Roll plus the roll calibration offset, from which the display and rotation angles are
     * derived; in the rotation-vector path a raw roll of 0 maps to 180.
     */
    private float angleLaserHorizontal;
    /**
     * Unfolded angle (horizontal + 180) % 360, rounded to 0.1, which keeps the tilt direction that
     * angleLaserDisplay drops. update rotates the drag lines and the leveling sprite by it.
     * Example: horizontal 170 gives 350 and -170 gives 10.
     */
    private float angleLaserRotation;
    /**
     * Previous filtered pitch, fed back into the low-pass step in getAnglesFromAccelerometer.
     */
    private float angleLaserVerticalPrev;
    /**
     * Previous smoothed roll, used by the dead band and the blend in getAnglesFromAccelerometer.
     */
    private float angleLaserHorizontalPrev;

    /**
     * Touch-angle values set in setSingleTouchEvents. The display value is the unsigned angle from
     * the screen-centre horizontal (0..180). The draw-circle value is the same direction as 0..360
     * for the arc. The rotate-line value is the signed atan2 result (-180..180) that rotates
     * spriteLineAngleMeasure.
     */
    private float angleTouchDisplay;
    private float angleTouchDrawCircle;
    private float angleTouchRotateLine;
    /**
     * Centre of spriteDisplay, set in setDisplaySprites; the top-left angle text is centred on
     * this point.
     */
    private float displayCenterX;
    private float displayCenterY;
    private String degreeIcon = "\u00B0";

    /**
     * The three flash states the flash button cycles through; FLASH_MODE_ON uses the camera torch
     * mode, which keeps the light on during preview.
     */
    private static final String FLASH_MODE_OFF = Camera.Parameters.FLASH_MODE_OFF;
    private static final String FLASH_MODE_ON = Camera.Parameters.FLASH_MODE_TORCH;
    private static final String FLASH_MODE_AUTO = Camera.Parameters.FLASH_MODE_AUTO;
    /**
     * Only ever assigned one of the three constants above; resume sets it back to off.
     */
    private String flashMode = FLASH_MODE_OFF;

    /**
     * Values of measureMode. The listeners, update and draw branch on them, and branches that test
     * only LASER and ANGLE_TOUCH treat every other value as drag-circle mode.
     */
    private static final int ANGLE_DRAG_CIRCLES = 1;
    private static final int ANGLE_TOUCH = 2;
    private static final int LASER = 3;
    private static final int CALIBRATE = 4;

    private int measureMode = LASER;
    /**
     * Facing ids passed to switchCameraAsync; currentCamera records the one last requested and
     * starts as the back camera.
     */
    private int cameraFront = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int cameraBack = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int currentCamera = cameraBack;

    private Mode mode = Mode.preview;

    /**
     * Set by two-finger drags and cleared at the start of every drag event, so drawText shows the
     * zoom text only during a pinch.
     */
    private boolean isMultipleTouch = false;
    /**
     * Kept in step by setMeasureButtonVisibility, so the measure button's toggle starts from the
     * real state even after other code hides the row.
     */
    private boolean isMeasureButtonsVisible = false;
    /**
     * Each hint toast is shown at most once per screen instance.
     */
    private boolean isAngleMeasureToastShown = false;
    private boolean isAngleTouchToastShown = false;
    /**
     * True when either a magnetic field sensor or a rotation vector is present; it gates both
     * compass reading and compass drawing.
     */
    private boolean hasMagneticFieldSensor = false;

    private Context mContext;
    private DeviceCameraControl deviceCameraControl;
    private SensorController sensorController;
    private BitmapFont font;
    private BitmapFont fontCenter;
    private Sprite spriteDisplay;
    private Sprite spriteAngleIndicator;
    private Sprite spriteLineHS; // static axis line
    private Sprite spriteLineVS; // static axis line
    private Sprite spriteLineHD; // drag line
    private Sprite spriteLineVD; // drag line
    /**
     * Red line from the screen centre toward the touch in ANGLE_TOUCH mode, built as its own
     * Sprite copy rather than a shared asset reference.
     */
    private Sprite spriteLineAngleMeasure;
    private Sprite spriteCompassDirections;
    private Sprite spriteDisplayCompassIndicator;
    private Sprite spriteLeveling; // circle square line
    /**
     * Faint fixed copy of spriteLeveling that marks the centred rest position.
     */
    private Sprite spriteLevelingStatic;

    /**
     * Reused each frame to measure the top-left text so it can be centred on the display sprite.
     */
    private GlyphLayout layoutTopLeftDisplay;
    /**
     * stageButtons holds every button. stageTouch receives touches that no button claimed and
     * holds the drag-angle actor.
     */
    private Stage stageButtons;
    private Stage stageTouch;
    private ImageButton buttonSwitchCam;
    private ImageButton buttonFlash;
    private ImageButton buttonMeasure;
    private ImageButton buttonReset;
    private ImageButton buttonFreeze;
    private ImageButton buttonCapture;
    private ImageButton buttonRecord;
    private ImageButton buttonAngleDrag;
    private ImageButton buttonAngleTouch;
    private ImageButton buttonLaser;
    private ImageButton buttonCalibrate;
    private ImageButton buttonCal;
    private ImageButton buttonCalReset;
    private ImageButton buttonCalOk;
    /**
     * Shared group whose buttons make up the measure-mode row that is shown and hidden together.
     */
    private ButtonGroup<ImageButton> buttonGroupMeasure;
    private Array<ImageButton> buttonListMain;
    private Array<ImageButton> buttonListCalibration;

    private ShapeRenderer shapeRenderer;
    private Date date;
    private SimpleDateFormat simpleDateFormat;
    private DecimalFormat decimalFormat;

    /**
     * Windows for the accelerometer pitch moving average. They are created only when no rotation
     * vector exists, which is the only case that reads them.
     */
    private List<Float> rollingAverageVertical;
    private List<Float> rollingAverageHorizontal;

    private float screenWidth;
    private float screenHeight;
    /**
     * Finger positions and distance for pinch zoom. touchDistPrev starts at 0 and keeps its value
     * between pinches, so the first two-finger sample always zooms in.
     */
    private float touchX1, touchX2,
            touchY1, touchY2,
            touchDist, touchDistPrev;
    /**
     * Values shown in the compass text and saved with a measurement: roll is the folded display
     * angle and pitch is the vertical angle.
     */
    private float roll;
    private float pitch;
    /**
     * Offsets added to the sensor angles; they are loaded from game in the constructor and
     * persisted through game.saveCalibrationAngle.
     */
    private float angleCalibrationPitch = 0;
    private float angleCalibrationRoll = 0;
    /**
     * Whole-degree azimuth and its bearing text; bearing stays "-" when no compass source exists.
     */
    private int azimuth;
    private String bearing = "-";

    /**
     * Wires the screen to the shared game objects. The screen sizes are set before
     * setStageAndButtons and the sprite setup, because both place things by screenWidth and
     * screenHeight.
     */
    public ScreenLaserLevel (LibGDXMain game) {
        this.game = game;

        mContext = game.context;
        sensorController = game.sensorController;
        // Without a rotation vector, the controller is told to compute rotation angles itself, and
        // the averaging lists that getAnglesFromAccelerometer needs are created.
        if (!sensorController.hasRotationVector) {
            sensorController.isCalculateRotationAngles = true;
            rollingAverageVertical = new ArrayList<>();
            rollingAverageHorizontal = new ArrayList<>();
        }
        hasMagneticFieldSensor = sensorController.hasMagFieldSensor || sensorController.hasRotationVector;

        screenWidth = LibGDXMain.SCREEN_WIDTH;
        screenHeight = LibGDXMain.SCREEN_HEIGHT;
        setStageAndButtons();

        font = AssetManager.font;
        // Scales the shared font; drawText sets its own scales each frame and restores 1 at the
        // end.
        font.getData().setScale(0.7f);
        fontCenter = AssetManager.fontCenter;

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setProjectionMatrix(game.camera.combined);
        setLineSprites();
        setLevelingSprites();
        setDisplaySprites();

        date = new Date(System.currentTimeMillis());
        // Built from the date-format setting; resume rebuilds it so that a changed setting takes
        // effect.
        simpleDateFormat = new SimpleDateFormat(game.dateFormatString, Locale.getDefault());

        deviceCameraControl = game.deviceCameraControl;
        angleCalibrationRoll = game.angleCalibrationRoll;
        angleCalibrationPitch = game.angleCalibrationPitch;

        // The pattern gives one fraction digit, and the switch overrides it for 0, 1 or 2 digits;
        // any other setting keeps one. Example: with 2 digits, 12.5 is formatted as 12.50.
        decimalFormat = new DecimalFormat("##0.0");
        switch (game.decimalDigit) {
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

    @Override
    public void show() {
        super.show();
    }

    /**
     * Update runs before draw so that each frame shows the values read in that same frame.
     */
    @Override
    public void render(float delta) {
        super.render(delta);

        update();
        draw();
    }

    /**
     * The call order sets the layering: sprites, then the touch arc, then text, then buttons, then
     * the drag-angle lines and circles on top. Nothing is drawn while the shared batch is null.
     */
    private void draw() {
        if (game.batch == null) return;

        clearLibGDXScreen();
        drawImages();
        drawShapeRenderer();
        drawText();
        stageButtons.draw();
        drawMeasureAngleLines();
        drawActorAngleCircles();
    }

    /**
     * A background setting of "1" selects the green art at 70% alpha; any other value selects the
     * neon art, fully opaque. The 140x140 display sits 5 units from the left and 10 below the top.
     * The compass rose and indicator are sized and placed over it, with the indicator's origin
     * centred so it spins in place. The angle indicator is a square the height of the screen,
     * centred on screen.
     */
    private void setDisplaySprites() {
        if (game.styleDisplayBackground.equals("1")) {
            spriteDisplay = new Sprite(AssetManager.atlas.findRegion("display_green"));
            spriteDisplay.setColor(1f, 1f, 1f, 0.7f);
        } else {
            spriteDisplay = new Sprite(AssetManager.atlas.findRegion("display_neon"));
            spriteDisplay.setColor(1f, 1f, 1f, 1f);
        }
        spriteDisplay.setSize(140f, 140f);
        spriteDisplay.setPosition(5, screenHeight - spriteDisplay.getHeight() - 10);

        spriteCompassDirections = AssetManager.spriteCompassDirections;
        spriteCompassDirections.setSize(spriteDisplay.getWidth(), spriteDisplay.getHeight());
        spriteCompassDirections.setPosition(spriteDisplay.getX(), spriteDisplay.getY());

        spriteDisplayCompassIndicator = AssetManager.spriteDisplayCompassIndicator;
        spriteDisplayCompassIndicator.setSize(spriteDisplay.getWidth(), spriteDisplay.getHeight());
        spriteDisplayCompassIndicator.setPosition(spriteDisplay.getX(), spriteDisplay.getY());
        spriteDisplayCompassIndicator.setOriginCenter();

        spriteAngleIndicator = AssetManager.spriteAngleIndicator;
        spriteAngleIndicator
                .setSize(screenHeight, screenHeight);
        spriteAngleIndicator.setPosition(screenWidth / 2 - spriteAngleIndicator.getWidth() / 2,
                screenHeight / 2 - spriteAngleIndicator.getHeight() / 2);
        spriteAngleIndicator.setColor(game.colorText);

        displayCenterX = spriteDisplay.getX() + spriteDisplay.getWidth() / 2;
        displayCenterY = spriteDisplay.getY() + spriteDisplay.getHeight() / 2;
        layoutTopLeftDisplay = new GlyphLayout();
    }

    /**
     * Both stages share the game viewport and batch, so resize only has to update the viewport.
     */
    private void setStageAndButtons() {
        stageButtons = new Stage(game.viewport, game.batch);
        stageTouch = new Stage(game.viewport, game.batch);

        // add 2 stages to input listener
        InputMultiplexer inputMultiplexer = new InputMultiplexer(stageButtons, stageTouch);
        // stageButtons comes first in the multiplexer, so a touch a button handles stops there and
        // stageTouch only sees touches that no button claimed.
        Gdx.input.setInputProcessor(inputMultiplexer);

        // Main buttons
        buttonSwitchCam = AssetManager.buttonSwitchCam;
        buttonFlash = AssetManager.buttonFLash;
        buttonMeasure = AssetManager.buttonMeasure;
        buttonReset = AssetManager.buttonReset;
        buttonFreeze = AssetManager.buttonFreeze;
        buttonCapture = AssetManager.buttonCapture;
        buttonRecord = AssetManager.buttonRecord;
        buttonListMain = new Array<>();
        buttonListMain.add(buttonSwitchCam);
        buttonListMain.add(buttonFlash);
        buttonListMain.add(buttonMeasure);
        buttonListMain.add(buttonReset);
        buttonListMain.add(buttonFreeze);
        buttonListMain.add(buttonCapture);
        buttonListMain.add(buttonRecord);

        // Measure buttons
        buttonAngleDrag = AssetManager.buttonAngleDrag;
        buttonAngleTouch = AssetManager.buttonAngleTouch;
        buttonLaser = AssetManager.buttonLaser;
        buttonCalibrate = AssetManager.buttonCalibrate;

        // Calibration buttons
        buttonListCalibration = new Array<>();
        buttonCal = AssetManager.buttonCal;
        buttonCalReset = AssetManager.buttonCalReset;
        buttonCalOk = AssetManager.buttonCalOk;
        buttonListCalibration.add(buttonCal);
        buttonListCalibration.add(buttonCalReset);
        buttonListCalibration.add(buttonCalOk);

        // Measure button group
        buttonGroupMeasure = AssetManager.buttonGroupMeasurement;

        // visible property
        buttonAngleDrag.setVisible(false);
        buttonAngleTouch.setVisible(false);
        buttonLaser.setVisible(false);
        buttonCalibrate.setVisible(false);
        buttonCal.setVisible(false);
        buttonCalReset.setVisible(false);
        buttonCalOk.setVisible(false);

        // button position
        buttonMeasure.setPosition(screenWidth - 105, 530);
        buttonReset.setPosition(screenWidth - 105, 400);
        buttonFreeze.setPosition(screenWidth - 105, 250);
        buttonCapture.setPosition(screenWidth - 105, 100);
        buttonFlash.setPosition(10, 400);
        buttonSwitchCam.setPosition(10, 250);
        buttonRecord.setPosition(10, 100);

        buttonAngleDrag.setPosition(screenWidth - 510, 530);
        buttonAngleTouch.setPosition(screenWidth - 380, 530);
        buttonLaser.setPosition(screenWidth - 250, 530);

        buttonCalibrate.setPosition(screenWidth - 640, 530);
        buttonCal.setPosition(40, 300);
        buttonCalReset.setPosition(40, 140);
        buttonCalOk.setPosition(screenWidth - 150, 140);

        // button color
        float opacity = game.buttonOpacity / 100f;
        buttonMeasure.setColor(1f, 1f, 1f, opacity);
        buttonFlash.setColor(1f, 1f, 1f, opacity);
        buttonSwitchCam.setColor(1f, 1f, 1f, opacity);
        buttonFreeze.setColor(1f, 1f, 1f, opacity);
        buttonReset.setColor(1f, 1f, 1f, opacity);
        buttonCapture.setColor(1f, 1f, 1f, opacity);
        buttonRecord.setColor(1f, 1f, 1f, opacity);

        // add buttons to stage
        stageButtons.addActor(buttonFlash);
        stageButtons.addActor(buttonSwitchCam);
        stageButtons.addActor(buttonFreeze);
        stageButtons.addActor(buttonReset);
        stageButtons.addActor(buttonMeasure);
        stageButtons.addActor(buttonCapture);
        stageButtons.addActor(buttonRecord);
        stageButtons.addActor(buttonAngleDrag);
        stageButtons.addActor(buttonAngleTouch);
        stageButtons.addActor(buttonLaser);
        stageButtons.addActor(buttonCalibrate);
        stageButtons.addActor(buttonCal);
        stageButtons.addActor(buttonCalReset);
        stageButtons.addActor(buttonCalOk);

        // add listeners to stages
        addMainButtonListeners();
        addMeasureButtonListeners();
        addCalibrationButtonListeners();
        addStageListeners();
    }

    private void addMainButtonListeners() {
        // touchDown returns true so the button also receives touchUp, where the action runs; the
        // other main buttons follow the same pattern.
        buttonSwitchCam.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Toggles between the back and front cameras; currentCamera changes at once even
                // though the switch itself is asynchronous.
                if (currentCamera == cameraBack) {
                    deviceCameraControl.switchCameraAsync(cameraFront);
                    currentCamera = cameraFront;
                } else if (currentCamera == cameraFront) {
                    deviceCameraControl.switchCameraAsync(cameraBack);
                    currentCamera = cameraBack;
                }
            }
        });

        buttonFlash.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Cycles off → torch → auto → off. If setFlashMode refuses the torch, a toast
                // appears and the flash stays off; if it refuses auto, the flash goes straight
                // back to off.
                if (flashMode == FLASH_MODE_OFF) {
                    if (deviceCameraControl.setFlashMode(FLASH_MODE_ON)) {
                        flashMode = FLASH_MODE_ON;
                        buttonFlash.setStyle(AssetManager.ibsFlashOn);
                    } else
                        deviceCameraControl.showToast(mContext.getString(R.string.cam_ctrl_flash_not_supported), Toast.LENGTH_SHORT);
                } else if (flashMode == FLASH_MODE_ON) {
                    if (deviceCameraControl.setFlashMode(FLASH_MODE_AUTO)) {
                        flashMode = FLASH_MODE_AUTO;
                        buttonFlash.setStyle(AssetManager.ibsFlashAuto);
                    } else {
                        deviceCameraControl.setFlashMode(FLASH_MODE_OFF);
                        flashMode = FLASH_MODE_OFF;
                        buttonFlash.setStyle(AssetManager.ibsFlashOff);
                    }
                } else if (flashMode == FLASH_MODE_AUTO) {
                    deviceCameraControl.setFlashMode(FLASH_MODE_OFF);
                    flashMode = FLASH_MODE_OFF;
                    buttonFlash.setStyle(AssetManager.ibsFlashOff);
                }
            }
        });

        buttonCapture.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A frozen preview is restarted before the capture begins.
                if (mode == Mode.freeze) {
                    deviceCameraControl.startPreviewAsync();
                    buttonFreeze.setStyle(AssetManager.ibsFreezePause);
                }
                mode = Mode.preview;

                // From Android 10 (API 29) the picture is taken without a storage-permission
                // check. On older versions the write permission must already be granted; otherwise
                // only a permission request starts and mode stays preview.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    playSound(AssetManager.soundShutter);
                    // Hides the main and measure buttons so they are not drawn in the frames
                    // rendered while the picture is pending; update shows the main buttons again
                    // after saving.
                    setMainButtonVisibility(false);
                    setMeasureButtonVisibility(false);
                    deviceCameraControl.takePictureAsync();
                    // In this mode, update polls for the image data every frame.
                    mode = Mode.waitImageProcessing;
                }
                else if (deviceCameraControl.isWriteExternalPermissionGranted()) {
                    playSound(AssetManager.soundShutter);
                    setMainButtonVisibility(false);
                    setMeasureButtonVisibility(false);
                    deviceCameraControl.takePictureAsync();
                    mode = Mode.waitImageProcessing;
                }
                else
                    deviceCameraControl.checkPermissionsAsync();
            }
        });

        buttonFreeze.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Only preview and freeze swap here; during waitImageProcessing a press does
                // nothing beyond the sound.
                if (mode == Mode.freeze) {
                    mode = Mode.preview;
                    buttonFreeze.setStyle(AssetManager.ibsFreezePause);
                    deviceCameraControl.startPreviewAsync();
                } else if (mode == Mode.preview) {
                    mode = Mode.freeze;
                    deviceCameraControl.stopPreviewAsync();
                    buttonFreeze.setStyle(AssetManager.ibsFreezePlay);
                }
            }
        });

        buttonMeasure.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Toggles the measure-mode row and restyles buttonMeasure to the icon of the
                // current mode; any mode other than touch or drag gets the laser icon.
                isMeasureButtonsVisible = !isMeasureButtonsVisible;
                setMeasureButtonVisibility(isMeasureButtonsVisible);

                switch (measureMode) {
                    case LASER:
                    default:
                        buttonMeasure.setStyle(AssetManager.ibsLaser);
                        break;
                    case ANGLE_TOUCH:
                        buttonMeasure.setStyle(AssetManager.ibsTouch);
                        break;
                    case ANGLE_DRAG_CIRCLES:
                        buttonMeasure.setStyle(AssetManager.ibsDrag);
                        break;
                }
            }
        });

        buttonReset.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);

                // Acts on press. Laser mode recentres the lines, touch mode zeroes the touch
                // angles, and drag mode removes every child of stageTouch.
                switch (measureMode) {
                    case LASER:
                        resetLinePositions();
                        break;
                    case ANGLE_TOUCH:
                        angleTouchDisplay = 0;
                        angleTouchDrawCircle = 0;
                        angleTouchRotateLine = 0;
                        break;
                    case ANGLE_DRAG_CIRCLES:
                        // The old actor and its circles leave stageTouch. A new one is created on
                        // the next touch.
                        stageTouch.getRoot().clearChildren();
                        actorAngle = null;
                        angleDragCircles = 0;
                        break;
                }

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Release recentres the lines in every mode.
                resetLinePositions();
            }
        });

        buttonRecord.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Quick save writes straight to the database; otherwise the readings go in a
                // Bundle to the record activity.
                if (game.isQuickSave) {
                    quickSave();
                    deviceCameraControl.showToast(mContext.getString(R.string.measurement_saved),
                            Toast.LENGTH_LONG);
                } else {
                    Bundle bundle = new Bundle();

                    // Rounding writes back into the fields, so the bundle carries the rounded
                    // values; update overwrites these fields on the next frame.
                    angleLaserDisplay = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, angleLaserDisplay);
                    pitch = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, pitch);
                    roll = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, roll);
                    bundle.putFloat("Pitch", pitch);
                    bundle.putFloat("Roll", roll);
                    bundle.putFloat("Azimuth", azimuth);
                    bundle.putString("Bearing", bearing);

                    // The "Angle" key takes the value of the current mode; every mode other than
                    // laser and touch sends the drag-circle angle.
                    if (measureMode == LASER)
                        bundle.putFloat("Angle", angleLaserDisplay);
                    else if (measureMode == ANGLE_TOUCH)
                        bundle.putFloat("Angle", angleTouchDisplay);
                    else
                        bundle.putFloat("Angle", angleDragCircles);

                    deviceCameraControl.startRecordActivity(bundle);
                }
            }
        });
    }

    /**
     * The measure-mode buttons act on press: each sets measureMode, restyles buttonMeasure and
     * hides the row.
     */
    private void addMeasureButtonListeners() {
        buttonAngleDrag.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);

                measureMode = ANGLE_DRAG_CIRCLES;
                buttonMeasure.setStyle(AssetManager.ibsDrag);
                if (!isAngleMeasureToastShown) {
                    deviceCameraControl.showToast(mContext.getString(R.string.laser_level_hint_draw_angle), Toast.LENGTH_LONG);
                    isAngleMeasureToastShown = true;
                }
                setMeasureButtonVisibility(false);
                return true;
            }
        });

        buttonAngleTouch.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);

                measureMode = ANGLE_TOUCH;
                if (!isAngleTouchToastShown) {
                    deviceCameraControl.showToast(mContext.getString(R.string.laser_level_hint_drag_angle), Toast.LENGTH_LONG);
                    isAngleTouchToastShown = true;
                }
                buttonMeasure.setStyle(AssetManager.ibsTouch);
                setMeasureButtonVisibility(false);
                return true;
            }
        });

        buttonLaser.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);

                measureMode = LASER;
                buttonMeasure.setStyle(AssetManager.ibsLaser);
                setMeasureButtonVisibility(false);
                return true;
            }
        });

        // Calibration always works in laser mode, so this switches to laser and replaces every
        // other button with the calibration set.
        buttonCalibrate.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                measureMode = LASER;
                playSound(AssetManager.soundButton);

                setMainButtonVisibility(false);
                setMeasureButtonVisibility(false);
                setCalibrationButtonVisibility(true);
                return true;
            }
        });
    }

    private void addCalibrationButtonListeners() {
        buttonCal.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);

                // Records the current readings as the zero point. The readings already include the
                // stored offsets, so the offsets are corrected by 180 - horizontal and -vertical,
                // which makes later readings in this pose come out level. The values are persisted
                // through the game object.
                angleCalibrationRoll += 180 - angleLaserHorizontal;
                // Example with zero offsets: horizontal 178 and vertical 1.5 give offsets of 2 and
                // -1.5. The same pose then reads horizontal 180, shown as 0 by the fold, and
                // vertical 0.
                angleCalibrationPitch -= angleLaserVertical;
                game.saveCalibrationAngle(angleCalibrationRoll, angleCalibrationPitch);
                return true;
            }
        });

        buttonCalReset.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);

                // Stores zero offsets, so later readings are the raw mapped sensor angles.
                angleCalibrationRoll = 0;
                angleCalibrationPitch = 0;
                game.saveCalibrationAngle(angleCalibrationRoll, angleCalibrationPitch);
                return true;
            }
        });

        buttonCalOk.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);

                // Leaves calibration: brings back the main buttons, keeps the measure row hidden,
                // returns to laser mode and clears the checked state of the measure group.
                setMainButtonVisibility(true);
                setMeasureButtonVisibility(false);
                setCalibrationButtonVisibility(false);
                measureMode = LASER;
                buttonGroupMeasure.uncheckAll();

                return true;
            }
        });
    }

    private void addStageListeners() {
        // Handles touches that reach stageTouch: measurement placement on single touches, and zoom
        // through the drag handler when two fingers move.
        stageTouch.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A measurement touch starts only with a single finger (pointer 0 down, pointer 1
                // not); a second finger is left to the drag handler for zoom.
                if (Gdx.input.isTouched(0) && !Gdx.input.isTouched(1)) {

                    setMeasureButtonVisibility(false);
                    if (measureMode == ANGLE_DRAG_CIRCLES) {
                        // In drag mode, a touch on an existing circle is forwarded to the actor so
                        // the circle moves. Any other touch creates the actor on first use and
                        // forwards to it.
                        if (actorAngle != null && event.getTarget() instanceof ActorDraggableCircle)
                            actorAngle.touchDown(event, x, y, pointer, button);
                        else {
                            if (actorAngle == null) {
                                actorAngle = new ActorCustomAngle();
                                stageTouch.addActor(actorAngle);
                            }
                            actorAngle.touchDown(event, x, y, pointer, button);
                        }
                    } else {
                        setSingleTouchEvents(event, x, y);
                    }
                }

                // Returning true makes the stage send this pointer's later drag and up events to
                // this listener.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (measureMode == ANGLE_DRAG_CIRCLES && actorAngle != null)
                    actorAngle.touchUp(event, x, y, pointer, button);

                // If pointer 0 is still down and pointer 1 is not after a lift, single-touch
                // placement is applied again at the event's coordinates.
                if (Gdx.input.isTouched(0) && !Gdx.input.isTouched(1))
                    setSingleTouchEvents(event, x, y);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (measureMode == ANGLE_DRAG_CIRCLES && actorAngle != null)
                    actorAngle.touchDragged(event, x, y, pointer);

                // Every drag also runs the one-finger/two-finger dispatch, which may place lines,
                // set the touch angle or zoom.
                setScreenTouchEvents(event, x, y);
            }
        });
    }

    /**
     * Builds a measurement record from the current mode and readings and inserts it through the
     * game's database manager; the title separates laser from both angle modes.
     */
    private void quickSave() {
        if (game.isQuickSave) {
            MeasurementLaser measurementLaser = new MeasurementLaser();
            measurementLaser.setDate(System.currentTimeMillis());
            measurementLaser.setNote("Note is not available");

            angleLaserDisplay = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, angleLaserDisplay);
            pitch = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, pitch);
            roll = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, roll);
            if (measureMode == LASER) {
                measurementLaser.setTitle(mContext.getString(R.string.measurement_laser_measurement));
                measurementLaser.setAngle(angleLaserDisplay);
            } else if (measureMode == ANGLE_TOUCH) {
                measurementLaser.setTitle(mContext.getString(R.string.measurement_angle_measurement));
                measurementLaser.setAngle(angleTouchDisplay);
            } else {
                measurementLaser.setTitle(mContext.getString(R.string.measurement_angle_measurement));
                measurementLaser.setAngle(angleDragCircles);
            }

            measurementLaser.setAzimuth(azimuth);
            measurementLaser.setPitch(pitch);
            measurementLaser.setRoll(roll);
            measurementLaser.setBearing(bearing);
            game.mDatabaseManager.insertLaserAngle(measurementLaser);
        }
    }

    private void setMainButtonVisibility(boolean isVisible) {
        for (ImageButton button : buttonListMain)
            button.setVisible(isVisible);
    }

    /**
     * Iterates the shared group's buttons, so every button in that group follows the flag.
     */
    private void setMeasureButtonVisibility(boolean isVisible) {
        isMeasureButtonsVisible = isVisible;
        for (ImageButton button : buttonGroupMeasure.getButtons())
            button.setVisible(isVisible);
    }

    private void setCalibrationButtonVisibility(boolean isVisible) {
        for (ImageButton button : buttonListCalibration)
            button.setVisible(isVisible);
    }

    private void setScreenTouchEvents(InputEvent event, float x, float y) {
        // Cleared first, so only a drag that currently has two fingers sets it again.
        isMultipleTouch = false;

        if (Gdx.input.isTouched(0) && !Gdx.input.isTouched(1)) {
            // Drag mode is left out because actorAngle already handled the drag in the listener.
            if (measureMode != ANGLE_DRAG_CIRCLES)
                setSingleTouchEvents(event, x, y);
        } else if (Gdx.input.isTouched(0) && Gdx.input.isTouched(1))
            setMultiTouchEvent();
    }

    /**
     * The drag lines are centred 90 units right of the touch point, and their origin is set to the
     * middle so that update's rotation pivots there.
     */
    private void setSingleTouchEvents(InputEvent event, float x, float y) {
        if (measureMode == LASER) {
            spriteLineHD.setPosition(x + 90 - spriteLineHD.getWidth() / 2, y - spriteLineHD.getHeight() / 2);
            spriteLineVD.setPosition(x + 90 - spriteLineVD.getWidth() / 2, y - spriteLineVD.getHeight() / 2);
            spriteLineHD.setOriginCenter();
            spriteLineVD.setOriginCenter();
        } else if (measureMode == ANGLE_TOUCH) {
            // atan2 of the offset from the screen centre gives the direction in degrees,
            // counter-clockwise from the positive x axis. Example: a touch 100 left of and 100
            // below the centre gives -135, so the line angle is -135, the display 135 and the
            // circle angle 225.
            angleTouchRotateLine = (float) Math.atan2(y - screenHeight / 2, x - screenWidth / 2) * MathUtils.radiansToDegrees;
            angleTouchDrawCircle = angleTouchRotateLine;
            angleTouchDisplay = angleTouchRotateLine;
            if (angleTouchRotateLine < 0) {
                angleTouchDisplay = -1 * angleTouchRotateLine;
                angleTouchDrawCircle = 360 + angleTouchRotateLine;
            }
            angleTouchDisplay = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, angleTouchDisplay);
        }
    }

    /**
     * Zooms one step per drag event in the direction the finger distance moved, and does nothing
     * when it is unchanged. Raw screen coordinates are enough because only the change in distance
     * is used.
     */
    private void setMultiTouchEvent() {
        isMultipleTouch = true;

        touchX1 = Gdx.input.getX(0);
        touchX2 = Gdx.input.getX(1);
        touchY1 = Gdx.input.getY(0);
        touchY2 = Gdx.input.getY(1);
        touchDist = (float) Math.sqrt((touchX1 - touchX2) * (touchX1 - touchX2) + (touchY1 - touchY2) * (touchY1 - touchY2));

        if (touchDist > touchDistPrev)
            deviceCameraControl.setZoomAsync(1);
        else if (touchDist < touchDistPrev)
            deviceCameraControl.setZoomAsync(-1);

        touchDistPrev = touchDist;
    }

    /**
     * Red HD and VD are the movable measuring lines, green HS and VS the fixed axes. All four
     * start as horizontal strips three screen widths long and 2 thick, and resetLinePositions then
     * places them.
     */
    private void setLineSprites() {
        spriteLineHD = AssetManager.lineHorizontal1;
        spriteLineVD = AssetManager.lineVertical1;
        spriteLineHS = AssetManager.lineHorizontal2;
        spriteLineVS = AssetManager.lineVertical2;
        // Copying the sprite keeps this line's size and colour from changing the lineHorizontal1
        // asset that spriteLineHD also references.
        spriteLineAngleMeasure = new Sprite(AssetManager.lineHorizontal1);

        spriteLineHD.setSize(screenWidth * 3, 2);
        spriteLineVD.setSize(screenWidth * 3, 2);
        spriteLineHS.setSize(screenWidth * 3, 2);
        spriteLineVS.setSize(screenWidth * 3, 2);
        spriteLineAngleMeasure.setSize(screenWidth, 2);

        spriteLineHD.setColor(Color.RED);
        spriteLineVD.setColor(Color.RED);
        spriteLineHS.setColor(Color.GREEN);
        spriteLineVS.setColor(Color.GREEN);
        spriteLineAngleMeasure.setColor(Color.RED);

        resetLinePositions();
    }

    /**
     * The style string picks the moving sprite; any other value leaves both leveling sprites null,
     * which turns off updateLeveling and drawLeveling. Both copies are centred, and the static
     * copy is made before the red tint is applied and then set to green at 20% alpha. resume calls
     * this again, so a changed style takes effect.
     */
    private void setLevelingSprites() {
        spriteLeveling = null;
        spriteLevelingStatic = null;
        String style = game.getLevelingStyle();

        switch (style) {
            case "Square":
                spriteLeveling = new Sprite(AssetManager.spriteSquareLevel);
                break;
            case "Line":
                spriteLeveling = new Sprite(AssetManager.spriteLineLevel);
                break;
            case "Circle":
                spriteLeveling = new Sprite(AssetManager.spriteCircleLevel);
                break;
            default:
                spriteLeveling = null;
                break;
        }

        if (spriteLeveling != null) {
            spriteLeveling.setPosition(screenWidth / 2 - spriteLeveling.getWidth() / 2,
                    screenHeight / 2 - spriteLeveling.getHeight() / 2);
            spriteLevelingStatic = new Sprite(spriteLeveling);
            spriteLevelingStatic.setColor(0,1,0, 0.2f);
            spriteLeveling.setColor(Color.RED);
        }
    }

    /**
     * Each long line starts at x = -screenWidth, so its middle lands at screenWidth / 2, at
     * screen-centre height. VS is rotated 90° about that middle to form the vertical axis. The
     * angle line's origin (0, 1) is its left end at half thickness, so it turns about the screen
     * centre.
     */
    private void resetLinePositions() {
        spriteLineHD.setPosition(-screenWidth, screenHeight / 2 - 1);
        spriteLineVD.setPosition(-screenWidth, screenHeight / 2 - 1);
        spriteLineHS.setPosition(-screenWidth, screenHeight / 2 - 1);
        spriteLineVS.setPosition(-screenWidth, screenHeight / 2 - 1);
        spriteLineAngleMeasure.setPosition(screenWidth / 2, screenHeight / 2 - 1);
        spriteLineHD.setOriginCenter();
        spriteLineVD.setOriginCenter();
        spriteLineVS.setOriginCenter();
        spriteLineVS.setRotation(90f);
        spriteLineAngleMeasure.setOrigin(0, 1);
    }

    /**
     * Sensor angles are read first because the sprite rotations and the leveling below depend on
     * them.
     */
    private void update() {
        getRotationAngles();
        getCompassAngles();
        stageButtons.act();
        date.setTime(System.currentTimeMillis());

        // Once bytes arrive, the photo is merged and saved, the preview restarts and the main
        // buttons return; the measure row stays hidden.
        if (mode == Mode.waitImageProcessing) {
            if (deviceCameraControl.getImageData() != null) {
                saveImage();
                mode = Mode.preview;
                deviceCameraControl.startPreviewAsync();
                setMainButtonVisibility(true);
            }
        }

        // HD turns by the negated laser rotation and VD by 90 minus it, which keeps the pair
        // perpendicular; at rotation 0, HD lies flat and VD stands upright.
        spriteLineHD.setRotation(-1 * angleLaserRotation);
        spriteLineVD.setRotation(90 - angleLaserRotation);
        spriteLineAngleMeasure.setRotation(angleTouchRotateLine);

        updateLeveling();

        if (stageTouch != null)
            stageTouch.act();

        // Only drag mode with an existing actor refreshes this value, so it keeps its last reading
        // after a switch to another mode.
        if (measureMode == ANGLE_DRAG_CIRCLES && actorAngle != null)
            angleDragCircles = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, actorAngle.angleMeasured);
    }

    private void getRotationAngles() {
        if (sensorController.hasRotationVector)
            getAnglesFromRotationVector();
        else
            getAnglesFromAccelerometer();
    }

    /**
     * Takes roll and pitch from the controller, maps roll so that a level device reads 180, then
     * adds the calibration offsets before deriving the display and rotation angles.
     */
    private void getAnglesFromRotationVector() {
        angleLaserHorizontal = sensorController.roll;
        angleLaserVertical = sensorController.pitch;

        // Examples: roll -30 becomes -150, roll 200 becomes -20, and roll 30 becomes 150.
        if (angleLaserHorizontal < 0)
            angleLaserHorizontal = -180 - angleLaserHorizontal;
        else if (angleLaserHorizontal >= 180)
            angleLaserHorizontal = -(angleLaserHorizontal - 180);
        else
            angleLaserHorizontal = 180 - angleLaserHorizontal;

        angleLaserHorizontal += angleCalibrationRoll;
        angleLaserVertical += angleCalibrationPitch;

        // Example with zero offsets: horizontal 150 gives 330, so the rotation is 330.0 and the
        // fold makes the display 30. Horizontal -150 gives 30 for both.
        angleLaserDisplay = (angleLaserHorizontal + 180) % 360;
        // Only the rotation is rounded to 0.1 degree here; the display value is left unrounded.
        angleLaserRotation = Math.round(10 * angleLaserDisplay) / 10.0f;

        if (angleLaserDisplay > 180) // fold display angle into 0..180
            angleLaserDisplay = (180 - angleLaserHorizontal) % 360;
        if (angleLaserDisplay < 0)
            angleLaserDisplay = (angleLaserDisplay + 360) % 360;

        roll = angleLaserDisplay;
        pitch = angleLaserVertical;
    }

    /**
     * Used when there is no rotation vector: roll comes from the controller's computed angleYX and
     * pitch from angleZX, each with its calibration offset and its own smoothing.
     */
    private void getAnglesFromAccelerometer() {
        // smoothing
        angleLaserHorizontal = sensorController.angleYX + angleCalibrationRoll;
        // A change under 0.1 keeps the previous value, a change under 20 blends 15% new with 85%
        // old, and a larger jump is taken as is. Example: previous 10 and raw 12 give 10.3.
        if (Math.abs(angleLaserHorizontal - angleLaserHorizontalPrev) < 0.1)
            angleLaserHorizontal = angleLaserHorizontalPrev;
        else if (Math.abs(angleLaserHorizontal - angleLaserHorizontalPrev) < 20)
            angleLaserHorizontal = angleLaserHorizontal * 0.15f + angleLaserHorizontalPrev * 0.85f;
        angleLaserHorizontalPrev = angleLaserHorizontal;

        angleLaserDisplay = (angleLaserHorizontal + 180) % 360;
        // Unlike the rotation-vector path, the display is rounded to 0.1 before the fold, and the
        // rotation takes that unfolded value.
        angleLaserDisplay = Math.round(10 * angleLaserDisplay) / 10.0f;
        angleLaserRotation = angleLaserDisplay;

        if (angleLaserDisplay > 180) // fold display angle into 0..180
            angleLaserDisplay = (180 - angleLaserHorizontal) % 360;
        if (angleLaserDisplay < 0)
            angleLaserDisplay = (angleLaserDisplay + 360) % 360;

        roll = angleLaserDisplay;

        angleLaserVertical = sensorController.angleZX + angleCalibrationPitch;
        // Pitch passes through SensorFilters.movingAverage with a window of 20 and then lowPass
        // with a factor of 0.15 against the previous result.
        angleLaserVertical = SensorFilters.movingAverage(rollingAverageVertical, angleLaserVertical, 20);
        angleLaserVertical = SensorFilters.lowPass(angleLaserVerticalPrev, angleLaserVertical, 0.15f);
        angleLaserVerticalPrev = angleLaserVertical;
        pitch = angleLaserVertical;
    }

    /**
     * Without a compass source, azimuth and bearing keep their initial 0 and "-".
     */
    private void getCompassAngles() {
        if (hasMagneticFieldSensor) {
            azimuth = (int) sensorController.azimuth;
            bearing = sensorController.getBearing(azimuth);
        }
    }

    private void updateLeveling() {
        if (spriteLeveling == null) return;

        spriteLeveling.setOriginCenter();
        // The sprite moves down 10 units per degree of vertical angle; for example, 2° puts it 20
        // units below centre.
        spriteLeveling.setY(screenHeight / 2 - spriteLeveling.getHeight() / 2 - angleLaserVertical * 10);
        spriteLeveling.setRotation(-1 * angleLaserRotation);

        // Laser mode colours by pitch alone: above 1° red, from 0.5° to 1° yellow, and at most
        // 0.5° green.
        if (measureMode == LASER) {
            if (Math.abs(pitch) > 1.0f) spriteLeveling.setColor(Color.RED);
            else if (Math.abs(pitch) <= 1.0f && Math.abs(pitch) > 0.5f) spriteLeveling.setColor(Color.YELLOW);
            else spriteLeveling.setColor(Color.GREEN);
        } else {
            // Other modes use both angles. Both under 1° is green, one under 1° with the other in
            // 1..2° is yellow, and anything else is red. Example: pitch 0.5 and roll 1.5 give
            // yellow; 1.5 and 1.5 give red.
            if (Math.abs(pitch) < 1.0f && Math.abs(roll) < 1.0f) spriteLeveling.setColor(Color.GREEN);
            else if ((Math.abs(pitch) < 1.0f && Math.abs(roll) >= 1.0f && Math.abs(roll) < 2)
                    || (Math.abs(roll) < 1.0f && Math.abs(pitch) >= 1.0f && Math.abs(pitch) < 2.0f))
                spriteLeveling.setColor(Color.YELLOW);
            else spriteLeveling.setColor(Color.RED);
        }
    }

    private void drawMeasureAngleLines() {
        if (measureMode == ANGLE_DRAG_CIRCLES && actorAngle != null)
            actorAngle.drawLines(shapeRenderer);
    }

    private void drawLeveling() {
        if (spriteLeveling == null)
            return;

        // The static copy is drawn for every style but "Line".
        if (!"Line".equals(game.levelingStyle))
            spriteLevelingStatic.draw(game.batch);

        // The moving sprite is drawn after the static copy so it lies on top.
        spriteLeveling.draw(game.batch);
    }

    /**
     * One batch pass draws all sprites: the angle indicator, the axis lines, the measuring lines,
     * the display and compass, then the leveling on top.
     */
    private void drawImages() {
        game.batch.begin();
        if (game.isAngleIndicatorEnabled)
            spriteAngleIndicator.draw(game.batch);

        // linesAxis 0 draws no axis, 1 the horizontal, 2 the vertical, and any other value both;
        // linesMeasurement below uses the same scheme for the red lines, which are drawn only in
        // laser mode.
        switch (game.linesAxis) {
            case 0:
                break;
            case 1:
                spriteLineHS.draw(game.batch);
                break;
            case 2:
                spriteLineVS.draw(game.batch);
                break;
            default:
                spriteLineHS.draw(game.batch);
                spriteLineVS.draw(game.batch);
                break;
        }

        if (measureMode == ANGLE_TOUCH)
            spriteLineAngleMeasure.draw(game.batch);
        else if (measureMode == LASER) {
            switch (game.linesMeasurement) {
                case 0:
                    break;
                case 1:
                    spriteLineHD.draw(game.batch);
                    break;
                case 2:
                    spriteLineVD.draw(game.batch);
                    break;
                default:
                    spriteLineHD.draw(game.batch);
                    spriteLineVD.draw(game.batch);
                    break;
            }
        }
        drawDisplayAndCompassImages();
        drawLeveling();
        game.batch.end();
    }

    private void drawDisplayAndCompassImages() {
        spriteDisplay.draw(game.batch);
        if (hasMagneticFieldSensor) {
            spriteCompassDirections.draw(game.batch);
            // libGDX rotation is counter-clockwise, so an azimuth of 90 turns the indicator 270°
            // counter-clockwise, which is 90° clockwise.
            spriteDisplayCompassIndicator.setRotation(360 - azimuth);
            spriteDisplayCompassIndicator.draw(game.batch);
        }
    }

    /**
     * Opens its own batch pass because it runs after stageButtons.draw, which begins and ends the
     * shared batch itself.
     */
    private void drawActorAngleCircles() {
        if (measureMode == ANGLE_DRAG_CIRCLES) {
            if (actorAngle == null) return;

            game.batch.begin();
            actorAngle.drawCircles(game.batch);
            game.batch.end();
        }
    }

    /**
     * The font scale changes within this pass: 0.8 for the main values, 0.5 in drawTextCompass,
     * 0.6 for the date, then back to 1.
     */
    private void drawText() {
        game.batch.begin();
        font.getData().setScale(0.8f);
        font.setColor(game.colorText);
        fontCenter.setColor(game.colorText);

        // top left display
        if (measureMode == LASER) {
            layoutTopLeftDisplay.setText(font, decimalFormat.format(angleLaserDisplay) + degreeIcon);
        } else if (measureMode == ANGLE_TOUCH) {
            layoutTopLeftDisplay.setText(font, decimalFormat.format(angleTouchDisplay) + degreeIcon);
        } else if (measureMode == ANGLE_DRAG_CIRCLES) {
            layoutTopLeftDisplay.setText(font, decimalFormat.format(angleDragCircles) + degreeIcon);
        }

        // Centres the measured text horizontally on the display sprite; font.draw takes y as the
        // top of the text, placed 15 units above the display centre.
        float x = displayCenterX - layoutTopLeftDisplay.width / 2;
        float y = displayCenterY + 15;
        font.draw(game.batch, layoutTopLeftDisplay, x, y);

        // zoom ratio
        float xPosTextZoom = 300;
        float yPosTextZoom = 500;
        // Shown only during a pinch and while the camera control reports a positive zoom ratio.
        if (isMultipleTouch && deviceCameraControl.getZoomRatio() > 0)
            font.draw(game.batch, "Zoom " + deviceCameraControl.getZoomRatio() + "x", xPosTextZoom, yPosTextZoom);

        // middle center
        if (game.isFontCenterEnabled) {
            // The centre text's left and top edges are placed at the screen centre point.
            if (measureMode == LASER)
                fontCenter.draw(game.batch, decimalFormat.format(angleLaserDisplay) + degreeIcon, screenWidth / 2, screenHeight / 2);
            else if (measureMode == ANGLE_TOUCH)
                fontCenter.draw(game.batch, decimalFormat.format(angleTouchDisplay) + degreeIcon, screenWidth / 2, screenHeight / 2);
            else
                fontCenter.draw(game.batch, decimalFormat.format(angleDragCircles) + degreeIcon, screenWidth / 2, screenHeight / 2);
        }

        // compass and pitch/roll values
        if (game.isCompassEnabled) drawTextCompass();

        // date next to the display
        font.getData().setScale(0.6f);
        if (game.isDateEnabled)
            font.draw(game.batch, "" + simpleDateFormat.format(date),
                    spriteDisplay.getX() + spriteDisplay.getWidth() + 10,
                    spriteDisplay.getY() + spriteDisplay.getHeight() - 10);

        font.getData().setScale(1f);
        game.batch.end();
    }

    /**
     * Fixed positions along the bottom: azimuth and bearing on the left, only with a compass
     * source, and pitch and roll always on the right; labels at y 140, values at y 105.
     */
    private void drawTextCompass() {
        font.getData().setScale(0.5f);
        if (hasMagneticFieldSensor) {
            font.draw(game.batch, LibGDXMain.stringAzimuth, 155, 140);
            font.draw(game.batch, LibGDXMain.stringBearing, 325, 140);
            font.draw(game.batch, azimuth + degreeIcon, 165, 105);
            font.draw(game.batch, bearing, 325, 105);
        }
        font.draw(game.batch, LibGDXMain.stringPitch, 880, 140);
        font.draw(game.batch, LibGDXMain.stringRoll, 1050, 140);
        font.draw(game.batch, decimalFormat.format(pitch) + degreeIcon, 885, 105);
        font.draw(game.batch, decimalFormat.format(roll) + degreeIcon, 1055, 105);
    }

    /**
     * In touch-angle mode, fills a red arc of radius 50 at the screen centre between the x axis
     * and the touch direction.
     */
    private void drawShapeRenderer() {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.GREEN);
        shapeRenderer.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(Color.RED);
        // Example: a line angle of 135 draws from 0 through 135°. A line angle of -135 has a
        // circle angle of 225 and draws from 225 through 135° to 360, the side below the axis.
        if (measureMode == ANGLE_TOUCH) {
            if (angleTouchRotateLine >= 0)
                shapeRenderer.arc(screenWidth / 2, screenHeight / 2, 50, 0, angleTouchDrawCircle);
            else
                shapeRenderer.arc(screenWidth / 2, screenHeight / 2, 50, angleTouchDrawCircle, 360 - angleTouchDrawCircle);
        }
        shapeRenderer.end();
    }

    /**
     * Clears colour and depth to transparent black (alpha 0) and sets up depth testing with LEQUAL
     * and a clear depth of 1.
     */
    private void clearLibGDXScreen() {
        Gdx.gl.glClearColor(0f, 0f, 0f, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glEnable(GL20.GL_TEXTURE);
        Gdx.gl.glEnable(GL20.GL_TEXTURE_2D);
        Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
        Gdx.gl.glClearDepthf(1.0f);
    }

    /**
     * Grabs the whole rendered frame in top-down row order, decodes the camera's image bytes into
     * a Pixmap, draws the grab over it and saves the result as JPEG.
     */
    private void saveImage() {
        Pixmap screenshot = getScreenshot(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        Pixmap cameraImage = new Pixmap(deviceCameraControl.getImageData(), 0, deviceCameraControl.getImageData().length);
        Pixmap result = merge2Pixmaps(cameraImage, screenshot); // cameraImage was changed, now = result
        deviceCameraControl.saveAsJpeg(result);
        // result is the same object as cameraImage, so disposing result also releases the camera
        // pixmap.
        screenshot.dispose();
        result.dispose();
    }

    /**
     * Scales pixmap2 to fit inside pixmap1 with its aspect ratio kept, centres it and draws onto
     * pixmap1 in place. Example: a 1920x1080 grab on a 4000x3000 photo takes the else branch; the
     * scale is 4000/1920 ≈ 2.083 and the height 2250, so the y offset is 375 and the overlay spans
     * the full width with bands above and below.
     */
    private Pixmap merge2Pixmaps(Pixmap pixmap1, Pixmap pixmap2) {
        float pixmap1_aspectRatio = (float)pixmap1.getWidth() / (float)pixmap1.getHeight();
        float pixmap2_aspectRatio = (float)pixmap2.getWidth() / (float)pixmap2.getHeight();
        float scale; // scaling factor to ensure pixmap2 is scaled to be within pixmap1's bounds

        if (pixmap2_aspectRatio < pixmap1_aspectRatio) { // pixmap2 is taller and thinner than pixmap1
            // In the narrower case, heights are matched instead and the overlay is centred
            // horizontally.
            scale = (float)pixmap1.getHeight() / (float)pixmap2.getHeight();
            int x_pos = (pixmap1.getWidth() - (int) (scale * pixmap2.getWidth())) / 2;
            pixmap1.drawPixmap(pixmap2, 0, 0, pixmap2.getWidth(), pixmap2.getHeight(), x_pos, 0, (int) (scale * pixmap2.getWidth()), pixmap1.getHeight());
        } else {
            scale = (float)pixmap1.getWidth() / (float)pixmap2.getWidth();
            int y_pos = (pixmap1.getHeight() - (int) (scale * pixmap2.getHeight())) / 2;
            pixmap1.drawPixmap(pixmap2, 0, 0, pixmap2.getWidth(), pixmap2.getHeight(), 0, y_pos, pixmap1.getWidth(), (int) (scale * pixmap2.getHeight()));
        }
        return pixmap1;
    }

    /**
     * Reads the w×h block at (x, y) from the current GL framebuffer straight into the pixmap's
     * buffer as RGBA bytes.
     */
    private Pixmap getScreenshot(int x, int y, int w, int h, boolean flipY) {
        // A pack alignment of 1 makes every row exactly w*4 bytes with no padding, which the row
        // offsets below rely on.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

        final Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = pixmap.getPixels();
        Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);

        final byte[] lines = new byte[w * h * 4];

        // OpenGL returns rows bottom-up, so the loop copies source row h-i-1 into row i of a
        // temporary array and writes it back. Example: with h = 3, output row 0 comes from source
        // row 2.
        if (flipY) {
            final int numBytesPerLine = w * 4;
            for (int i = 0; i < h; i++) {
                pixels.position((h - i - 1) * numBytesPerLine);
                pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
            }
            pixels.clear();
            pixels.put(lines);
        } else {
            pixels.clear();
            pixels.get(lines);
        }

        return pixmap;
    }

    /**
     * Plays only when a sound is loaded and the sound setting is on.
     */
    private void playSound(Sound sound) {
        if (sound != null && game.isSoundPlay)
            sound.play();
    }

    /**
     * Updates the shared viewport, which both stages and their hit testing use.
     */
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        game.viewport.update(width, height);
    }

    /**
     * Reapplies settings that may have changed while paused: leveling style, display background,
     * text colour, decimal digits, button opacity and date format.
     */
    @Override
    public void resume() {
        super.resume();
        setLevelingSprites();

        if (game.styleDisplayBackground.equals("1")) {
            spriteDisplay.setRegion(AssetManager.atlas.findRegion("display_green"));
            spriteDisplay.setColor(1f, 1f, 1f, 0.7f);
        } else {
            spriteDisplay.setRegion(AssetManager.atlas.findRegion("display_neon"));
            spriteDisplay.setColor(1f, 1f, 1f, 1f);
        }

        spriteAngleIndicator.setColor(game.colorText);

        // The flash is forced off and the flash button restyled, so the button's state matches the
        // camera after resuming.
        flashMode = FLASH_MODE_OFF;
        deviceCameraControl.setFlashMode(FLASH_MODE_OFF);
        buttonFlash.setStyle(AssetManager.ibsFlashOff);

        switch (game.decimalDigit) {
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

        float opacity = game.buttonOpacity / 100f;
        buttonMeasure.setColor(1f, 1f, 1f, opacity);
        buttonFlash.setColor(1f, 1f, 1f, opacity);
        buttonSwitchCam.setColor(1f, 1f, 1f, opacity);
        buttonFreeze.setColor(1f, 1f, 1f, opacity);
        buttonReset.setColor(1f, 1f, 1f, opacity);
        buttonCapture.setColor(1f, 1f, 1f, opacity);
        buttonRecord.setColor(1f, 1f, 1f, opacity);

        simpleDateFormat = new SimpleDateFormat(game.dateFormatString, Locale.getDefault());
    }

    /**
     * Releases the objects this screen created and nulls them, so a second call skips them; the
     * AssetManager sprites, buttons and fonts are not disposed here.
     */
    @Override
    public void dispose() {
        super.dispose();

        if (shapeRenderer != null) {
            shapeRenderer.dispose();
            shapeRenderer = null;
        }

        if (actorAngle != null) {
            actorAngle.dispose();
            actorAngle = null;
        }

        if (stageButtons != null) {
            stageButtons.dispose();
            stageButtons = null;
        }

        if (stageTouch != null) {
            stageTouch.dispose();
            stageTouch = null;
        }
    }
}
