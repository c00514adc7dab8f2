/*
 * Decides whether a promo message's expiry string lies in the past.
 */
package no.meldenia.members.promo.message;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tortevio.aquarius.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PromoMessageExpiryHelper {

    /**
     * A null, empty or unparseable string counts as not expired, so a badly formatted value yields
     * false rather than an error.
     */
    public static boolean hasExpired(@Nullable String isoDateString) {
        boolean result = false;
        if (!TextUtils.isEmpty(isoDateString)) {
            Date expirationDate = getFormattedDate(isoDateString);
            result = expirationDate != null && DateUtils.dateHasPassed(expirationDate);
        }

        return result;
    }

    @Nullable
    private static Date getFormattedDate(String isoDateString) {
        // Parsing expects a date and a minute-precise time separated by a space. A new formatter
        // is built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date result;
        try {
            result = format.parse(isoDateString);
        } catch (ParseException e) {
            result = null;
        }

        return result;
    }
}
