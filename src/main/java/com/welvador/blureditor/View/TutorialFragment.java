/*
 * Activity that shows two tutorial images in a ViewPager, with a circle indicator and forward and
 * back icons. Swipes reach the indicator's page listener, which stores the position in currentPage
 * and shows exactly one icon for page 0 or 1. The icons move the pager one page from currentPage
 * and swap their own visibility at once. ImagesArray must be filled before init builds the adapter
 * from it.
 */
package com.welvador.blureditor.View;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvador.blureditor.CustomView.CirclePageIndicator;
import com.welvador.blureditor.R;
import com.welvador.blureditor.adapter.SlidingImage_Adapter;

import java.util.ArrayList;

public class TutorialFragment extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "TutorialFragment";
    private ViewPager mPager;
    /**
     * The page images in order; onCreate copies them into ImagesArray.
     */
    private static final Integer[] IMAGES = {R.drawable.bottom_toolbar, R.drawable.top_toolbar};
    private ArrayList<Integer> ImagesArray = new ArrayList<Integer>();
    /**
     * Static, so NUM_PAGES and currentPage are shared by every instance and survive recreation of
     * the activity; currentPage changes only in onPageSelected.
     */
    private static int NUM_PAGES = 0;
    private static int currentPage = 0;
    FrameLayout mTutorialLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_fragment);

        mTutorialLayout=findViewById(R.id.tutorial_layout);

        for(int image:IMAGES)
            ImagesArray.add(image);
        init();
    }

    public void hideActionBar()
    {
        getSupportActionBar().hide();
    }

    @Override
    public void onClick(View view) {

    }

    private void init() {
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(new SlidingImage_Adapter(TutorialFragment.this, ImagesArray));
        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        final float density = getResources().getDisplayMetrics().density;
        //Set circle indicator radius
        indicator.setRadius(5 * density);
        NUM_PAGES = IMAGES.length;
        final ImageView forwardIcon=findViewById(R.id.front_icon);
        final ImageView backwardIcon=findViewById(R.id.back_icon);
        forwardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes one page past currentPage and swaps the icons without waiting for
                // onPageSelected.
                mPager.setCurrentItem(currentPage + 1);
                forwardIcon.setVisibility(View.GONE);
                backwardIcon.setVisibility(View.VISIBLE);
            }
        });
        backwardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(currentPage - 1);
                backwardIcon.setVisibility(View.GONE);
                forwardIcon.setVisibility(View.VISIBLE);

            }
        });
        // Page changes are observed through the indicator, not set directly on the pager.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "onPageSelected: "+position );
                currentPage=position;
                // With two images, page 0 shows only the forward icon and page 1 only the back
                // icon; any other position leaves the icons unchanged.
                if(currentPage==0)
                {
                    forwardIcon.setVisibility(View.VISIBLE);
                    backwardIcon.setVisibility(View.GONE);
                }
                if(currentPage==1)
                {
                    backwardIcon.setVisibility(View.VISIBLE);
                    forwardIcon.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
