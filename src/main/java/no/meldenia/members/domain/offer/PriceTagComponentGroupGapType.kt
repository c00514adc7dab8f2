/*
 * Gap choices between price tag components: OVERLAP or NONE.
 */
package no.meldenia.members.domain.offer

enum class PriceTagComponentGroupGapType { OVERLAP, NONE }
