/*
 * Main-thread callback after ImageLoader shows a real bitmap.
 */
package com.app.scc.cache;

public interface OnImageLoadedInterface {
    void onImageLoaded();
}
