/*
 * Holds the app's shared UI assets in static fields so any screen can reach them without passing
 * references around. load builds everything in one pass from a texture atlas, two bitmap fonts and
 * two sound files. Sprites and button styles are cut from the atlas, buttons are built on those
 * styles, and four buttons are joined into a one-choice measurement group. Every field is null
 * until load runs, and ButtonStyleUtils reads atlas from here, so load must come first.
 */
package com.dalsatec.tools.laserlevel.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;

public class AssetManager {
    /**
     * Source of every sprite region and button image here, and owner of the GPU texture they draw
     * from, so it must stay loaded while any of them is drawn.
     */
    public static TextureAtlas atlas;

    public static BitmapFont font;
    public static BitmapFont fontCenter;

    public static Sprite spriteDisplayRadar;
    public static Sprite spriteCompassDirections;
    public static Sprite spriteDisplayCompassIndicator;

    public static Sprite spriteAngleIndicator;

    public static Sprite lineHorizontal1;
    public static Sprite lineHorizontal2;

    public static Sprite lineVertical1;
    public static Sprite lineVertical2;

    public static Sprite spriteLineLevel;
    public static Sprite spriteCircleLevel;
    public static Sprite spriteSquareLevel;

    public static ImageButtonStyle ibsCapture;
    public static ImageButtonStyle ibsFreezePlay;
    public static ImageButtonStyle ibsFreezePause;
    public static ImageButtonStyle ibsReset;
    public static ImageButtonStyle ibsRecord;
    public static ImageButtonStyle ibsFlashOff;
    public static ImageButtonStyle ibsFlashAuto;
    public static ImageButtonStyle ibsFlashOn;
    public static ImageButtonStyle ibsMeasure;
    public static ImageButtonStyle ibsSwitch;
    public static ImageButtonStyle ibsDrag;
    public static ImageButtonStyle ibsTouch;
    public static ImageButtonStyle ibsLaser;
    public static ImageButtonStyle ibsCalibrate;
    public static ImageButtonStyle ibsCalOk;

    public static ImageButton buttonCapture;
    public static ImageButton buttonFreeze;
    public static ImageButton buttonReset;
    public static ImageButton buttonRecord;
    public static ImageButton buttonFLash;
    public static ImageButton buttonMeasure;
    public static ImageButton buttonSwitchCam;
    public static ImageButton buttonAngleDrag;
    public static ImageButton buttonAngleTouch;
    public static ImageButton buttonLaser;
    public static ImageButton buttonCalibrate;
    public static ImageButton buttonCal;
    public static ImageButton buttonCalReset;
    public static ImageButton buttonCalOk;

    public static ButtonGroup<ImageButton> buttonGroupMeasurement;

    public static Sound soundButton;
    public static Sound soundShutter;

    /**
     * Must run before any field is read, on the thread that owns the GL context, because it
     * creates textures. Calling it again replaces every field with new objects while the previous
     * ones stay undisposed.
     */
    public static void load() {
        atlas = new TextureAtlas(Gdx.files.internal("graphics/texture_atlas_laser_level.atlas"));
        // Linear filtering is set on the first atlas page only, which smooths sprites drawn scaled
        // or rotated; regions on any further page keep the default filter.
        Texture atlasTexture = atlas.getTextures().first();
        atlasTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        spriteDisplayRadar = new Sprite(atlas.findRegion("display_green"));
        spriteCompassDirections = new Sprite(atlas.findRegion("display_compass"));
        spriteDisplayCompassIndicator = new Sprite(atlas.findRegion("display_compass_indicator"));
        spriteAngleIndicator = new Sprite(atlas.findRegion("indicator_anglemeter"));

        // All four line sprites come from one region; each is its own Sprite so its position,
        // rotation and scale can be set apart from the others.
        lineHorizontal1 = new Sprite(atlas.findRegion("line_horizontal"));
        lineVertical1 = new Sprite(atlas.findRegion("line_horizontal"));
        lineHorizontal2 = new Sprite(atlas.findRegion("line_horizontal"));
        lineVertical2 = new Sprite(atlas.findRegion("line_horizontal"));

        spriteLineLevel = new Sprite(atlas.findRegion("line"));
        spriteCircleLevel = new Sprite(atlas.findRegion("circle"));
        spriteSquareLevel = new Sprite(atlas.findRegion("rectangle"));

        font = new BitmapFont(Gdx.files.internal("fonts/font.fnt"));
        // getRegion gives the font's first page texture, so only that page gets linear filtering
        // for smoother scaled text.
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        fontCenter = new BitmapFont(Gdx.files.internal("fonts/font_roboto.fnt"));
        fontCenter.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);


