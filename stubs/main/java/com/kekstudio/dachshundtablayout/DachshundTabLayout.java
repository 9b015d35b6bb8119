/*
 * Both constructors only hand their arguments to TabLayout.
 */
package com.kekstudio.dachshundtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * STAND-IN for the DachshundTabLayout library, which no package registry serves: a tab strip
 * that hands on to material's TabLayout (setupWithViewPager comes from it), without the
 * library's animated indicator.
 */
public class DachshundTabLayout extends TabLayout {
    public DachshundTabLayout(Context context) {
        super(context);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
