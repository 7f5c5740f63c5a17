/*
 * Builds StateListDrawable selectors for buttons and backgrounds from resource ids, resolved
 * through Utils.getDrawable and Utils.getColor. A StateListDrawable shows the first added entry
 * whose states all match the view's current states, so the order of addState calls sets priority.
 * An empty state array matches anything and works as a fallback only when added last. A negated
 * attribute such as -state_selected matches only when that state is absent.
 */
package com.welvador.blureditor.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorUtil {
    /**
     * Pressed shows hover; anything else falls through to id.
     */
    public static StateListDrawable setImageButtonState(Context context, int id, int hover)
    {
        StateListDrawable drawable = new StateListDrawable();
        Resources resources = context.getResources();
        drawable.addState(new int[] { android.R.attr.state_pressed },
                Utils.getDrawable(context, hover, resources));
        drawable.addState(new int[] { },Utils.getDrawable(context, id, resources));
        return drawable;
    }

    /**
     * A view that is both pressed and selected shows pressed, because that entry comes first.
     * Otherwise selected shows selected and unselected shows id.
     */
    public static StateListDrawable setImageButtonStateWithActiveState(Context context, int id, int pressed, int selected)
    {
        StateListDrawable drawable = new StateListDrawable();
        Resources resources = context.getResources();
        drawable.addState(new int[] { android.R.attr.state_pressed},
                Utils.getDrawable(context, pressed, resources));
        drawable.addState(new int[] { android.R.attr.state_selected},
                Utils.getDrawable(context, selected, resources));
        drawable.addState(new int[] { - android.R.attr.state_selected },Utils.getDrawable(context, id, resources));
        return drawable;
    }

    /**
     * Only selection matters here. Selected shows selected, unselected shows id, and pressing
     * changes nothing.
     */
    public static StateListDrawable setImageButtonStateActiveState(Context context, int id, int selected)
    {
        StateListDrawable drawable = new StateListDrawable();
        Resources resources = context.getResources();
        drawable.addState(new int[] { android.R.attr.state_selected},
                Utils.getDrawable(context, selected, resources));
        drawable.addState(new int[] { -android.R.attr.state_selected },Utils.getDrawable(context, id, resources));
        return drawable;
    }

    /**
     * By order: pressed shows id, else checked shows pressed, else unchecked shows checked. Since
     * a view is either checked or not, one of the three entries always applies.
     */
    public static StateListDrawable setImageButtonStateWithDisabledState(Context context, int id, int pressed, int checked)
    {
        StateListDrawable drawable = new StateListDrawable();
        Resources resources = context.getResources();
        drawable.addState(new int[] { android.R.attr.state_pressed},
                Utils.getDrawable(context, id, resources));
        drawable.addState(new int[] { android.R.attr.state_checked},
                Utils.getDrawable(context, pressed, resources));
        drawable.addState(new int[] { -android.R.attr.state_checked},Utils.getDrawable(context, checked, resources));
        return drawable;
    }

    /**
     * Pressed beats focused: a view both pressed and focused shows hover, focused alone shows
     * inactive, and everything else shows id.
     */
    public static StateListDrawable setImageButtonState(Context context, int id, int hover, int inactive)
    {
        StateListDrawable drawable = new StateListDrawable();
        Resources resources = context.getResources();
        drawable.addState(new int[] { android.R.attr.state_pressed },
                Utils.getDrawable(context, hover, resources));
        drawable.addState(new int[] { android.R.attr.state_focused },
                Utils.getDrawable(context, inactive, resources));
        drawable.addState(new int[] { },Utils.getDrawable(context, id, resources));
        return drawable;
    }

    /**
     * pressed, focus and id are color resources wrapped in ColorDrawable, while selected is a
     * drawable resource. Priority runs pressed, focused, selected, then unselected showing id's
     * color, so a view both focused and selected shows the focus color.
     */
    public static StateListDrawable setColorState(Context context, int id, int pressed,
                                                  int focus, int selected){
        StateListDrawable drawable = new StateListDrawable();
        Resources resources = context.getResources();
        drawable.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(Utils.getColor(context, pressed)) );
        drawable.addState(new int[] { android.R.attr.state_focused },
                new ColorDrawable(Utils.getColor(context, focus)));
        drawable.addState(new int[] { android.R.attr.state_selected },
                Utils.getDrawable(context, selected, resources));
        drawable.addState(new int[] {-android.R.attr.state_selected},
                new ColorDrawable(Utils.getColor(context, id)));
        drawable.addState(new int[] { },Utils.getDrawable(context, id, resources));
        return drawable;
    }
}
