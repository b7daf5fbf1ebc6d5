package com.libs.sensors;

import java.util.List;

/**
 * Filters that steady sensor readings, and the angle that two components of a reading make.
 */
public class SensorFilters {

    // Smoothing factor of the array low-pass: the share of a new reading that enters the output.
    private static final float ALPHA = 0.15f;

    // Window of the moving average when the caller names none.
    private static final int WINDOW_SIZE = 10;

    /**
     * Low-pass filter: moves the previous output towards the input by the factor alpha (0 to 1).
     */
    public static float lowPass(float prevOutput, float input, float alpha) {
        // E.g. prev 10, input 20, alpha 0.15 gives 11.5. Alpha 1 returns the input and alpha 0
        // returns the previous output.
        return prevOutput + alpha * (input - prevOutput);
    }

    /**
     * Low-pass filter over each value of a reading; the first reading passes as it is.
     */
    public static float[] lowPass(float[] input, float[] prevOutput) {
        // The input array itself is returned. Once the caller keeps it as prevOutput, later calls
        // overwrite it in place.
        if (prevOutput == null)
            return input;
        // prevOutput must be at least as long as input.
        for (int i = 0; i < input.length; i++)
            prevOutput[i] = lowPass(prevOutput[i], input[i], ALPHA);
        return prevOutput;
    }

    /**
     * Adds the value to the caller's window, dropping the oldest beyond the window size, and
     * returns the mean of the window.
     */
    public static float movingAverage(List<Float> window, float value, int size) {
        window.add(value);
        // A loop rather than an if, so a smaller size than before trims several values at once.
        while (window.size() > size)
            window.remove(0);
        float sum = 0;
        for (float v : window)
            sum += v;
        // With size 0 or less the window is emptied and the mean is 0/0, which is NaN.
        return sum / window.size();
    }

    public static float movingAverage(List<Float> window, float value) {
        return movingAverage(window, value, WINDOW_SIZE);
    }

    /**
     * The angle in degrees (-180 to 180) of the vector (x, y), measured from x's axis towards y's.
     */
    public static float convertToAngle(float y, float x) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }
}
