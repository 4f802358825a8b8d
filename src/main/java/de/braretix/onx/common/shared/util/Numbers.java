/*
 * Null-tolerant conversions between Number types: the primitive getters fall back to a default
 * (zero unless one is given), toBigDecimal goes through a string at full precision, and longToInt
 * clamps instead of wrapping.
 */
package de.braretix.onx.common.shared.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import org.jspecify.annotations.Nullable;

public final class Numbers {

    private Numbers() {}

    public static int intValue(final @Nullable Number number) {
        return intValue(number, 0);
    }

    public static int intValue(final @Nullable Number number, final int defaultValue) {
        return number != null ? number.intValue() : defaultValue;
    }

    public static long longValue(final @Nullable Number number) {
        return longValue(number, 0L);
    }

    public static long longValue(final @Nullable Number number, final long defaultValue) {
        return number != null ? number.longValue() : defaultValue;
    }

    public static double doubleValue(final @Nullable Number number) {
        return doubleValue(number, 0D);
    }

    public static double doubleValue(final @Nullable Number number, final double defaultValue) {
        return number != null ? number.doubleValue() : defaultValue;
    }

    public static @Nullable Integer toInteger(final @Nullable Number number) {
        // An Integer is returned unchanged and null stays null; any other Number is narrowed by
        // intValue, so 3.9d becomes 3.
        return number == null || number instanceof Integer
                ? (Integer)number
                : number.intValue();
    }

    public static BigDecimal toBigDecimal(final String numberValue) {
        // Precision equals the trimmed length, which is at least the number of digits, so parsing
        // never rounds; "  12.50 " gives 12.50 with scale 2.
        final MathContext mc = new MathContext(numberValue.trim().length(), RoundingMode.HALF_EVEN);
        return new BigDecimal(numberValue.trim(), mc);
    }

    public static BigDecimal toBigDecimal(final Number number) {
        if (number instanceof BigDecimal) {
            return (BigDecimal)number;
        } else {
            // Other Number types pass through double and its shortest string, so 0.1f becomes
            // 0.10000000149011612 and longs above 2^53 lose digits.
            return toBigDecimal(Double.valueOf(number.doubleValue()).toString());
        }
    }

    public static int longToInt(final long l) {
        // For example 3_000_000_000L yields Integer.MAX_VALUE rather than a negative wrapped
        // value.
        if (l > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (l < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int)l;
    }

    public static int sumInt(final Iterable<? extends Number> numbers) {
        int result = 0;
        for (final Number number : numbers) {
            // Null elements count as zero; the int total itself wraps on overflow.
            result += intValue(number);
        }
        return result;
    }
}
