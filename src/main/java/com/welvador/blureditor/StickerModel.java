/*
 * Holds the ids of a sticker and of its mask plus a button value; each new instance starts
 * unselected with type 0.
 */
package com.welvador.blureditor;

public class StickerModel {

    public  int mMaskId;
    public  int mStickerId;
    public  boolean mSelected = false;
    public int mType = 0;
    public  int mButton = 0;


    public StickerModel(int stickerId,int maskId, int button){
        mMaskId = maskId;
        this.mStickerId = stickerId;
        mSelected = false;
        mType = 0;
        this.mButton = button;
    }

}
