/*
 * Actions a caller can ask of the blur canvas: switching between blurring, clearing and panning,
 * undo, fitting back to the screen, offsets, brush settings, dialogs and file actions. DrawingView
 * implements it and acts on only some of these, leaving the rest empty. Two nested interfaces
 * cover sticker selection and the save screen.
 */
package com.welvador.blureditor;

import android.graphics.Bitmap;

public interface IBlurrController {
    public void showDialogue(int dialogueId, int title, int message, int positiveText, int negativeText);

    public void onStartAdjustBlurrOpacity();

    public void onStartAdjustBrushOffeset();

    public void resetOldBitmap();

    public void onBrushOffset();

    /**
     * DrawingView subtracts this value from each touch y, so strokes land that many pixels above
     * the finger.
     */
    public void setOffset(final int offset);

    public void fitIntoScreen();

    public void resetImage();

    public void startBlurringImage();

    public void startClearingImage();

    public void panImageAccrossCanvas();

    public void importImageFromGalary();

    public void shareImage();

    public void saveImage();

    public void reverLastChange();

    public void toggleBorder(boolean borderVisible);

    public void setBlurrOpacity(int opacity);

    public void setBrushSize(int brushSize);

    public void adjustBrushOpacity(int brushOpacity);

    public void adjustBrushRadius(int offsetRadius);

    public interface IStckerController {
        public void onStickerSelect(int stickerId, int maskId, int type);

        public void onStickerRemove();
    }

    public interface ISaveController {
        public void onHomePressed();

        public void onSaveBackPressed();

        public void onShareImage(String packageName);

        public void onShareImage();

        public Bitmap getDrawingCache();
    }

}
