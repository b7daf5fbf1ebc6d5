/*
 * Maps a two-axis tilt reading to a bubble sprite position around a circle center, and plays an
 * alert sound at a rate that rises as the reading nears level. setBubbleSpritePosition computes
 * the target point, smooths it into moveX/moveY, and stores the unsmoothed offset from center in
 * vectorDiffFromCenter, which checkAlertSound reads in bubble mode. All state is static, so every
 * caller shares one position, one sound counter and one first-call flag. drawInfo prints the last
 * angle and mapped magnitude.
 */
package com.dalsatec.anglemeter.view;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.libs.sensors.SensorFilters;

public class SpriteBubblePositioner {

	private static double angleRotation;

	private static float angleDistance;
	private static float magVector;

	private static double moveX = 0;
	private static double moveY = 0;
	private static double moveXPrev;
	private static double moveYPrev;

	private static Vector2 vectorPosition = new Vector2();
	private static Vector2 vectorCenter = new Vector2();
	private static Vector2 vectorDiffFromCenter = new Vector2();

	// States checked to decide if the alert sound should be played
	private static final int STATE1 = 0;
	private static final int STATE2 = 1;

	// Timer to use for cycling through timer to find out the times alert sound should be played
	private static int timerSoundAlert = 0;
	private static int timeAlertThreshold = 80;

	/**
	 * True until the first setBubbleSpritePosition call, so that call places the sprite directly
	 * instead of smoothing from the zero start values.
	 */
	private static boolean isFirstStart = true;

	/**
	 * Pixel length of each band in the piecewise distance mapping below.
	 */
	private static float tileStep = 36f;


	/**
	 * Converts axisX/axisY into polar form: the atan2 angle sets the bubble direction, and the
	 * magnitude, compressed band by band, sets its distance from centerX/centerY.
	 */
	public static void setBubbleSpritePosition(float centerX,float centerY,double axisX, double axisY,
	                                           Sprite sprite){

		// Calculate angle of vector
		angleRotation = Math.atan2(axisY, axisX) * MathUtils.radiansToDegrees;

		// Calculate magnitude of vector
		angleDistance = (float) Math.sqrt(axisX * axisX + axisY * axisY);

		// Mapped distance should be between 0 and 172
		if (angleDistance <= 2) {

			// The bands join without jumps: 2 maps to 72, 5 to 108 and 15 to 144, so a magnitude
			// of 3 gives 72 + 12 = 84.
			magVector = (angleDistance) * tileStep;
		} else if (angleDistance >= 2 && angleDistance <= 5) {

			magVector = 2 * tileStep + (angleDistance - 2) * tileStep / 3;
		} else if (angleDistance >= 5 && angleDistance <= 15) {

			magVector = 3 * tileStep + (angleDistance - 5) * tileStep / 10;

		} else {
			// Past 15 each unit adds 2 pixels, so a magnitude of 30 gives 174, which the clamp
			// below cuts to 172.
			magVector = 4 * tileStep + (angleDistance - 15) * 2;
		}

		// Limiting maximum value for Vector
		if (magVector > 172f) {
			magVector = 172f;
		}

		vectorPosition.set(magVector, magVector);

		vectorCenter.set(centerX, centerY);
		vectorPosition.setAngle((float) angleRotation);

		// Move Vector2 to change coordinates so it's center is on center
		// of circle
		vectorPosition.add(vectorCenter);

		if (isFirstStart) {
			moveX = vectorPosition.x;
			moveY = vectorPosition.y;
		} else {
			// Later calls pass the new target and the previous smoothed value through
			// SensorFilters.lowPass with factor 0.15, so the sprite trails sudden tilt changes.
			moveX = SensorFilters.lowPass(vectorPosition.x,
					(float) moveX, 0.15f);
			moveY = SensorFilters.lowPass(vectorPosition.y,
					(float) moveY, 0.15f);
		}

		// Vector2 that represents difference between moved coordinates
		// and initial center
		vectorDiffFromCenter.set(vectorPosition).sub(vectorCenter);

		sprite.setPosition((float) moveX, (float) moveY);

		isFirstStart = false;
	}

