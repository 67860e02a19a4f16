/*
 * Reaches the private tab strip of a TabLayout by reflection, clears each tab's padding and gives
 * every tab an equal share of the width, with margins given in dp.
 */
package com.ixvenex.distributor.util;

import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class TabLayoutHelper
{

    public static void setTabMargins(TabLayout tabLayout, int leftMargin, int rightMargin, int bottomMargin)
    {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip;
        try
        {
            // getDeclaredField only searches the exact runtime class, so if that class does not
            // itself declare this field the error is logged and the tabs stay unchanged.
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
            return;
        }
        tabStrip.setAccessible(true);
        LinearLayout layout;
        try
        {
            layout = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
            return;
        }
        // Dips are converted with the system display metrics and truncated: 5dp at density 2.75 is
        // 13.75, stored as 13.
        int leftMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftMargin, Resources.getSystem().getDisplayMetrics());
        int rightMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightMargin, Resources.getSystem().getDisplayMetrics());
        int bottomMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomMargin, Resources.getSystem().getDisplayMetrics());
        for (int i = 0; i < layout.getChildCount(); i++)
        {
            View child = layout.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 makes the tabs split the strip width equally at full height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = leftMarginPx;
            params.rightMargin = rightMarginPx;
            params.bottomMargin = bottomMarginPx;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

}
