/*
 * Fills a RecyclerView with sticker thumbnails and tracks a single selected sticker. Thumbnails
 * come from DZGalaryThumbnailManager, and whenever it reports one, onThumbnailReceived redraws the
 * whole list. Tapping an unselected sticker selects it, clears the previous selection and reports
 * it to the controller with type 0. Tapping the selected sticker again flips the type between 0
 * and 1 and reports it again. Creating each view holder builds and loads a fresh interstitial ad,
 * and selecting a new sticker shows that ad if it has loaded.
 */
package com.welvador.blureditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welvador.blureditor.Utils.SelectorUtil;
import com.welvador.blureditor.imageCacher.DZGalaryThumbnailManager;
import com.welvador.blureditor.imageCacher.DZThumbnailFetcher;

import java.util.List;

public class StickerAdpapter extends RecyclerView.Adapter<StickerAdpapter.MyViewHolder> implements DZThumbnailFetcher.IImageReceiverCallback {

    private List<StickerModel> stickerList;
    private IBlurrController.IStckerController mController;
    /**
     * The one model this adapter has marked selected, or null when none is.
     */
    private StickerModel mSelectedModel;
    /**
     * Last type sent to the controller, either 0 or 1.
     */
    private int mType;
    private Context mContext;
    public DZGalaryThumbnailManager mManger;

  AdRequest adRequest;
    InterstitialAd mInterstitialAd ;


    /**
     * Replaces mInterstitialAd with a new ad and starts loading it. It runs once for every view
     * holder created.
     */
    public void interstialAds() {
        mInterstitialAd=new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getString(R.string.admob_interstitial_unit_id));
        adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

            // Once the ad is closed, the same ad object starts loading again.
            mInterstitialAd.setAdListener(new AdListener()
                                          {
                                              @Override
                                              public void onAdClosed()
                                              {
                                                  mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                              }
                                          }
            );


        }
    }
    public void setData(List<StickerModel> pStickerList) {
        this.stickerList = pStickerList;

    }

     public void reset() {
         // Clears the selection flag and the tracked model, then redraws every item.
         if (mSelectedModel != null) {
             mSelectedModel.mSelected = false;
         }
         mSelectedModel = null;
         notifyDataSetChanged();
     }

@Override
public void onThumbnailReceived(Bitmap pBitmap, int pOrientation) {
    notifyDataSetChanged();
}

class MyViewHolder extends RecyclerView.ViewHolder {
    ImageView mSticker;
    ImageView mOutLine;

    MyViewHolder(View view) {
        super(view);
        mSticker = view.findViewById(R.id.sticker);
        mOutLine = view.findViewById(R.id.outline);
        // The outline's background comes from SelectorUtil with one transparent colour and two
        // overlay colours, and onBindViewHolder switches it with setSelected.
        mOutLine.setBackground(SelectorUtil.setColorState(mContext, android.R.color.transparent, R.color.trasnferent_overlay, R.color.trasnferent_overlay, R.drawable.hover1));
    }
}


public StickerAdpapter(List<StickerModel> pStickerList, IBlurrController.IStckerController pController, Context pContext) {
    this.stickerList = pStickerList;
    this.mController = pController;
    mContext = pContext;
    // The manager gets this adapter as its callback, so onThumbnailReceived is triggered by it.
    mManger = new DZGalaryThumbnailManager(this, mContext);
}


@Override
@NonNull
public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    interstialAds();
    View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.sticker_layout, parent, false);
    return new MyViewHolder(itemView);
}

@Override
public void onBindViewHolder(MyViewHolder holder, int position) {
    StickerModel model = stickerList.get(position);
    // Shows the thumbnail for the model's mButton drawable. The model is kept as the view's tag so
    // the click listener can find it.
    holder.mSticker.setImageBitmap(mManger.getBitmapForDrawable(model.mButton));
    holder.mSticker.setTag(model);
    if (stickerList.get(position).mSelected) {
        holder.mOutLine.setSelected(true);
    } else {
        holder.mOutLine.setSelected(false);
    }
    holder.mSticker.setOnClickListener(new StickerClickListener());

}

@Override
public int getItemCount() {
    return stickerList.size();
}

class StickerClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        StickerModel model = (StickerModel) v.getTag();
        if (model.mSelected) {
            // A repeated tap on the selected sticker flips the type. For example, 0 becomes 1, and
            // the next tap turns it back to 0.
            mType = (mType != 0) ? 0 : 1;
            mController.onStickerSelect(model.mStickerId, model.mMaskId, mType);
        } else {
            model.mSelected = true;
            mType = 0;
            mController.onStickerSelect(model.mStickerId, model.mMaskId, mType);


            // The previous selection is cleared and only its row is redrawn, using its position
            // found by indexOf.
            if (mSelectedModel != null) {
                mSelectedModel.mSelected = false;
                notifyItemChanged(stickerList.indexOf(mSelectedModel));
            }
            mSelectedModel = model;

            notifyItemChanged(stickerList.indexOf(model));
            showInterstitial();
        }
    }
}
}
