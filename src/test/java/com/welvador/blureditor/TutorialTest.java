/*
 * Tests the tutorial activity under Robolectric with native drawing, so views really paint pixels.
 * Each test gets a newly built activity and its pager, moves between pages by tapping the arrows
 * or by setting the pager's item, then checks which arrow shows and which indicator dot is filled
 * with the accent colour.
 */
package com.welvador.blureditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvador.blureditor.View.TutorialFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The two-page tutorial: arrows, swipes and the dot indicator.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {

    private TutorialFragment tutorial;
    private ViewPager pager;

    @Before
    public void openTutorial() {
        // The tutorial keeps its page in a static field, which outlives the previous test's activity.
        ReflectionHelpers.setStaticField(TutorialFragment.class, "currentPage", 0);
        // setupActivity takes the activity through create, start and resume and makes it visible,
        // so views are laid out and have real sizes.
        tutorial = Robolectric.setupActivity(TutorialFragment.class);
        pager = tutorial.findViewById(R.id.pager);
    }

    @Test
    public void arrowsPageForwardAndBack() {
        assertEquals(2, pager.getAdapter().getCount());
        assertArrows(View.VISIBLE, View.GONE);

        tutorial.findViewById(R.id.front_icon).performClick();
        // Runs everything queued on the main looper, so any page change or listener posted by the
        // click is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertArrows(View.GONE, View.VISIBLE);

        tutorial.findViewById(R.id.back_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertArrows(View.VISIBLE, View.GONE);
    }

    @Test
    public void swipedPageMovesArrowsAndFilledDot() {
        // setCurrentItem fires the pager's page-selected callbacks, as a swipe does, without
        // needing touch events.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrows(View.GONE, View.VISIBLE);
        assertFilledDot(1);

        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrows(View.VISIBLE, View.GONE);
        assertFilledDot(0);
    }

    private void assertArrows(int forward, int back) {
        // VISIBLE and GONE are plain ints, so the message says which arrow failed.
        assertEquals("forward arrow", forward, tutorial.findViewById(R.id.front_icon).getVisibility());
        assertEquals("back arrow", back, tutorial.findViewById(R.id.back_icon).getVisibility());
    }

    /** Dots of radius 5 px, 15 px apart, centred: the filled one is coloured at its centre. */
    private void assertFilledDot(int page) {
        View indicator = tutorial.findViewById(R.id.indicator);
        // The indicator must already have a nonzero size, or createBitmap throws.
        Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(drawn));
        int accent = ContextCompat.getColor(tutorial, R.color.colorAccent);
        int y = indicator.getHeight() / 2;
        for (int dot = 0; dot < 2; dot++) {
            // With a 100 px wide indicator, dot 0 is sampled at round(42.5) = 43 and dot 1 at
            // round(57.5) = 58.
            int centre = drawn.getPixel(Math.round(indicator.getWidth() / 2f - 7.5f + 15 * dot), y);
            // An unfilled dot must leave its centre fully transparent (0).
            assertEquals("dot " + dot, dot == page ? accent : 0, centre);
        }
    }
}
