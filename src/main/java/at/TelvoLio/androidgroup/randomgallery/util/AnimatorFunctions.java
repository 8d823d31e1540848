/*
 * Swaps the single view shown in a ViewAnimator for a new one while playing a pair of in and out
 * animations from the app's anim resources. Each method puts the new view before or after the
 * current one, steps toward it with showPrevious or showNext, then removes the old view so that
 * one child remains for the next call. The slide methods expect exactly one child on entry. The
 * zoom methods first cut the animator down to its displayed child through resetGridAnimator, so
 * extra children are allowed there.
 */
package at.TelvoLio.androidgroup.randomgallery.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import at.TelvoLio.androidgroup.randomgallery.R;

public class AnimatorFunctions {

    /**
     * Slides view in ViewAnimator:
     * Current -> Left
     * Other -> Right
     *
     * @param vA      The ViewAnimator
     * @param newView View which should be displayed
     */
    public static void slideLeft(ViewAnimator vA, View newView, Context cx) {
        // Inserting at index 0 pushes the current view to index 1, so [old] becomes [new, old];
        // showPrevious then moves to index 0 and removeViewAt(1) drops the old view.
        vA.addView(newView, 0);
        vA.setInAnimation(AnimationUtils.loadAnimation(cx, R.anim.slide_in_left));
        vA.setOutAnimation(AnimationUtils.loadAnimation(cx, R.anim.slide_out_right));
        vA.showPrevious();
        vA.removeViewAt(1);
    }

    /**
     * Slides view in ViewAnimator:
     * Current -> Down
     * Other -> Up
     *
     * @param vA      The ViewAnimator
     * @param newView View which should be displayed
     */
    public static void slideDown(ViewAnimator vA, View newView, Context cx) {
        // Appending gives [old, new] with index 0 shown; showPrevious wraps from 0 to the last
        // index, 1, which holds the new view, and removeViewAt(0) leaves only it.
        vA.addView(newView);
        vA.setInAnimation(AnimationUtils.loadAnimation(cx, R.anim.slide_in_down));
        vA.setOutAnimation(AnimationUtils.loadAnimation(cx, R.anim.slide_out_up));
        vA.showPrevious();
        vA.removeViewAt(0);
    }

    /**
     * Slides view in ViewAnimator:
     * Current -> Right
     * Other -> Left
     *
     * @param vA      The ViewAnimator
     * @param newView View which should be displayed
     */
    public static void slideRight(ViewAnimator vA, View newView, Context cx) {
        vA.addView(newView);
        vA.setInAnimation(AnimationUtils.loadAnimation(cx, R.anim.slide_in_right));
        vA.setOutAnimation(AnimationUtils.loadAnimation(cx, R.anim.slide_out_left));
        vA.showNext();
        vA.removeViewAt(0);
    }

    /**
     * Slides view in ViewAnimator:
     * Current -> Up
     * Other -> Down
     *
     * @param vA      The ViewAnimator
     * @param newView View which should be displayed
     */
    public static void slideUp(ViewAnimator vA, View newView, Context cx) {
        // Same insertion as slideLeft, giving [new, old] with the old view shown at index 1, where
        // showNext wraps back to index 0.
        vA.addView(newView, 0);
        vA.setInAnimation(AnimationUtils.loadAnimation(cx, R.anim.slide_in_up));
        vA.setOutAnimation(AnimationUtils.loadAnimation(cx, R.anim.slide_out_down));
        vA.showNext();
        vA.removeViewAt(1);
    }

    /**
     * Zoom out incoming new view -> note: resets gridAnimator to only display new view
     *
     * @param vA      The ViewAnimator
     * @param newView View which should be displayed
     */
    public static void zoomOut(ViewAnimator vA, View newView, Context cx) {
        // After the reset the animator holds [current, new], so showNext reaches the new view at
        // index 1 and removeViewAt(0) drops the old one.
        resetGridAnimator(vA, newView);

        vA.setInAnimation(AnimationUtils.loadAnimation(cx, R.anim.nothing));
        vA.setOutAnimation(AnimationUtils.loadAnimation(cx, R.anim.slide_zoom_in));
        vA.showNext();
        vA.removeViewAt(0);
    }

    /**
     * Zoom in incoming new view -> note: resets gridAnimator to only display new view
     *
     * @param vA      The ViewAnimator
     * @param newView View which should be displayed
     */
    public static void zoomIn(ViewAnimator vA, View newView, Context cx) {
        resetGridAnimator(vA, newView);

        vA.setInAnimation(AnimationUtils.loadAnimation(cx, R.anim.slide_zoom_out));
        vA.setOutAnimation(AnimationUtils.loadAnimation(cx, R.anim.nothing));
        vA.showNext();
        vA.removeViewAt(0);
    }

    /**
     * Method to reset the gridAnimator
     *
     * @param vA      The ViewAnimator
     * @param newView View which should be displayed
     */
    private static void resetGridAnimator(ViewAnimator vA, View newView) {
        // Counting down from the last index means a removal never shifts a child not yet visited,
        // and getDisplayedChild is re-read on each pass, so only the shown view survives; with [a,
        // b, c] showing b, first c and then a are removed.
        for (int i = vA.getChildCount() - 1; i >= 0; i--) {
            if (i != vA.getDisplayedChild()) {
                vA.removeViewAt(i);
            }
        }
        // now set added view as only content
        vA.addView(newView);
    }
}
