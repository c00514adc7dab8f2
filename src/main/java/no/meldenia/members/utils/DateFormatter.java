/*
 * Static helpers that parse "yyyy-MM-dd" strings, or take the current time, and format them into
 * year, month and display patterns. Each call builds a new SimpleDateFormat in the default locale,
 * so no formatter is shared between threads and month names follow the device language. The
 * parsing methods throw ParseException when the input does not begin with the expected pattern.
 */
package no.meldenia.members.utils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * A null input yields null instead of throwing. Otherwise the value is read as epoch
     * milliseconds.
     */
    public static String toReadable(Long date, String dateFormat) {
        if (date != null) {
            return getDateFormat(dateFormat).format(new Date(date));
        } else {
            return null;
        }
    }


    public static String getOnlyYear(String inputDate) throws ParseException {
        SimpleDateFormat simpleDateFormat = getDateFormat("yyyy-MM-dd");
        Date date = simpleDateFormat.parse(inputDate);
        SimpleDateFormat outputFormat = getDateFormat("yyyy");
        return outputFormat.format(date);
    }

    // give current year as string, e.g. '2017'
    public static String getCurrentYearOnly() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        return String.valueOf(year);
    }

    public static String getOnlyMonth(String date) throws ParseException {
        SimpleDateFormat simpleDateFormat = getDateFormat("yyyy-MM-dd");
        Date receiptDate = simpleDateFormat.parse(date);
        // MMM gives the abbreviated month name in the default locale.
        SimpleDateFormat dateFormat = getDateFormat("MMM");

        return dateFormat.format(receiptDate);
    }

    public static String getFullMonthAndYear(String receiptDate) throws ParseException {
        SimpleDateFormat simpleDateFormat = getDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(simpleDateFormat.parse(receiptDate));

        DateFormatSymbols dfs = new DateFormatSymbols();
        // Calendar.MONTH is zero-based, matching the getMonths array, so the third month reads
        // index 2. DateFormatSymbols here uses the default locale.
        String monthName = dfs.getMonths()[cal.get(Calendar.MONTH)];
        // Capitalises the first letter because some locales return lowercase month names.
        monthName = Character.toUpperCase(monthName.charAt(0)) + monthName.substring(1);

        return monthName + " " + String.valueOf(cal.get(Calendar.YEAR));
    }

    // gives current month as string, e.g. '2017-05'
    public static String getCurrentMonth() {
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = getDateFormat("yyyy-MM");
        return dateFormat.format(currentDate);
    }

    public static String getMonth(String receiptDate) throws ParseException {
        SimpleDateFormat simpleDateFormat = getDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(simpleDateFormat.parse(receiptDate));
        SimpleDateFormat monthAndYearFormat = getDateFormat("yyyy-MM");

        return monthAndYearFormat.format(cal.getTime());
    }

    // gives month number 1 (January) as string, e.g. "2017-01"
    public static String getMonthInStartOfYear() {
        Calendar cal = Calendar.getInstance();
        // Only the month is changed and the year is kept. The output shows just year and month, so
        // the result is January of the current year.
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        Date currentDate = cal.getTime();
        SimpleDateFormat dateFormat = getDateFormat("yyyy-MM");
        return dateFormat.format(currentDate);
    }

    public static String formatDate(Date date){
        SimpleDateFormat yearMonthDayFormat = getDateFormat("yyyy-MM-dd");
        return yearMonthDayFormat.format(date);
    }

    // give year lower threshold as string, e.g. '2017'
    public static String getLowerThresholdYear() {
        Calendar calendar = Calendar.getInstance();
        // Subtracts two from the current year, giving the year two before now.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) -2);
        int lowerYearThreshold = calendar.get(Calendar.YEAR);

        return String.valueOf(lowerYearThreshold);
    }

    /**
     * Reorders the same fields with dots, keeping a two-digit day and month and a four-digit year.
     */
    public static String format(String dateString) throws ParseException{
        SimpleDateFormat simpleDateFormat = getDateFormat("yyyy-MM-dd");
        Date date = simpleDateFormat.parse(dateString);
        SimpleDateFormat outputFormat = getDateFormat("dd.MM.yyyy");
        return outputFormat.format(date);
    }

    private static SimpleDateFormat getDateFormat(String format) {
        return new SimpleDateFormat(format, Locale.getDefault());
    }
}
