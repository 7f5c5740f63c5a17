/*
 * Shows a full-screen splash with a progress bar, starts Crashlytics and begins loading an
 * interstitial ad, then waits 2.5 seconds before moving on to LaunchActivity. If the ad has loaded
 * by then, it is shown and the move happens only after the user closes it; otherwise the move
 * happens at once. The timer is kept in a field so onDestroy can cancel it.
 */
package com.welvador.blureditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.fabric.sdk.android.Fabric;

public class ActivitySplash extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private CountDownTimer mTimer;


    public void loadAd()
    {
        mInterstitialAd=new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit_id));

        // Create ad request.
        AdRequest adRequest=new AdRequest.Builder().build();
        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        Fabric.with(this, new Crashlytics());
        loadAd();
        progressBar= findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // Runs for 2500 ms with 500 ms ticks, but onTick does nothing, so this is just a fixed
        // delay that gives the ad that long to load.
        mTimer = new CountDownTimer(2500, 500) {
            public void onTick(long millisUntilFinished) {
            }


            public void onFinish() {
                // isLoaded is checked only once, when the timer finishes, and an ad that loads
                // later is never shown.
                if (mInterstitialAd.isLoaded()) {
                    // The listener is attached only here, so LaunchActivity opens from onAdClosed;
                    // finish removes the splash so pressing back doesn't return to it.
                    mInterstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            startActivity(new Intent(getBaseContext(), LaunchActivity.class));
                            finish();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    mInterstitialAd.show();
                }else
                {
                    startActivity(new Intent(getBaseContext(), LaunchActivity.class));
                    finish();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy()
    {
        // Leaving the splash before the countdown ends stops it, so nothing opens afterwards.
        mTimer.cancel();
        super.onDestroy();
    }
}
