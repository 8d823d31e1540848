/*
 * Static helpers for menu actions used by several screens: closing on the up arrow and writing a
 * picture as wallpaper.
 */
package at.TelvoLio.androidgroup.randomgallery.view;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.net.Uri;
import android.view.MenuItem;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;

/**
 * Menu actions shared by the screens.
 */
public class MenuOptions {

    /**
     * @return true if the item was handled: the up arrow closes the screen.
     */
    public static boolean onOptionsSharedItemSelected(MenuItem item, Activity activity) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        // False lets the caller fall back to the default menu handling.
        return false;
    }

    /**
     * Makes the picture behind the uri the wallpaper.
     */
    public static void setNewWallpaper(Context cx, Uri uri) {
        // try-with-resources closes the stream after the wallpaper is written.
        try (InputStream picture = cx.getContentResolver().openInputStream(uri)) {
            WallpaperManager.getInstance(cx).setStream(picture);
        } catch (IOException e) {
            // A read or write failure is recorded and not rethrown, so the caller does not learn
            // of it.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
