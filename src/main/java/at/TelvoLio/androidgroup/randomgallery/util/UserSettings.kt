/*
 * Stores the app's settings in a Preferences DataStore and exposes each one as a typed property;
 * every read and write blocks the calling thread until the store answers.
 */
package at.TelvoLio.androidgroup.randomgallery.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The preferencesDataStore delegate yields one DataStore per process for this name, shared through
 * every Context.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "PREF_FILE"
)

/**
 * The user's settings, each read and written through .value and kept in the DataStore above.
 */
object UserSettings {
    // Defaults to 30 until a value is written.
    val recentDays = Setting(intPreferencesKey("recent_days"), 30)
    val darkmode_enabled = Setting(booleanPreferencesKey("darkmode_enabled"), false)
    val autoplay_video = Setting(booleanPreferencesKey("autoplay_video"), false)
    val loop_video = Setting(booleanPreferencesKey("loop_video"), false)
    val fullscreen_swipe_inverted = Setting(booleanPreferencesKey("fullscreen_swipe_inverted"), false)

    // Reading takes the first snapshot of the store and falls back to default when the key is
    // absent; writing returns only after the edit has been applied. Both use runBlocking, so on
    // the main thread they stall it during disk access.
    class Setting<T>(private val key: Preferences.Key<T>, private val default: T) {
        var value: T
            get() = runBlocking { GlobalState.getAppContext().dataStore.data.first()[key] ?: default }
            set(newValue) {
                runBlocking { GlobalState.getAppContext().dataStore.edit { it[key] = newValue } }
            }
    }
}
