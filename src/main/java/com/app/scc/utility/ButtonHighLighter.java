/*
 * A touch listener that tints a given ImageView with translucent black while it is pressed and
 * removes the tint on release or cancel.
 */
package com.app.scc.utility;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/** Darkens an image while it is pressed; returns false so its click listener still fires. */
public class ButtonHighLighter implements View.OnTouchListener {
    private final ImageView imageView;

    public ButtonHighLighter(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Black at alpha 100 of 255 with SRC_ATOP darkens only the image's opaque pixels
                // and leaves transparent areas untouched.
                imageView.setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL must clear the tint too, or a press that turns into a scroll would leave the
            // image darkened.
            case MotionEvent.ACTION_CANCEL:
                imageView.clearColorFilter();
                break;
            default:
                break;
        }
        return false;
    }
}
