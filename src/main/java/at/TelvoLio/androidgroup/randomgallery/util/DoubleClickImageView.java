/*
 * Detects single and double taps on an image even though the touches come through a fullscreen
 * host rather than this view's own handler. When an image receives a touch in onTouchEvent, it
 * registers itself with a shared TouchEventForwarder. The host then passes its touch events to
 * forwardTouchEvent, which feeds them into the registered image's GestureDetector.
 * InternalClickListener turns confirmed single taps and double taps into ClickListener calls. The
 * forwarder holds one receiver, so the most recently touched image gets all later taps.
 */
package at.TelvoLio.androidgroup.randomgallery.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ImageView detecting single and double taps, with delegation for touch events from fullscreen activity (only one receiver at a time)
 */

public class DoubleClickImageView extends androidx.appcompat.widget.AppCompatImageView {
    /**
     * Fed only by forwarded events; this view's onTouchEvent does not pass events to it.
     */
    private final GestureDetector gestureDetector;
    private ClickListener imageClickListener;
    private TouchEventForwarder touchEventForwarder;

    /**
     * Sets listener for forwarding touch events and click events
     *
     * @param listener          The listener receiving single and double clicks
     * @param touchEventFwdHost reference to object only responsible for the touch forwarding (to be in scope where the gridFragment creates DoubleClickImageView)
     */
    public void setListeners(ClickListener listener, TouchEventForwarder touchEventFwdHost) {
        this.imageClickListener = listener;
        this.touchEventForwarder = touchEventFwdHost;
    }

    /**
     * Method to forward Touch detection to gestureDetector of concrete DoubleClickImageView:
     * Public inner class has reference to the respective DoubleClickImageView and one inner method is used as hook to call onForwardedTouchEvent
     *
     * @param event touch event from touchListener (of FullscreenActivity)
     */
    private void onForwardedTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }

    /**
     * Inner class to realize forwarding -> is responsible to hold reference to receiver of touch events -> is created and saved in fullscreen activity
     * touch listener of fullscreen activity to forward esp. single tab and double taps to currently clicked image
     */
    public static class TouchEventForwarder {
        /**
         * Null until some image is touched; events forwarded while it is null are dropped.
         */
        private DoubleClickImageView currentlyClickedImage;

        /**
         * Method to forward touch events
         *
         * @param event MotionEvent to be forwarded -> double and single taps
         */
        public void forwardTouchEvent(MotionEvent event) {
            if (currentlyClickedImage != null) {
                currentlyClickedImage.onForwardedTouchEvent(event);
            }
        }

        /**
         * Sets new receiver: Can only be called from DoubleClickImageView
         *
         * @param receiver the DoubleClickImageView which is set to receive touch events from FullscreenActivity
         */
        private void setNewReceiver(DoubleClickImageView receiver) {
            currentlyClickedImage = receiver;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // delegate to listener class of fullscreen activity and set this instance as currently viewed image (future receiver)
        if (touchEventForwarder != null) {
            // Registration comes before the default handling, so from now on the host's forwarded
            // events reach this image instead of the previously touched one.
            touchEventForwarder.setNewReceiver(this);
        }
        return super.onTouchEvent(event);
    }

    public DoubleClickImageView(Context cx, AttributeSet attrs) {
        super(cx, attrs);

        // Created in the constructor that layout inflation uses, so every instance has its own
        // detector.
        gestureDetector = new GestureDetector(cx, new InternalClickListener());
    }

    private class InternalClickListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returns true whether or not a listener is set, so the tap counts as handled either
            // way.
            if (imageClickListener != null) {
                imageClickListener.onSingleClick();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (imageClickListener != null) {
                imageClickListener.onDoubleClick();
            }
            return true;
        }
    }

    public interface ClickListener {
        void onDoubleClick();

        void onSingleClick();
    }
}
