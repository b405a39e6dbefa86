package com.app.scc.cache;

import android.os.Environment;

import java.io.File;

/** Files downloaded from URLs (images, documents), kept in the app's folder on external storage. */
public class FileCache {

    public static File getFile(String url) {
        File dir = new File(Environment.getExternalStorageDirectory(), "SCC/cache");
        if (!dir.exists())
            dir.mkdirs();
        // the URL's hash keeps names apart; the last path segment keeps the extension for viewers
        String name = url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + name);
    }
}
