/*
 * Formats amounts with two decimals and space-separated thousands.
 */
package no.meldenia.members.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class AmountFormatter {
    static private DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
    static private DecimalFormat formatter = new DecimalFormat("###,##0.00");
    static private DecimalFormatSymbols formatSymbols = format.getDecimalFormatSymbols();

    /**
     * Synchronized because this call mutates the one static DecimalFormat, and DecimalFormat is
     * not thread-safe. For example, 1234567.5 becomes "1 234 567.50", with the decimal mark taken
     * from the default locale.
     */
    public synchronized static String formatDouble(double number) {
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        formatter.setGroupingUsed(true);
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(number);
    }
}
