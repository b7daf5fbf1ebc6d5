/*
 * Lets the user draw an angle with one press-and-drag gesture and measures it. The first touch
 * stacks three draggable circles on one point. The drag first carries circles 1 and 2 together;
 * once circle 1 has wandered off the starting direction, it stays behind as the vertex while
 * circle 2 keeps following the finger. Each frame, act reads the three circle origins and stores
 * the vertex angle in angleMeasured. drawCircles and drawLines then render everything on batches
 * the caller supplies.
 */
package com.dalsatec.tools.laserlevel.libgdx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class ActorCustomAngle extends Actor implements Disposable {
    /**
     * Set on the first touchUp. After that, touchDown and touchDragged no longer create or move
     * circles.
     */
    public boolean isAngleAdded = false;
    /**
     * Vertex angle in degrees, from 0 to 180. act recomputes it every frame once three circles
     * exist.
     */
    public float angleMeasured;

    public boolean addAngleMeasurement = false;

    /**
     * Points copied from the circle origins in act: point1 from circle 0, fixed (the vertex) from
     * circle 1, point2 from circle 2.
     */
    private double point1X;
    private double point1Y;
    private double fixedX;
    private double fixedY;
    private double point2X;
    private double point2Y;

    /**
     * slope is the reference direction from circle 0 to circle 1, captured once at frame 20 of the
     * drag. slopeDynamic is the latest direction, compared with it after frame 30.
     */
    private float slope, slopeDynamic;
    private boolean isSameSlope = true;

    /**
     * timer counts act frames while incTimer is set and circles 0 and 1 are apart. touchUp does
     * not reset it.
     */
    private boolean incTimer = false;
    private int timer = 0;

    /**
     * Index 0 is the fixed arm end, 1 the vertex and 2 the moving arm end; addCircles fills all
     * three at once.
     */
    private Array<ActorDraggableCircle> actors = new Array<ActorDraggableCircle>(3);



    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Only a gesture made before the angle is fixed adds circles and starts the frame count.
        if(!isAngleAdded) {
            addCircles(x, y);
            incTimer = true;
        }
        return true;
    }

    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        if(!isAngleAdded) {
            if (actors.size < 2) return;

            // Before frame 30, isSameSlope keeps its last value, which is true at the start of a
            // gesture, so circles 1 and 2 move as one.
            if(timer > 30) {
                slopeDynamic = getSlope();
                // Slopes are in degrees, so the drag splits once the first-to-middle direction
                // turns by more than 3 degrees, either way round the +-180 seam.
                float turn = Math.abs(slope - slopeDynamic);
                if(Math.min(turn, 360f - turn) > 3f) {
                    isSameSlope = false;
                } else {
                    System.out.println("Same slope");
                    isSameSlope = true;
                }
            }

            if(isSameSlope) {
                // Subtracting half the size centres each circle on the finger, while the origin
                // stores the finger point itself; act reads that origin as the circle's point. All
                // circles share one size, so the first circle's size serves for all.
                actors.get(1).setPosition(x - actors.first().getWidth()/2, y - actors.first().getHeight()/2);
                actors.get(2).setPosition(x - actors.first().getWidth()/2, y - actors.first().getHeight()/2);
                actors.get(1).setOriginX(x);
                actors.get(2).setOriginX(x);
                actors.get(1).setOriginY(y);
                actors.get(2).setOriginY(y);
            } else {
                // After the split only circle 2 follows. Circle 1 stays where the split happened,
                // so slopeDynamic stays off the reference and the split lasts for the rest of the
                // drag.
                actors.get(2).setPosition(x - actors.first().getWidth() / 2, y - actors.first().getHeight() / 2);
                actors.get(2).setOriginX(x);
                actors.get(2).setOriginY(y);
            }
        }
    }

    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Ends the gesture: the angle becomes fixed, the next gesture starts unsplit, and frame
        // counting stops.
        addAngleMeasurement = false;
        isAngleAdded = true;

        isSameSlope = true;
        incTimer = false;;
    }


    public void measureAngle() {

    }

    /**
     * Takes each arm's direction from the fixed point with atan2, then folds the difference into 0
     * to 180. Example: point1 (1,0), fixed (0,0), point2 (0,1) gives 0 and 90 degrees, a
     * difference of -90, returned as 90. Directions of 170 and -170 give 340, returned as 20.
     */
    public double angleBetween2Lines(double point1X, double point1Y, double point2X, double point2Y, double fixedX, double fixedY)
    {
        double angle1 = Math.atan2(point1Y - fixedY, point1X - fixedX);
        double angle2 = Math.atan2(point2Y - fixedY, point2X - fixedX);
        double calculatedAngle = Math.toDegrees(angle1-angle2);
        if(calculatedAngle<0){calculatedAngle*=-1;}
        if(calculatedAngle>180) calculatedAngle=360.0-calculatedAngle;
        return calculatedAngle;
    }

    /**
     * The size check keeps a second call from adding more circles. The circles join this actor's
     * stage, so the actor must already be on a stage.
     */
    private void addCircles(float x, float y) {
        if(actors.size < 3) {
            for(int i = 0; i < 3; i++) {
                ActorDraggableCircle ac = new ActorDraggableCircle(x, y, i);
                ac.setOriginX(x);
                ac.setOriginY(y);
                actors.add(ac);
                getStage().addActor(ac);
            }
        }

    }

    /**
     * Uses the circles' lower-left positions; since they share a size, this equals the
     * centre-to-centre direction. The result lies in -180 to 180, so circle 1 straight above
     * circle 0 gives 90.
     */
    private float getSlope() {
        float slope = MathUtils.atan2(actors.get(1).getY() - actors.get(0).getY(), actors.get(1).getX() - actors.get(0).getX());
        // radians to degrees
        return slope * MathUtils.radiansToDegrees;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        System.out.println("ActorAngle draw batch " + batch);

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Frames are counted only once the drag has moved circle 1 off circle 0, so the reference
        // slope is never taken from coincident circles.
        if(incTimer && (actors.get(1).getX() != actors.get(0).getX() || actors.get(1).getY() != actors.get(0).getY())) {
            timer++;
        }
        // The reference slope is taken once, on the frame the counter reaches 20.
        if(timer == 20) {
            slope = getSlope();
        }

        if(actors.size == 3) {
            point1X = actors.get(0).getOriginX();
            point1Y = actors.get(0).getOriginY();
            point2X = actors.get(2).getOriginX();
            point2Y = actors.get(2).getOriginY();
            fixedX = actors.get(1).getOriginX();
            fixedY = actors.get(1).getOriginY();

            angleMeasured = (float) angleBetween2Lines(point1X, point1Y, point2X, point2Y, fixedX, fixedY);
        }

    }

    public void addAngleMeasurement() {
        addAngleMeasurement = true;
    }

    /**
     * Draws each circle's sprite through its draw(Batch) overload, and the batch must already be
     * begun.
     */
    public void drawCircles(SpriteBatch batch) {
        if(actors != null && actors.size > 0) {
            for(ActorDraggableCircle circle : actors) {
                circle.draw(batch);
            }
        }
    }

    /**
     * Draws red bars 3 units wide between circle origins: 0 to 1, and 1 to 2 once the third circle
     * exists. It calls begin and end itself, so the renderer must not already be drawing.
     */
    public void drawLines(ShapeRenderer shapeRenderer) {

        shapeRenderer.setColor(Color.RED);

        if(actors.size == 2) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.rectLine(actors.first().getOriginX(), actors.first().getOriginY(), actors.get(1).getOriginX(),
                    actors.get(1).getOriginY(), 3f);
            shapeRenderer.end();
        } else if(actors.size == 3) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.rectLine(actors.first().getOriginX(), actors.first().getOriginY(), actors.get(1).getOriginX(),
                    actors.get(1).getOriginY(), 3f);
            shapeRenderer.rectLine(actors.get(1).getOriginX(), actors.get(1).getOriginY(), actors.get(2).getOriginX(),
                    actors.get(2).getOriginY(), 3f);
            shapeRenderer.end();
        }
    }

    @Override
    public void dispose() {
        // Each circle disposes the texture behind its sprite.
        for(ActorDraggableCircle actor : actors) {
            actor.dispose();
        }
    }


}
