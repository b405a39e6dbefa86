/*
 * Gives every CustomTextViewLight, from any of its constructors, the light typeface held in
 * AppDelegate.proximaSLight.
 */
package com.app.scc.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.app.scc.AppDelegate;

/** A TextView in the app's light font. */
public class CustomTextViewLight extends AppCompatTextView {

    public CustomTextViewLight(Context context) {
        super(context);
        init();
    }

    public CustomTextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextViewLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A null AppDelegate.proximaSLight leaves the theme's default typeface in place rather
        // than passing null to setTypeface.
        if (AppDelegate.proximaSLight != null)
            setTypeface(AppDelegate.proximaSLight);
    }
}
