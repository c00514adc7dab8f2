/*
 * Fixed set of store service categories that InStoreService uses.
 */
package no.meldenia.members.domain;

import java.io.Serializable;

public enum InStoreServiceType implements Serializable {
	MONEY_GAMES,
	POST,
	MY_PACK,
	MEMBER_OFFER,
	RIKSTOTO,
	ATM,
	DEFAULT
}
