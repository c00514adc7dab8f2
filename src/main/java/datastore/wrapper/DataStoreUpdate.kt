/*
 * Stores a change to the preferences by copying the current snapshot into a mutable copy, letting
 * the caller edit it, and writing back that copy.
 */
package datastore.wrapper

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend fun DataStore<Preferences>.updatePreferences(transform: suspend (t: MutablePreferences) -> Unit): Preferences {
    return updateData { old ->
        val new = old.toMutablePreferences()
        transform(new)
        new
    }
}
