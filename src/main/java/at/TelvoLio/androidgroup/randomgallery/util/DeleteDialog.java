/*
 * Builds two yes/no confirmation dialogs. The first asks before deleting images and reports the
 * answer through a DialogActions callback. The second asks before making a selected image the
 * wallpaper, and calls MenuOptions.setNewWallpaper only on yes.
 */
package at.TelvoLio.androidgroup.randomgallery.util;

import android.content.Context;
import android.net.Uri;

import at.TelvoLio.androidgroup.randomgallery.R;
import at.TelvoLio.androidgroup.randomgallery.view.MenuOptions;

public class DeleteDialog {

    public static void showDeleteQuestion(Context cx, DialogActions actions) {
        new androidx.appcompat.app.AlertDialog.Builder(cx)
                .setMessage(R.string.act_main_alert_msg_delete_images)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> actions.onPositiveClick())
                .setNegativeButton(android.R.string.no, (dialog, which) -> actions.onNegativeClick())
                .show();
    }

    public static void changeWallpaper(Context cx, Uri selected) {
        new androidx.appcompat.app.AlertDialog.Builder(cx)
                .setMessage(R.string.act_main_alert_msg_set_background)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> MenuOptions.setNewWallpaper(cx, selected))
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                })
                .show();
    }

    /**
     * Callers pass this to learn which button of the delete question was pressed; each click runs
     * exactly one of its methods.
     */
    public interface DialogActions {
        void onPositiveClick();

        void onNegativeClick();
    }
}
