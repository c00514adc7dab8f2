/*
 * Serializable holder for a related offer's name, optional description and graphic.
 */
package no.meldenia.members.domain.offer

import java.io.Serializable

import no.meldenia.members.domain.Graphic

class MyOfferDetailsRelatedOffer(
    val name: String,
    val description: String?,
    val graphic: Graphic
) : Serializable
