/*
 * Converts a count of days to milliseconds, for example 1 to 86400000.
 */
package com.tapdaq.sdk.helpers;

import java.util.concurrent.TimeUnit;

public final class TDDate {

    public static long getDaysInMilliseconds(int days) {
        return TimeUnit.DAYS.toMillis(days);
    }
}
