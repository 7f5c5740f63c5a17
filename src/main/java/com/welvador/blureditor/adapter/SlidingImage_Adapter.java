/*
 * Feeds a ViewPager with image pages. instantiateItem builds an ImageView for a position, adds it
 * to the container and returns it as the page key. destroyItem removes that same view, and
 * isViewFromObject matches keys to views by identity.
 */
package com.welvador.blureditor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page per drawable id, each page an ImageView showing that drawable.
 */
public class SlidingImage_Adapter extends PagerAdapter {

    /**
     * Kept as the list passed in; getCount reads its size each time the pager asks.
     */
    private final ArrayList<Integer> mImages;
    private final Context mContext;

    public SlidingImage_Adapter(Context context, ArrayList<Integer> images) {
        this.mContext = context;
        this.mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(mImages.get(position));
        // The adapter itself must add the page to the container; the pager only keeps the returned
        // key.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the ImageView that instantiateItem returned, so the cast always holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
