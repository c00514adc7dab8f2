/*
 * Replaces every ampersand in a string with the Norwegian word "og" and evens out the spaces, so
 * "X og Y" results whether or not the input had spaces around the ampersand.
 */
package no.meldenia.members.utils;

public class EscapeCharHandler {

    public static String replaceSpecialCharacters(String textToBeReplaced) {

        // Each branch replaces all occurrences of its pattern, then recurses for the remaining
        // variants; "A & B&C" becomes "A og B&C", then "A og B og C". A null input throws
        // NullPointerException.
        if (textToBeReplaced.contains(" & ")) {
            textToBeReplaced = textToBeReplaced.replace(" & ", " og ");
            textToBeReplaced = replaceSpecialCharacters(textToBeReplaced);

        } else if (textToBeReplaced.contains(" &")) {
            textToBeReplaced = textToBeReplaced.replace(" &", " og ");
            textToBeReplaced = replaceSpecialCharacters(textToBeReplaced);

        } else if (textToBeReplaced.contains("& ")) {
            textToBeReplaced = textToBeReplaced.replace("& ", " og ");
            textToBeReplaced = replaceSpecialCharacters(textToBeReplaced);

        } else if (textToBeReplaced.contains("&")) {
            textToBeReplaced = textToBeReplaced.replace("&", " og ");

        }
        return textToBeReplaced;
    }
}