	public static void drawInfo(SpriteBatch batch, BitmapFont font){
		font.draw(batch, "Angle Rotation " + angleRotation, 300, 640);

		font.draw(batch, "magVector " + magVector, 300, 740);

	}

	// Smooths the bubble position and rounds it to one decimal
	private static void setLowPassFilter() {
		// Keeps 10% of the current value and 90% of the previous one; for example, a current 100
		// after a previous 50 gives 55.0.
		moveX = moveX * 0.1 + moveXPrev * 0.9;
		moveY = moveY * 0.1 + moveYPrev * 0.9;

		// Rounds to one decimal: 12.34 becomes 123.4, then 123, then 12.3.
		moveX = Math.round(moveX * 10) / 10.0;
		moveY = Math.round(moveY * 10) / 10.0;

		moveXPrev = moveX;
		moveYPrev = moveY;
	}


	/*
	 * Play laser level bubble sound according to distance of indicator
	 * from centers
	 *
	 * */
	public static void checkAlertSound(int modeMeasurement,int currentState, float currentAngle1, float currentAngle2, Sound sound) {

		// Difference mode beeps only in STATE2, and the closer the two angles are, the lower the
		// threshold and the faster the beeps.
		if (modeMeasurement == AngleMeterView.MODE_ANGLE_DIFFERENCE) {

			if (currentState == STATE2) {

				// timerSoundAlert counts calls. A 4-degree gap sets the threshold to 40, so the
				// sound plays on every 40th call, and a gap of 10 or more leaves the counter
				// unchanged.
				double distance = Math.abs(currentAngle2 - currentAngle1);
				if (distance < 10 && distance > 7) {
					timerSoundAlert++;
					timeAlertThreshold = 80;
				} else if (distance <= 7 && distance > 5) {
					timerSoundAlert++;
					timeAlertThreshold = 60;
				} else if (distance <= 5 && distance > 3) {
					timerSoundAlert++;
					timeAlertThreshold = 40;
				} else if (distance <= 3 && distance > 1) {
					timerSoundAlert++;
					timeAlertThreshold = 30;

				} else if (distance <= 1) {
					timerSoundAlert++;
					timeAlertThreshold = 20;
				}

				if (timerSoundAlert >= timeAlertThreshold) {
					playSound(true,sound);
					timerSoundAlert = 0;
				}
			}

		} else if (modeMeasurement == AngleMeterView.MODE_BUBBLE) {

			// Bubble mode reads the offset left by the last setBubbleSpritePosition call, so that
			// call must run first for the sound to follow the current tilt.
			if (currentState == STATE1) {

				if (vectorDiffFromCenter.len() < 10 ) {
					timerSoundAlert++;
					timeAlertThreshold = 10;
				} else if (vectorDiffFromCenter.len() > 10
						&& vectorDiffFromCenter.len() <= 40) {
					timerSoundAlert++;
					timeAlertThreshold = 40;

				} else if (vectorDiffFromCenter.len() > 40
						&& vectorDiffFromCenter.len() <= 80) {
					timerSoundAlert++;
					timeAlertThreshold = 60;

				} else if (vectorDiffFromCenter.len() > 80
						&& vectorDiffFromCenter.len() <= 100) {
					timerSoundAlert++;
					timeAlertThreshold = 90;
				}

				if (timerSoundAlert >= timeAlertThreshold) {
					playSound(true,sound);
					timerSoundAlert = 0;
				}
			}
		}
	}


	private static void playSound(boolean isPlay, final Sound sound) {
		if (isPlay && sound != null) {
			// Each play starts its own thread, so sound.play runs off the calling thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					sound.play();
				}
			}).start();
		}
	}

	/**
	 * Restores the counter and threshold to their start values, so the next beep waits a full
	 * cycle.
	 */
	public static void resetTimer(){
		timerSoundAlert = 0;
		timeAlertThreshold = 80;
	}

}
