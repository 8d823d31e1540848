/*
 * An Application subclass that holds the application context in a companion object for the rest of
 * the app, initializes Firebase and tunes Glide's memory use. onCreate must run before any call to
 * getAppContext, because the context reference stays an uninitialized lateinit until then. Five
 * seconds after start, on the main thread, Glide's memory category is set from whether the device
 * reports low RAM, and on low memory Glide's memory cache is cleared.
 */
package at.TelvoLio.androidgroup.randomgallery.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build

import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.google.firebase.FirebaseApp

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GlobalState : Application() {

    companion object {

        private lateinit var context: AtomicReference<Context>

        @Synchronized
        fun getAppContext(): Context {
            return context.get()
        }
    }

    var job: Job? = null
    override fun onCreate() {
        super.onCreate()
        context = AtomicReference(applicationContext)
        // FirebaseInitProvider does this on a device, from the google-services values
        FirebaseApp.initializeApp(this)

        // isLowRamDevice needs API 19, so older devices keep Glide's default memory category.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return

        job = GlobalScope.launch(Dispatchers.Main) {
            delay(5000)
            val activityManager: ActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            Glide.get(getAppContext()).setMemoryCategory(
                if (activityManager.isLowRamDevice) MemoryCategory.LOW
                else MemoryCategory.HIGH
            )
        }
    }

    override fun onTerminate() {
        job?.cancel()
        super.onTerminate()
    }

    override fun onLowMemory() {
        Glide.get(getAppContext()).clearMemory()
        super.onLowMemory()
    }
}