        // Each style here has only an up image, so the buttons show the same background when
        // pressed or checked.
        ibsCapture = ButtonStyleUtils.getImageButtonStyleViaStrings("button_capture");
        ibsFreezePlay = ButtonStyleUtils.getImageButtonStyleViaStrings("button_play");
        ibsFreezePause = ButtonStyleUtils.getImageButtonStyleViaStrings("button_pause");
        ibsReset = ButtonStyleUtils.getImageButtonStyleViaStrings("button_reset");

        ibsMeasure = ButtonStyleUtils.getImageButtonStyleViaStrings("button_measure");
        ibsRecord = ButtonStyleUtils.getImageButtonStyleViaStrings("button_record");
        ibsFlashOff = ButtonStyleUtils.getImageButtonStyleViaStrings("button_flash_off");
        ibsFlashOn = ButtonStyleUtils.getImageButtonStyleViaStrings("button_flash_on");
        ibsFlashAuto = ButtonStyleUtils.getImageButtonStyleViaStrings("button_flash_auto");
        ibsSwitch = ButtonStyleUtils.getImageButtonStyleViaStrings("button_switch");

        ibsDrag = ButtonStyleUtils.getImageButtonStyleViaStrings("button_angle_drag");
        ibsTouch = ButtonStyleUtils.getImageButtonStyleViaStrings("button_angle_touch");
        ibsLaser = ButtonStyleUtils.getImageButtonStyleViaStrings("button_laser");
        ibsCalibrate = ButtonStyleUtils.getImageButtonStyleViaStrings("button_calibrate");

        ibsCalOk = ButtonStyleUtils.getImageButtonStyleViaStrings("button_ok");

        // buttonCal shares ibsCalibrate with buttonCalibrate, and buttonCalReset shares ibsReset
        // with buttonReset, so editing a field of either style object changes both buttons.
        buttonFLash = new ImageButton(ibsFlashOff);
        buttonSwitchCam = new ImageButton(ibsSwitch);
        buttonFreeze = new ImageButton(ibsFreezePause);
        buttonReset = new ImageButton(ibsReset);
        buttonCapture = new ImageButton(ibsCapture);
        buttonRecord = new ImageButton(ibsRecord);
        buttonMeasure = new ImageButton(ibsMeasure);
        buttonAngleDrag = new ImageButton(ibsDrag);
        buttonAngleTouch = new ImageButton(ibsTouch);
        buttonLaser = new ImageButton(ibsLaser);
        buttonCalibrate = new ImageButton(ibsCalibrate);
        buttonCal = new ImageButton(ibsCalibrate);
        buttonCalReset = new ImageButton(ibsReset);
        buttonCalOk = new ImageButton(ibsCalOk);

        buttonGroupMeasurement = new ButtonGroup<ImageButton>(
                buttonAngleDrag, buttonAngleTouch, buttonLaser, buttonCalibrate);
        // These image buttons carry no text for the group's setChecked to match, so laser, the
        // starting mode, is checked on the button itself.
        buttonLaser.setChecked(true);
        // A maximum and minimum of one make the group act as radio buttons: checking another mode
        // unchecks the current one, and clicking the checked button cannot leave none selected.
        buttonGroupMeasurement.setMaxCheckCount(1);
        buttonGroupMeasurement.setMinCheckCount(1);

        // Every button gets the same explicit 80 by 80 size in stage units, regardless of the
        // pixel size of its atlas image.
        buttonSwitchCam.setSize(80,80);
        buttonFLash.setSize(80,80);
        buttonMeasure.setSize(80,80);
        buttonReset.setSize(80,80);
        buttonFreeze.setSize(80,80);
        buttonRecord.setSize(80,80);
        buttonCapture.setSize(80,80);
        buttonAngleDrag.setSize(80,80);
        buttonAngleTouch.setSize(80,80);
        buttonLaser.setSize(80,80);
        buttonCalibrate.setSize(80,80);
        buttonCal.setSize(80,80);
        buttonCalReset.setSize(80,80);
        buttonCalOk.setSize(80,80);

        // newSound loads each clip fully into memory, which suits short effects played on demand.
        soundButton = Gdx.audio.newSound(Gdx.files.internal("audio/sound_button_click.wav"));
        soundShutter = Gdx.audio.newSound(Gdx.files.internal("audio/sound_shutter.wav"));
    }

    /**
     * Frees the atlas texture, both fonts and both sounds. Sprites, styles and buttons draw from
     * the atlas texture, so none of them may be drawn afterwards. The fields keep their old
     * references, and calling this before load throws NullPointerException.
     */
    public static void dispose() {
        atlas.dispose();
        font.dispose();
        fontCenter.dispose();
        soundButton.dispose();
        soundShutter.dispose();
    }

}
