/*
 * Checks that CustomSpinner calls its selection handler only for a choice the user makes, not for
 * selections set by code. Each test hosts the spinner in a Robolectric activity, loads three
 * key/value items, and records every item the handler receives.
 */
package com.app.scc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;

import com.app.scc.network.ClsKeyValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens set a stored value by code on open; only the user's pick may run their handlers. */
@RunWith(RobolectricTestRunner.class)
public class CustomSpinnerTest {

    private CustomSpinner spinner;
    private final List<Object> fired = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        spinner = new CustomSpinner(activity);
        activity.setContentView(spinner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Every object the spinner reports as selected is appended to fired, which the tests
        // expect to hold ClsKeyValue items.
        spinner.setOnItemSelected(fired::add);
        ArrayList<ClsKeyValue> list = new ArrayList<>();
        list.add(new ClsKeyValue("0", "Select"));
        list.add(new ClsKeyValue("1", "Open"));
        list.add(new ClsKeyValue("2", "Closed"));
        spinner.setData(list);
        // Idling runs any work that setData or layout posted, so none of it lands inside a test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectionByCodeFiresNothing() {
        // Each of these four ways to select by code must leave fired empty. The last one, position
        // 1, decides the shown text "Open".
        spinner.setDefaultSelection();
        spinner.setSelectedKey("2");
        spinner.setSelection();
        spinner.setSelectedPos(1);
        assertEquals("Open", spinner.getText().toString());
        assertTrue(fired.isEmpty());
    }

    @Test
    public void userChoiceFiresOnceWithItsItem() {
        spinner.setDefaultSelection();
        // The click opens the spinner's ListPopupWindow, which the shadow application records as
        // the latest one.
        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // Position 2 is the "Closed" item, whose key is "2".
        popup.performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();

        // The single event carries the picked item, and the spinner's position and text follow the
        // pick.
        assertEquals(1, fired.size());
        assertEquals("2", ((ClsKeyValue) fired.get(0)).getKey());
        assertEquals(2, spinner.getSelectedPos());
        assertEquals("Closed", spinner.getText().toString());
    }
}
