/*
 * Tracks one touch gesture on a view and reports presses and drags to a TouchCallback. Two mode
 * flags decide whether the listener consumes each event. A down event records the start point and
 * whether it began near a screen edge. A move is reported as a drag only in passThrough mode, once
 * the finger has travelled past a 20 px slop. Up and cancel reset the gesture state.
 */
package com.ap.x.t.d.a.dialog;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.ap.x.t.ipc.core.ServiceRegistry;
import com.ap.x.t.ipc.util.ScreenUtils;

public final class TouchHandler {
    public final TouchCallback callback;
    public float downX;
    /**
     * Truncated copies of the down point. Up measures the tap distance against these, while move
     * compares against the float copies.
     */
    public int downXInt;
    public float downY;
    public int downYInt;
    public boolean clickable = true;
    public boolean edgeTouch;
    /**
     * Together with passThrough, this decides the listener's return value in the final check.
     */
    public boolean intercepting = false;
    public boolean moved = false;
    public boolean passThrough = false;
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override // android.view.View.OnTouchListener
        @SuppressLint({"ClickableViewAccessibility"})
        public final boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            boolean shouldIntercept = true;
            // While the callback reports locked, all gesture bookkeeping is skipped, but the
            // return value is still computed from the mode flags.
            if (!TouchHandler.this.callback.isLocked()) {
                // Action codes 0 to 3 are MotionEvent's DOWN, UP, MOVE and CANCEL.
                switch (event.getAction()) {
                    case 0:
                        boolean isEdge = false;
                        if (event.getActionMasked() == 0) {
                            int screenWidth = ScreenUtils.getScreenWidth(ServiceRegistry.getAppContext().getApplicationContext());
                            int screenHeight = ScreenUtils.getScreenHeight(ServiceRegistry.getAppContext().getApplicationContext());
                            float rawX = event.getRawX();
                            float rawY = event.getRawY();
                            // a press within 1% of the screen border counts as an edge touch
                            isEdge = rawX <= screenWidth * 0.01f || rawX >= screenWidth * 0.99f || rawY <= screenHeight * 0.01f || rawY >= screenHeight * 0.99f;
                        }
                        // Kept for the whole gesture, so moves in a gesture that started at an
                        // edge are never reported as drags.
                        TouchHandler.this.edgeTouch = isEdge;
                        TouchHandler.this.downX = x;
                        TouchHandler.this.downY = y;
                        TouchHandler.this.downXInt = (int) x;
                        TouchHandler.this.downYInt = (int) y;
                        TouchHandler.this.clickable = true;
                        TouchHandler.this.moved = false;
                        if (TouchHandler.this.callback != null && TouchHandler.this.intercepting && !TouchHandler.this.passThrough) {
                            TouchHandler.this.callback.onPressChanged();
                            break;
                        }
                        // otherwise the press is reported without the release handling
                        if (TouchHandler.this.callback != null) {
                            TouchHandler.this.callback.onPressChanged();
                        }
                        break;
                    case 1:
                        // A release more than 20 px from the down point on either axis marks the
                        // gesture as not a click. Outside passThrough mode, clickable is set back
                        // to true right after.
                        if (Math.abs(x - TouchHandler.this.downXInt) > 20.0f || Math.abs(y - TouchHandler.this.downYInt) > 20.0f) {
                            TouchHandler.this.clickable = false;
                        }
                        if (!TouchHandler.this.passThrough) {
                            TouchHandler.this.clickable = true;
                        }
                        TouchHandler.this.moved = false;
                        TouchHandler.this.downX = 0.0f;
                        TouchHandler.this.downY = 0.0f;
                        TouchHandler.this.downXInt = 0;
                        // Called after the position fields are cleared, so the callback sees the
                        // reset values.
                        if (TouchHandler.this.callback != null) {
                            TouchHandler.this.callback.onPressChanged();
                        }
                        TouchHandler.this.edgeTouch = false;
                        break;
                    case 2:
                        // Drags are reported only in passThrough mode and only for gestures that
                        // did not start at a screen edge.
                        if (TouchHandler.this.passThrough && !TouchHandler.this.edgeTouch) {
                            float dy = y - TouchHandler.this.downY;
                            float diffX = Math.abs(x - TouchHandler.this.downX);
                            float diffY = Math.abs(dy);
                            // Until the slop is crossed, moves are consumed without a report. With
                            // a down at (100,100), a move to (115,110) returns true here. A move
                            // to (125,100) has diffX 25, so it sets moved and reports a drag.
                            if (!TouchHandler.this.moved) {
                                if (diffX <= 20.0f && diffY <= 20.0f) {
                                    return true;
                                }
                                TouchHandler.this.moved = true;
                            }
                            if (TouchHandler.this.callback != null) {
                                TouchHandler.this.callback.onDragged();
                            }
                            // Rebasing the start to the current point makes each later move
                            // measure from the previous one.
                            TouchHandler.this.downX = x;
                            TouchHandler.this.downY = y;
                            break;
                        }
                        break;
                    case 3:
                        TouchHandler.this.edgeTouch = false;
                        break;
                }
            }
            // The listener returns true, consuming the event, when passThrough is set or
            // intercepting is off. Only with intercepting on and passThrough off does it return
            // false and leave the event to the view.
            if (TouchHandler.this.passThrough || !TouchHandler.this.intercepting) {
                shouldIntercept = false;
            }
            return !shouldIntercept;
        }
    };

    public interface TouchCallback {
        boolean isLocked();

        void onDragged();

        void onPressChanged();
    }

    public TouchHandler(TouchCallback callback) {
        this.callback = callback;
    }

    /**
     * Replaces any touch listener already set on the view; a null view is ignored.
     */
    public final void attach(View view) {
        if (view != null) {
            view.setOnTouchListener(this.touchListener);
        }
    }
}
