package com.belsavik.mobilebenefits.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

/**
 * Colours for views with an enabled and a disabled state.
 */
public final class ColorStateHelper
{
    private ColorStateHelper()
    {
    }

    /**
     * The colour, or the theme's primary text colour where the product leaves it unset (0).
     */
    public static int resolveColor(Context context, int color)
    {
        if (color != 0)
            return color;
        TypedArray attributes = context.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
        int themeColor = attributes.getColor(0, 0);
        attributes.recycle();
        return themeColor;
    }

    public static ColorStateList createColorStateList(int enabledColor, int disabledColor)
    {
        return new ColorStateList(
                new int[][] { new int[] { -android.R.attr.state_enabled }, new int[] {} },
                new int[] { disabledColor, enabledColor });
    }
}
