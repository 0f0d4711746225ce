package com.melvetix.util;

import java.math.BigDecimal;

/**
 * Money arithmetic in decimal, so 0.1 + 0.2 gives 0.3.
 */
public class BigDecimalUtil {

    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * Two decimals, rounded half up: "17.0" gives "17.00". A missing or non-numeric price gives
     * "0.00".
     */
    public static String formatPrice(String price) {
        if (StringUtil.isEmpty(price)) {
            return "0.00";
        }
        try {
            return new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "0.00";
        }
    }
}
