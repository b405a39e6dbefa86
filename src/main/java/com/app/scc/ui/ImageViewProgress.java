/*
 * A FrameLayout that stacks a full-size ImageView under a small centred ProgressBar, with
 * showImage choosing which of the two is visible. The image setters pass straight to the inner
 * ImageView and leave visibility alone, so the indicator stays until showImage(true) is called.
 */
package com.app.scc.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/** An image with a progress indicator over it, shown while the image loads. */
public class ImageViewProgress extends FrameLayout {

    private ImageView imageView;
    private ProgressBar progressBar;

    public ImageViewProgress(Context context) {
        super(context);
        init(context);
    }

    public ImageViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The view starts with the image visible and the indicator hidden.
        showImage(true);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /** true: the image without the indicator; false: the indicator while loading. */
    public void showImage(boolean show) {
        // INVISIBLE keeps the ImageView measured, so a wrap_content frame keeps its size while the
        // indicator shows.
        imageView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        progressBar.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
