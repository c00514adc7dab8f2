package no.meldenia.members.utils;

public class UserProfileUtils {

    // Removes leading zeroes, keeping a single zero if the id consists only of zeroes
    public static String removeLeadingZeroes(String id) {
        // The lookahead keeps the last zero, so "000" gives "0" and "0042" gives "42".
        return id.replaceFirst("^0+(?!$)", "");
    }
}
