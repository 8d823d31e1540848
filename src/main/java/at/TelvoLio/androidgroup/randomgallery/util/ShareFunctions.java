package at.TelvoLio.androidgroup.randomgallery.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import at.TelvoLio.androidgroup.randomgallery.R;
import at.TelvoLio.androidgroup.randomgallery.db.UriWrapper;

import java.util.ArrayList;

/**
 * Helper methods for sharing images
 */
public class ShareFunctions {
    /**
     * Share a single image
     *
     * @param uri      The wrapper for the uri of the image to be shared.
     * @param activity The activity from which to call the share dialog
     * @return true (required by some event handling calls)
     */
    public static boolean shareButtonOnClick(UriWrapper uri, Activity activity) {
        // Fires before delegating to the list overload, which logs its own event, so one
        // single-image share is recorded under both labels.
        Firebase.INSTANCE.customEvent(Firebase.EventType.SHARED_IMAGE, "single_image");

        // Wrap in list and call the share method invoked for multiple images
        ArrayList<UriWrapper> list = new ArrayList<>();
        list.add(uri);
        return shareButtonOnClick(list, activity);
    }

    /**
     * Share multiple images at once
     *
     * @param uriList  A list containing all uris of the images to be shared
     * @param activity The activity from which to call the share dialog
     * @return true (required by some event handling calls)
     */
    public static boolean shareButtonOnClick(ArrayList<UriWrapper> uriList, Activity activity) {
        Firebase.INSTANCE.customEvent(Firebase.EventType.SHARED_IMAGE, "multiple_images");

        // create the share intent
        Intent share = new Intent();
        share.setType(determineShareIntentType(uriList));

        // collect all uris into list
        ArrayList<Parcelable> unwrappedUriList = new ArrayList<>();
        for (UriWrapper u : uriList) {
            unwrappedUriList.add(u.getUri());
        }

        // One URI goes out as ACTION_SEND with a single stream; any other count, including an
        // empty list, goes out as ACTION_SEND_MULTIPLE with the whole list.
        if (unwrappedUriList.size() == 1) {
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, unwrappedUriList.get(0));
        } else {
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, unwrappedUriList);
        }

        // Receiving apps get read access to the shared content URIs through this grant, without
        // needing storage permissions of their own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Share intent
        activity.startActivity(Intent.createChooser(
                share, activity.getResources().getString(R.string.toast_share_via)));

        return true;
    }

    private static String determineShareIntentType(ArrayList<UriWrapper> uriList) {
        for (UriWrapper uri : uriList) {
            if (!uri.isVideo()) {
                return "image/*";
            }
        }

        return "video/*";
    }
}
