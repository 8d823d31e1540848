/*
 * Loads an ad banner into the main activity's adView frame and keeps, in the MyPref shared
 * preferences, the day of year on which an ad was last clicked. loadAdvertisementBanner reads that
 * value through advertisementClickedToday to decide which banner loader runs, and
 * registerAdvertisementWasClicked writes it. Both preference functions are synchronized; below
 * Android N the check returns false and the write is skipped.
 */
package at.TelvoLio.androidgroup.randomgallery.util

import android.content.Context
import android.icu.util.Calendar
import android.os.Build
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.coroutineScope

import at.TelvoLio.androidgroup.randomgallery.R
import at.TelvoLio.androidgroup.randomgallery.activities.MainActivity
import at.TelvoLio.androidgroup.randomgallery.advertisement.loadBanner

import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun loadAdvertisementBanner(myActivity: MainActivity) {
    val layout: FrameLayout = myActivity.findViewById(R.id.adView)
    val txtPleaseBuyProVersion: TextView = myActivity.findViewById(R.id.txt_please_buy_pro_version)

    // Runs on the Default dispatcher, tied to the activity's lifecycle scope, so the work is
    // cancelled when that lifecycle is destroyed.
    myActivity.lifecycle.coroutineScope.launch(Dispatchers.Default) {
        try {
            delay(250L)

            // the Unity banner is tried if the AdMob banner fails
            if (advertisementClickedToday() || !loadBanner(layout)) {
                // Short-circuit: after a click today the AdMob loadBanner is skipped, so only the
                // Unity banner runs.
                loadBanner(myActivity, layout, txtPleaseBuyProVersion)
            }
        } catch (e: Throwable) {
            // Any exception from either loader is recorded in Crashlytics instead of crashing the
            // app.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}

@Synchronized
fun advertisementClickedToday(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val today = Calendar.getInstance()[Calendar.DAY_OF_YEAR].toLong()
        val sharedPreference = GlobalState.getAppContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE)

        // With no stored date, the default of today minus one makes the check false; for example,
        // on day 45 a missing value reads as 44.
        val prefDate: Long = sharedPreference.getLong("advertisement_date", today - 1)

        // Only the day of year is compared, so the stored year plays no part.
        return today == prefDate
    }
    return false
}

@Synchronized
fun registerAdvertisementWasClicked() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val today = Calendar.getInstance()[Calendar.DAY_OF_YEAR].toLong()
        GlobalState.getAppContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().apply {
            putLong("advertisement_date", today)
            apply()
        }
    }
}
