/*
 * Gives every CustomButton, from any of the three constructors, the semibold typeface held in
 * AppDelegate.proximaSemiBold.
 */
package com.app.scc.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.app.scc.AppDelegate;

/** A Button in the app's semibold font. */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        init();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // When AppDelegate.proximaSemiBold is null, the button keeps its theme's default typeface
        // rather than passing null to setTypeface.
        if (AppDelegate.proximaSemiBold != null)
            setTypeface(AppDelegate.proximaSemiBold);
    }
}
