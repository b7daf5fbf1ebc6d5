package com.dalsatec.anglemeter.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.text.DecimalFormat;

public class RotatableActor extends Group {

    /**
     * Formats the angle value
     */
    private DecimalFormat decimalFormat;

    /**
     * Container holding the label
     */
    private Container<Label> wrapper;

    /**
     * Label for showing the degree
     */
    private Label label;

    /**
     * Rotables keeps the reference of degree and keeps relative position
     * between components rather than positioning using margins etc.
     *
     * @param labelStyle
     */
    public RotatableActor(Label.LabelStyle labelStyle, DecimalFormat decimalFormat) {
        this.decimalFormat = decimalFormat;

        label = new Label("", labelStyle);
        // The size is taken while the label text is still empty, and setText never resizes the
        // group, so width, height and origin keep these first values.
        setWidth(label.getWidth());
        setHeight(label.getHeight());
        setOrigin(label.getWidth() / 2, label.getHeight() / 2);

        addActor(label);

        // The label is wrapped in a Container so the text can be rotated; a plain Label does not
        // apply rotation when drawn.
        wrapper = new Container<Label>(label);
        // Allow the container to be rotated
        wrapper.setTransform(true);

        addActor(wrapper);
    }

    public void setText(float value) {
        // The degree sign is added after formatting, so the format pattern must not add a unit of
        // its own.
        label.setText(decimalFormat.format(value) + "°");
    }

    public void setDecimalFormat(DecimalFormat format) {
        this.decimalFormat = format;
    }

    /**
     * Sets label style with the given font in white
     *
     * @param bitmapFont
     */
    public void setLabelStyleFont(BitmapFont bitmapFont) {
        label.setStyle(new Label.LabelStyle(bitmapFont, Color.WHITE));
    }

    /**
     * Start indicator value in center and rotate
     * @param degree
     */
    public void rotate(float degree) {
		// Angles are turned so that degree 90 is upright: degree 0 gives rotation 90, degree 90
		// gives 0, and degree 180 gives -90. Raising the degree turns the text the other way from
		// scene2d's positive rotation.
		wrapper.setRotation(-degree + 90);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }
}
