package com.welvador.blureditor.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports every ACTION_MOVE of a touch gesture to its listener, with the event available through
 * getCurrentEvent().
 */
public class MoveGestureDetector {

    private final SimpleOnMoveGestureListener mListener;
    private MotionEvent mCurrentEvent;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns what the listener returned for a move, and false for any other action.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        mCurrentEvent = event;
        return mListener.onMove(this);
    }

    /**
     * The move event being reported; the system may reuse it once onMove returns.
     */
    public MotionEvent getCurrentEvent() {
        return mCurrentEvent;
    }

    public static class SimpleOnMoveGestureListener {
        /**
         * Called for each move. Return true when the move was handled.
         */
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }
}
