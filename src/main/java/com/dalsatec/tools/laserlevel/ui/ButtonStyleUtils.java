/*
 * Builds scene2d button and checkbox styles from texture regions, wrapping each region in a new
 * TextureRegionDrawable. Each String overload looks its names up in AssetManager.atlas and
 * forwards them to the TextureRegion overload with the same slots, so AssetManager.load must have
 * run first. A name absent from the atlas makes findRegion return null. Every call returns a new
 * style object.
 */
package com.dalsatec.tools.laserlevel.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

public class ButtonStyleUtils {
    /**
     * When pressed, the button switches to regDown and colours the label firebrick. fontColor
     * refers to the shared Color.WHITE constant, so recolour it by assigning a new Color rather
     * than calling set on it.
     */
    public static TextButtonStyle getTextButtonStyleWithFont(TextureRegion regUp, TextureRegion regDown, BitmapFont fnt) {
        TextButtonStyle ts = new TextButtonStyle();
        ts.up = new TextureRegionDrawable(regUp);
        ts.fontColor = Color.WHITE;
        ts.down = new TextureRegionDrawable(regDown);
        ts.downFontColor = Color.FIREBRICK;
        ts.font = fnt;
        return ts;
    }

    /**
     * Same as the three-argument form plus a checked image; the label stays white while checked.
     */
    public static TextButtonStyle getTextButtonStyleWithFont(TextureRegion regUp, TextureRegion regDown, TextureRegion regChecked, BitmapFont fnt) {
        TextButtonStyle ts = new TextButtonStyle();
        ts.up = new TextureRegionDrawable(regUp);
        ts.fontColor = Color.WHITE;
        ts.down = new TextureRegionDrawable(regDown);
        ts.checked = new TextureRegionDrawable(regChecked);
        ts.checkedFontColor = Color.WHITE;
        ts.downFontColor = Color.FIREBRICK;
        ts.font = fnt;
        return ts;
    }

    public static TextButtonStyle getTextButtonStyleWithFont(String regUp, String regDown, BitmapFont fnt) {
        return getTextButtonStyleWithFont(AssetManager.atlas.findRegion(regUp), AssetManager.atlas.findRegion(regDown), fnt);
    }

    public static TextButtonStyle getTextButtonStyleWithFont(String regUp, String regDown, String regChecked, BitmapFont fnt) {
        return getTextButtonStyleWithFont(AssetManager.atlas.findRegion(regUp), AssetManager.atlas.findRegion(regDown), AssetManager.atlas.findRegion(regChecked), fnt);
    }

    /**
     * The regions fill the button's background slots for up, pressed and checked; no foreground
     * image is set.
     */
    public static ImageButtonStyle getImageButtonStyle(TextureRegion regUp, TextureRegion regDown, TextureRegion regChecked) {
        ImageButtonStyle ts = new ImageButtonStyle();
        ts.up = new TextureRegionDrawable(regUp);
        ts.down = new TextureRegionDrawable(regDown);
        ts.checked = new TextureRegionDrawable(regChecked);
        return ts;
    }

    /**
     * With only up set, the pressed and checked states fall back to this same image.
     */
    public static ImageButtonStyle getImageButtonStyle(TextureRegion regUp) {
        ImageButtonStyle ts = new ImageButtonStyle();
        ts.up = new TextureRegionDrawable(regUp);
        return ts;
    }

    public static ImageButtonStyle getImageButtonStyle(TextureRegion regUp, TextureRegion regDown) {
        ImageButtonStyle ts = new ImageButtonStyle();
        ts.up = new TextureRegionDrawable(regUp);
        ts.down = new TextureRegionDrawable(regDown);
        return ts;
    }

    public static ImageButtonStyle getImageButtonStyleViaStrings(String regUp) {
        return getImageButtonStyle(AssetManager.atlas.findRegion(regUp));
    }

    public static ImageButtonStyle getImageButtonStyleViaStrings(String regUp, String regDown) {
        return getImageButtonStyle(AssetManager.atlas.findRegion(regUp), AssetManager.atlas.findRegion(regDown));

    }

    public static ImageButtonStyle getImageButtonStyleViaStrings(String regUp, String regDown, String regChecked) {
        return getImageButtonStyle(AssetManager.atlas.findRegion(regUp), AssetManager.atlas.findRegion(regDown), AssetManager.atlas.findRegion(regChecked));
    }

    /**
     * All buttons share one style object, so a change to its fields shows on every button. For
     * example, length 3 gives three buttons and one style, and a length of zero or below gives an
     * empty array.
     */
    public static Array<ImageButton> getImageButtonsArray(String regUp, String regDown, String regChecked, int length) {
        Array<ImageButton> array = new Array<ImageButton>();
        ImageButtonStyle is = getImageButtonStyle(AssetManager.atlas.findRegion(regUp), AssetManager.atlas.findRegion(regDown), AssetManager.atlas.findRegion(regChecked));

        for(int i = 0; i < length; i++)
            array.add(new ImageButton(is));

        return array;
    }

    /**
     * checkboxOn is drawn when the box is checked and checkboxOff otherwise; both names are looked
     * up in AssetManager.atlas.
     */
    public static CheckBoxStyle getCheckBoxStyle(String checkboxOff, String checkboxOn, BitmapFont fnt) {
        CheckBoxStyle csa = new CheckBoxStyle();
        TextureAtlas.AtlasRegion aOff = AssetManager.atlas.findRegion(checkboxOff);
        TextureAtlas.AtlasRegion aOn = AssetManager.atlas.findRegion(checkboxOn);

        csa.font = fnt;
        csa.checkboxOn = new TextureRegionDrawable(aOn);
        csa.checkboxOff = new TextureRegionDrawable(aOff);
        return csa;
    }
}
