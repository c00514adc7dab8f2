/*
 * Wraps another preferences store: reads pass straight through, and each transformed result is
 * frozen before the delegate stores it. The suppressed visibility checks let it call freeze on
 * MutablePreferences.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package datastore.wrapper

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

class DelegatingDataStore(private val delegate: DataStore<Preferences>): DataStore<Preferences> {

    override val data: Flow<Preferences>
        get() = delegate.data

    override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences {
        return delegate.updateData {
            // transform must return a MutablePreferences, as updatePreferences does; any other
            // Preferences type fails the cast with ClassCastException.
            val updatedData = transform(it)
            (updatedData as MutablePreferences).freeze()
            updatedData
        }
    }
}
