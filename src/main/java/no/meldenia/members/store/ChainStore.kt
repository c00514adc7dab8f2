package no.meldenia.members.store

import android.content.Context

/**
 * Keeps the member card (membership number) that the store offers are shown for.
 */
class ChainStore(context: Context) {

    private val preferences = context.getSharedPreferences("chain_store", Context.MODE_PRIVATE)

    /**
     * A null card removes the stored value; apply() writes to disk in the background.
     */
    fun save(card: String?) {
        preferences.edit().putString("card", card).apply()
    }
}
