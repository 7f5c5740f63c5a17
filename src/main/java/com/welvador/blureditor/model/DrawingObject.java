package com.welvador.blureditor.model;

import android.graphics.Path;

/**
 * One brush stroke of DrawingView: its path and the brush radius in force when it started. The
 * stroke is drawn mRadius times R.dimen.brush_store_width wide.
 */
public class DrawingObject {
    public Path mPath;
    public int mRadius;

    public DrawingObject(int radius) {
        mPath = new Path();
        mRadius = radius;
    }
}
