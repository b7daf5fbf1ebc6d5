package com.libs.utils;

public final class ConversionUtils {
    private ConversionUtils() {

    }

    /**
     * Convert decimal inch to fraction format
     */
    public static void convertInchFractions(float value, int[] fractions) {
        // Truncates toward zero, so a negative value keeps its sign only in the whole part; the
        // fraction is always built from the absolute remainder.
        int valueW = (int)value; //whole value of fraction
        float valueF = Math.abs(value) - Math.abs(valueW); //decimal value
        int den = 32;

        // Example: 2.3 gives valueF 0.3, and 0.3*32+0.5 = 10.1, so num is 10 and the fraction is
        // 10/32 before reduction.
        int num = (int) (valueF * den + 0.5); //Round to nearest 1/32 fraction
        // Halves both parts while both are even, so 10/32 becomes 5/16; a zero numerator halves
        // the denominator down to 1.
        while(num % 2 == 0 && den % 2 == 0) {
            num /= 2;
            den /= 2;
        }

        //put result into array 0:whole 1:numerator 2:denominator
        fractions[2] = den;
        fractions[1] = num;
        // A remainder that rounds up to 32/32 reduces to 1/1, and num/den then carries one into
        // the whole part, e.g. 2.99 gives 3.
        fractions[0] = valueW + (num/den);
    }

    public static String getFormattedRulerString(String unit, boolean dispFraction, float value, int[] fractArray) {
        String output;
        // Only the exact unit string "inch" gets fraction output; any other unit prints the raw
        // float followed by the unit name.
        if(unit.equals("inch") && dispFraction) {
            convertInchFractions(value, fractArray);
            // Values strictly between 0 and 1 print without a whole part, e.g. 0.5 gives 1/2",
            // unless they round to a whole inch (0.99 gives 1").
            if(value > 0 && value < 1 && fractArray[2] != 1)
                output = fractArray[1]+"/"+fractArray[2]+"\"";
            else if(value % 1 == 0 || fractArray[2] == 1)
                output = fractArray[0]+"\"";
            else
                output = fractArray[0]+ " " +fractArray[1]+"/"+fractArray[2]+"\"";
        }
        else
            output = value+" " + unit;

        return output;
    }

    /**
     * Rounds to decimal place float
     */
    public static float getDecimalPlaceFloat(final int decimalPlace, float value) {
        switch (decimalPlace) {
            case 2:
                //2 decimal places
                value = Math.round(value * 100.0f);
                value /= 100.0f;
                break;
            case 1:
                //1 decimal place
                value = Math.round(value * 10.0f);
                value /= 10.0f;
                break;
            case 0:
                //0 decimal places
                value = Math.round(value);
                break;
            // Any other decimalPlace returns the value unrounded.
            default:
                break;
        }

        return value;
    }


}
