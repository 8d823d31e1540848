package at.TelvoLio.androidgroup.randomgallery.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared at top level so one DataStore instance backs this file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "PREF_FILE"
)
