/*
 * Formats floats and ints as text with fixed digit counts, using one shared NumberFormat per style
 * that is set up once in the static block. f2 and f3 pad to exactly 2 or 3 decimals, f6 cuts at 6
 * decimals without padding, and i2, i6 and in zero-pad integers without grouping separators.
 */
package prg.innards.ui.util;

import java.text.NumberFormat;

public class Fmt
{

    static NumberFormat floats2;
    static NumberFormat floats3;
    static NumberFormat floats6;
    static NumberFormat int2;
    static NumberFormat int6;
    static NumberFormat intn;
    static
    {
        floats2 = NumberFormat.getInstance();
        floats2.setMaximumFractionDigits(2);
        floats2.setMinimumFractionDigits(2);

        floats3 = NumberFormat.getInstance();
        floats3.setMaximumFractionDigits(3);
        floats3.setMinimumFractionDigits(3);

        floats6 = NumberFormat.getInstance();
        floats6.setMaximumFractionDigits(6);

        int2 = NumberFormat.getIntegerInstance();
        // With at least two digits, i2(5) gives "05", while i2(123) still gives "123".
        int2.setMinimumIntegerDigits(2);
        int2.setGroupingUsed(false);

        int6 = NumberFormat.getIntegerInstance();
        int6.setMinimumIntegerDigits(6);
        int6.setGroupingUsed(false);

        intn = NumberFormat.getIntegerInstance();
        intn.setGroupingUsed(false);
    }

    public static String f2(float v)
    {
        return floats2.format(v);
    }

    public static String f3(float v)
    {
        return floats3.format(v);
    }

    public static String f6(float v)
    {
        return floats6.format(v);
    }

    public static String i2(int v)
    {
        return int2.format(v);
    }

    public static String i6(int v)
    {
        return int6.format(v);
    }

    public static String in(int v, int digits)
    {
        // The digit count is written into the shared formatter, so it stays set until the next
        // call; in(7, 3) gives "007".
        intn.setMinimumIntegerDigits(digits);
        return intn.format(v);
    }

}
