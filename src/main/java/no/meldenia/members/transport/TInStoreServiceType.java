/*
 * The six kinds of in-store service a TInStoreService can name.
 */
package no.meldenia.members.transport;

public enum TInStoreServiceType {
 MONEY_GAMES,
 POST,
 MY_PACK,
 MEMBER_OFFER,
 RIKSTOTO,
 ATM
}
