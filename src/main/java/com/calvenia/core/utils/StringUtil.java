package com.calvenia.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Number formatting for prices, amounts and ratios. */
public final class StringUtil {
    private StringUtil() {
    }

    /** Exactly {@code digits} decimals ("12.50"); extra digits are rounded half up. */
    public static String formatDecimal(int digits, double value) {
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * At most {@code maxDigits} decimals, without trailing zeros ("0.5", "12"): crypto amounts
     * carry more decimals than a price.
     */
    public static String formatAmount(int maxDigits, double value) {
        return stripZeros(BigDecimal.valueOf(value).setScale(maxDigits, RoundingMode.HALF_UP));
    }

    /** A ratio or count with up to two decimals, without trailing zeros ("12.5", "10"). */
    public static String formatNumber(float value) {
        // Through the float's own decimal form, so 12.5f does not become 12.500000476.
        return stripZeros(new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP));
    }

    private static String stripZeros(BigDecimal value) {
        BigDecimal stripped = value.stripTrailingZeros();
        // stripTrailingZeros turns 100 into 1E+2; a scale below zero is put back to whole units.
        if (stripped.scale() < 0) {
            stripped = stripped.setScale(0);
        }
        return stripped.toPlainString();
    }
}
