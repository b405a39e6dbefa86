/*
 * Runs once per process, before any activity starts. It installs the uncaught-exception handler
 * and initialises PreferenceData and the DBAdapter singleton with the application context. It then
 * loads five font files from assets into public static Typeface fields, which screens and adapters
 * read directly. Each font load has its own try block, so a missing or unreadable asset leaves
 * only that one field null and startup goes on.
 */
package com.app.scc;

import android.app.Application;
import android.graphics.Typeface;

import com.app.scc.database.DBAdapter;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.UncaughtExceptionUtil;

public class AppDelegate extends Application {
    public static Typeface proximaReg,proximaSemiBold, proximaSSemiBold, proximaSLight,proximaBold;

    @Override
    public void onCreate() {
        super.onCreate();
        UncaughtExceptionUtil.init();
        // Preferences and the database are set up here, before any activity, because
        // SplashActivity reads a preference and clears a database table in its own onCreate.
        PreferenceData.init(getApplicationContext());
        DBAdapter.getInstance(getApplicationContext());
        makeTypefaceReg();
        makeTypefaceRegSemiBold();
        makeTypefaceSemiBold();
        makeTypefaceLight();
        makeTypefaceBold();
    }



    private void makeTypefaceLight() {
        try {
            proximaSLight = Typeface.createFromAsset(getAssets(), "ProximaNova_Light.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeTypefaceSemiBold() {
        try {
            proximaSSemiBold = Typeface.createFromAsset(getAssets(), "ProximaNova_Bold.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeTypefaceRegSemiBold() {
        try {
            proximaSemiBold = Typeface.createFromAsset(getAssets(), "ProximaNova_Semibold.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeTypefaceReg() {
        try {
            proximaReg = Typeface.createFromAsset(getAssets(), "ProximaNova_Regular.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeTypefaceBold() {
        try {
            proximaBold = Typeface.createFromAsset(getAssets(), "ProximaNova_Bold.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
