package no.meldenia.members.promo;

/**
 * Thrown when the action link of a promo message can not be opened.
 */
public class InvalidPromoMessageUrlException extends Exception {
}
