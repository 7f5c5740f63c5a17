/*
 * Launches the splash and home activities under Robolectric and checks the activity each one
 * starts: the splash hands over to the home screen and finishes, and each of the four home buttons
 * starts its own screen.
 */
package com.welvador.blureditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welvador.blureditor.View.TutorialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start as the launcher makes it: the splash counts down and opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensHomeScreenWhenCountdownEnds() {
        ActivitySplash splash = Robolectric.setupActivity(ActivitySplash.class);
        // Runs the main looper 2600 ms ahead so the countdown's delayed work fires before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachHomeButtonOpensItsScreen() {
        LaunchActivity home = Robolectric.setupActivity(LaunchActivity.class);
        int[] buttons = {R.id.blur_editor_button, R.id.sticker_blur_button, R.id.simple_blur_button, R.id.tutorial_button};
        Class<?>[] screens = {BlurrActivtiy.class, StickerActivity.class, SecondMainActiivty.class, TutorialFragment.class};
        // buttons and screens are paired by index, and getNextStartedActivity removes the intent
        // it returns, so each click is checked against its own start.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
