package com.app.scc.utility;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.scc.MainFragmentActivity;

import java.util.ArrayList;

/**
 * Holds the messages that arrive while the screen is paused (or has no activity yet) and replays
 * them on resume. A message's obj names the screen MainFragmentActivity switches to.
 */
public class MyFragmentPauseHandler extends Handler {
    private final ArrayList<Message> queue = new ArrayList<>();
    private boolean paused;
    private Activity activity;

    public MyFragmentPauseHandler() {
        super(Looper.getMainLooper());
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        while (!queue.isEmpty() && !paused) {
            sendMessage(queue.remove(0));
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (paused || activity == null) {
            Message copy = new Message();
            copy.copyFrom(msg);
            queue.add(copy);
            return;
        }
        if (!(activity instanceof MainFragmentActivity)) {
            return;
        }
        MainFragmentActivity main = (MainFragmentActivity) activity;
        if ("ChangePasswordFragment".equals(msg.obj)) {
            main.switchToChangePassword();
        } else if ("ManageAppointmentFragment".equals(msg.obj)) {
            main.switchToManageAppointment();
        }
    }
}
