package no.meldenia.members.utils;

import java.text.Normalizer;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Membership numbers may come with curly brackets or with umlauts in other encodings: drops the
     * brackets and the diaeresis marks so that both forms compare equal.
     */
    public static String removeCurlyBracketsUmlaut(String text) {
        if (text == null) {
            return null;
        }
        // NFD splits a precomposed letter into base and mark: "ü" becomes "u" + U+0308, leaving
        // "u". Other accents stay decomposed, e.g. "é" as "e" + U+0301.
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replace("{", "").replace("}", "").replace("\u0308", "");
    }
}
