package com.welvador.blureditor.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * While at least two pointers are down, reports on each move how far the line through the first
 * two pointers has turned since the previous report, in degrees.
 */
public class RotateGestureDetector {

    private final SimpleOnRotateGestureListener mListener;
    private boolean mHasAngle;
    private float mPrevAngle;
    private float mRotationDegreesDelta;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns what the listener returned for a reported move, and false otherwise.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger can take a low pointer index, so the base angle is taken anew from
                // the first two pointers.
                mPrevAngle = angle(event);
                mHasAngle = true;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < 2) {
                    return false;
                }
                float angle = angle(event);
                if (!mHasAngle) {
                    // The pointers changed since the last move: this one only sets the base.
                    mPrevAngle = angle;
                    mHasAngle = true;
                    return false;
                }
                mRotationDegreesDelta = normalize(angle - mPrevAngle);
                mPrevAngle = angle;
                return mListener.onRotate(this);
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pointer indices may now stand for other fingers, so the angle is taken anew.
                mHasAngle = false;
                return false;
            default:
                return false;
        }
    }

    /**
     * The change of the angle between the two fingers since the previous move, in degrees
     * within (-180, 180].
     */
    public float getRotationDegreesDelta() {
        return mRotationDegreesDelta;
    }

    private static float angle(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private static float normalize(float degrees) {
        while (degrees > 180f) {
            degrees -= 360f;
        }
        while (degrees <= -180f) {
            degrees += 360f;
        }
        return degrees;
    }

    public static class SimpleOnRotateGestureListener {
        /**
         * Called for each move while two fingers are down. Return true when it was handled.
         */
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }
}
