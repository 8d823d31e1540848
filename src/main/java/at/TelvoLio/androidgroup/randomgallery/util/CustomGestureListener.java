/*
 * Turns a view's raw touch stream into eight abstract gesture callbacks: four swipes, pinch zoom
 * in and out, single tap and double tap. Down events record where each finger landed and a
 * second-finger lift records where it left. The final lift classifies the gesture from those
 * points and then clears them. Zero marks an unset coordinate, while the last tap's position and
 * time persist so a double tap can be spotted. The OnDoubleTapListener methods route taps reported
 * by a GestureDetector into the same callbacks.
 */
package at.TelvoLio.androidgroup.randomgallery.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class CustomGestureListener implements View.OnTouchListener, GestureDetector.OnDoubleTapListener {

    /**
     * Swipe thresholds in pixels: the main axis must move more than MIN_DISTANCE while the other
     * axis stays under MAX_DISTANCE.
     */
    private static final int MIN_DISTANCE = 100;
    private static final int MAX_DISTANCE = 300;

    /**
     * Down (_in) and lift (_out) points of the first (1) and second (2) finger; the doubleTap
     * fields keep the previous tap's x values.
     */
    private float x1_in = 0, x1_out = 0, x2_in = 0, x2_out = 0, y1_in = 0, y1_out = 0, y2_in = 0, y2_out = 0,
                    x1_doubleTap = 0, x2_doubleTap = 0;
    private long doubleTapTime = 0;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // if touched
            case MotionEvent.ACTION_DOWN:  // first finger down only
                x1_in = motionEvent.getX(motionEvent.getActionIndex());
                y1_in = motionEvent.getY(motionEvent.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:  // second finger down
                x2_in = motionEvent.getX(motionEvent.getActionIndex());
                y2_in = motionEvent.getY(motionEvent.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_UP: // second finger up
                x2_out = motionEvent.getX(motionEvent.getActionIndex());
                y2_out = motionEvent.getY(motionEvent.getActionIndex());
                break;

            // if touch is released
            case MotionEvent.ACTION_UP:
                x1_out = motionEvent.getX(motionEvent.getActionIndex());
                y1_out = motionEvent.getY(motionEvent.getActionIndex());

                // calculate the difference from where user touch-ed to where released and positive values
                float deltaX = Math.abs(x1_in - x1_out);
                float deltaY = Math.abs(y1_in - y1_out);

                // check if two fingers were up before first was lifted -> if hypothenuse increased -> zoom in else zoom out
                if (x2_in != 0 || x2_out != 0 || y2_in != 0 || y2_out != 0) {
                    // Compares finger spread at touch-down with spread at release: fingers 100 px
                    // apart at the start and 300 px apart at the end give onZoomIn, and a spread
                    // that shrinks or stays equal gives onZoomOut.
                    if (Math.hypot(x1_in - x2_in, y1_in - y2_in) < Math.hypot(x1_out - x2_out, y1_out - y2_out)) {
                        onZoomIn();
                    } else {
                        onZoomOut();
                    }
                    if (action == MotionEvent.ACTION_MOVE) {
                        return true;
                    }

                    // if swipe is released
                } else if (deltaX > MIN_DISTANCE && deltaY < MAX_DISTANCE) {
                    if (x1_out > x1_in) {
                        onSwipeLeft();
                    } else {
                        onSwipeRight();
                    }

                } else if (deltaY > MIN_DISTANCE && deltaX < MAX_DISTANCE) {
                    if (y1_out > y1_in) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }

                } else {
                    // A release that is neither a pinch nor a swipe is treated as a tap, but only
                    // when both down coordinates are non-zero, since zero means unset.
                    if (x1_in != 0 && y1_in != 0) {
                        // slight differences between x values of double tap -> should still be treated as the same event,
                        // if the second tap follows within the double tap timeout
                        if (Math.abs(x1_in - x1_doubleTap) < 0.75 && Math.abs(x2_in - x2_doubleTap) < 0.75
                                && motionEvent.getEventTime() - doubleTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                            onDoubleTap();
                        } else {
                            onSingleTap();
                        }
                        x1_doubleTap = x1_in;
                        x2_doubleTap = x2_in;
                        doubleTapTime = motionEvent.getEventTime();
                    }
                    if (action == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                }

                // Resetting every point to zero makes the next gesture start unset, so a pinch's
                // second-finger points cannot make a later one-finger gesture look like a pinch.
                x1_in = 0;
                x1_out = 0;
                x2_in = 0;
                x2_out = 0;
                y1_in = 0;
                y1_out = 0;
                y2_in = 0;
                y2_out = 0;
                break;
        }

        return false;
    }
    protected abstract void onDoubleTap();
    protected abstract void onSingleTap();
    protected abstract void onSwipeLeft();
    protected abstract void onSwipeRight();
    protected abstract void onSwipeUp();
    protected abstract void onSwipeDown();
    protected abstract void onZoomIn();
    protected abstract void onZoomOut();

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        onSingleTap();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        onDoubleTap();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
