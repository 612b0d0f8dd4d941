/*
 * Stateless static helpers. The network check needs AppContext.context to be set, the date helpers
 * all start from a copy of the date cut to local midnight, and the text helpers guard null only
 * where stated.
 */
package com.veltedor.MyAppAPI.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * Small static helpers: network state, null-or-empty checks, day and month bounds, text checks.
 */
public class ApiUtilities {

    public static boolean isNetworkAvailable() {
        // AppContext.context must already be set, or this call throws.
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // unavailable here.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isCollectionNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isStringNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    //
    // Dates (device time zone)
    //
    public static Date startOfDay(Date date) {
        return startOfDayCalendar(date).getTime();
    }

    public static Date startOfMonth(Date date) {
        // Example: 17 March 15:42 becomes 1 March 00:00:00.000 in the device's time zone.
        Calendar calendar = startOfDayCalendar(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * The last millisecond of the month, e.g. 31 January 23:59:59.999.
     */
    public static Date endOfMonth(Date date) {
        Calendar calendar = startOfDayCalendar(date);
        // getActualMaximum follows the month and year, so February gives 29 in a leap year and 28
        // otherwise.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    private static Calendar startOfDayCalendar(Date date) {
        // Calendar.getInstance uses the default time zone and locale, and setTime works on a copy,
        // so the caller's Date is never changed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    //
    // Text
    //
    public static boolean isValidEmail(String email) {
        // The empty check runs first because Pattern.matcher throws on null.
        return !isStringNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Upper-cases the first letter of each word and leaves the rest as it is, e.g. "camp info"
     * gives "Camp Info".
     */
    public static String capitalizeEachWord(String text) {
        // The text must not be null; an empty string gives "".
        StringBuilder builder = new StringBuilder(text.length());
        boolean isWordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(isWordStart ? Character.toUpperCase(c) : c);
            // The flag is set after each character, so the one following any whitespace is
            // upper-cased, and repeated spaces keep it set: "a  b" gives "A  B".
            isWordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }
}
