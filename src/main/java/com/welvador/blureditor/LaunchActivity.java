/*
 * Sets up a menu screen. onCreate inflates the layout and registers the activity itself as the
 * click listener for four buttons. onClick then starts a screen for the button pressed, chosen by
 * the clicked view's id.
 */
package com.welvador.blureditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welvador.blureditor.View.TutorialFragment;

/**
 * Home screen that ActivitySplash opens: one button for each screen of the app.
 */
public class LaunchActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // All four buttons share this one listener, so onClick must tell them apart by id; a
        // button not wired here does nothing when tapped.
        findViewById(R.id.blur_editor_button).setOnClickListener(this);
        findViewById(R.id.sticker_blur_button).setOnClickListener(this);
        findViewById(R.id.simple_blur_button).setOnClickListener(this);
        findViewById(R.id.tutorial_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other id falls through the switch with no action.
        switch (view.getId()) {
            case R.id.blur_editor_button:
                startActivity(new Intent(this, BlurrActivtiy.class));
                break;
            case R.id.sticker_blur_button:
                startActivity(new Intent(this, StickerActivity.class));
                break;
            case R.id.simple_blur_button:
                startActivity(new Intent(this, SecondMainActiivty.class));
                break;
            case R.id.tutorial_button:
                startActivity(new Intent(this, TutorialFragment.class));
                break;
        }
    }
}
