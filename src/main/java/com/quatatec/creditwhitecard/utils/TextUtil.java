package com.quatatec.creditwhitecard.utils;

import java.text.DecimalFormat;

public class TextUtil {

    /**
     * Two decimals, as the screens' "#0.00": 1000 gives "1000.00".
     */
    public static String doubleToString(double value) {
        return new DecimalFormat("#0.00").format(value);
    }
}
