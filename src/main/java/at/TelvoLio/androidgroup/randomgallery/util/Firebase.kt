/*
 * Wraps Firebase Analytics so callers log a categorized event with one call. customEvent builds a
 * Bundle and passes it to firebaseEvent, which logs it under the custom_events name on an instance
 * created on first use.
 */
package at.TelvoLio.androidgroup.randomgallery.util

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import kotlin.LazyThreadSafetyMode

object Firebase {

    enum class EventType(val eventname: String) {
        CLICKED_ON_LINK("clicked_on_link"),
        SHARED_IMAGE("share"),
        CHANGED_STATE_BOTTOM_APP_BAR("bottom_app_bar"),
        FULLSCREEN_ACTIVITY_OPTIONS("options_menu_fullscreen_activity"),
        GRID_ACTIVITY_OPTIONS("options_menu_grid_activity"),
        OTHER_EVENTS("other_events"),
        DELETE_EVENT("delete_event")
    }

    private val firebase: FirebaseAnalytics by lazy(LazyThreadSafetyMode.NONE) {
        FirebaseAnalytics.getInstance(GlobalState.getAppContext())
    }

    private inline fun firebaseEvent(main_category: String, block: () -> Bundle) {
        firebase.logEvent(main_category, block())
    }

    fun customEvent(event_type: EventType, specific_event_name: String) {
        firebaseEvent("custom_events") {
            Bundle().apply {
                putString(event_type.eventname, specific_event_name)
                // For example, SHARED_IMAGE with "png" stores the key share with the value png,
                // and overall with the value "share png".
                putString("overall", event_type.eventname + " " + specific_event_name)
            }
        }
    }
}
