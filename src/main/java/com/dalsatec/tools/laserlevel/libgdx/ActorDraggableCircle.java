/*
 * A 100 by 100 circle sprite the user can drag, used as one point of the angle in
 * ActorCustomAngle. The actor's bounds are kept equal to the sprite, so touches land on the image.
 * Its origin holds the circle's centre in parent coordinates, which is the point ActorCustomAngle
 * reads. Dragging tints it yellow, and on release it turns white again, or lime for id 1.
 */
package com.dalsatec.tools.laserlevel.libgdx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Disposable;
import com.dalsatec.tools.laserlevel.ui.AssetManager;

public class ActorDraggableCircle extends Actor implements Disposable {

    private Sprite sprite;

    public ActorDraggableCircle(float x, float y, final int id) {
        sprite = new Sprite(AssetManager.atlas.findRegion("circle_indicator"));
        sprite.setSize(100, 100);

        // Centres the sprite on the given point, and the bounds copy it.
        sprite.setPosition(x - sprite.getWidth()/2, y - sprite.getHeight()/2);
        setBounds(sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight());

        if(id == 1) {
            sprite.setColor(Color.LIME);
        }

        addListener(new DragListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);

                // Shifts the circle 100 units sideways, toward the screen's middle, so it sits
                // beside the finger. Traced for the left half: a touch at local x 50 (the centre)
                // moves the actor by 100. The finger is then at local x -50, and later events move
                // it by 0. The circle settles 100 units right of the finger.
                float newX = event.getStageX() < LibGDXMain.SCREEN_WIDTH / 2 ? x + 100 : x - 100;
                moveBy(newX - getWidth()/2, y - getHeight()/2);
                sprite.setPosition(getX(), getY());
                sprite.setColor(Color.YELLOW);
                setBounds(getX(),getY(),getWidth(),getHeight());
                // The origin holds the centre's position, not an offset within the actor.
                setOrigin(getX() + getWidth()/2, getY() + getHeight()/2);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                sprite.setColor(Color.WHITE);

                if(id == 1) {
                    sprite.setColor(Color.LIME);
                }

            }
        });
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);

        sprite.setPosition(getX(), getY());
        sprite.setOriginCenter();
        setBounds(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The base Actor draws nothing here, so the sprite shows only through draw(Batch).
        super.draw(batch, parentAlpha);
    }

    public void draw(Batch batch) {
        sprite.draw(batch);
    }

    @Override
    public void dispose() {
        // Disposes the texture behind the sprite's atlas region.
        sprite.getTexture().dispose();
    }
}
