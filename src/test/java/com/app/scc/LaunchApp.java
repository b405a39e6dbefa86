package com.app.scc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric (the host's part, not a pass/fail test): starts the Web API
 * stand-in and the launcher, SplashActivity, prints the screen's views and writes a screenshot.
 * With -Dscc.login=email:password it also logs in through the login screen.
 * Run: mvn -q test -Dtest=LaunchApp [-Dscc.login=tech@scc.example:tech123]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        MainFragmentActivity activity = AppDriver.start();
        String login = System.getProperty("scc.login", "");
        if (login.contains(":")) {
            AppDriver.login(activity, login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        File png = Screenshots.capture(activity, "app");
        System.out.println("Launched " + activity.getClass().getName() + ", showing "
                + AppDriver.top(activity).getClass().getSimpleName());
        dump(activity.getWindow().getDecorView(), "");
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!text.isEmpty() || v instanceof ViewGroup && v.getId() != View.NO_ID) {
            System.out.println(indent + v.getClass().getSimpleName() + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
