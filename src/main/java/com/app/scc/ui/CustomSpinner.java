/*
 * A clickable text field that stands in for a spinner. setData supplies the ClsKeyValue entries,
 * the field shows the value of the selected one, and a tap opens a modal ListPopupWindow backed by
 * an AutoCompleteSpinnerAdapter. Every change of selection goes through select, which updates the
 * position, the key and the shown text together. setData clears the key, so a key meant for a new
 * list must be set after it and takes effect only through setSelection or setDefaultSelection.
 */
package com.app.scc.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import com.app.scc.R;
import com.app.scc.adapter.AutoCompleteSpinnerAdapter;
import com.app.scc.interfaces.OnItemSelected;
import com.app.scc.network.ClsKeyValue;

import java.util.ArrayList;

/**
 * A field showing the chosen value of a ClsKeyValue list; a tap opens the list. Only the user's
 * choice calls OnItemSelected; selections set by code stay silent.
 */
public class CustomSpinner extends AppCompatTextView implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ArrayList<ClsKeyValue> list = new ArrayList<>();
    private AutoCompleteSpinnerAdapter adapter;
    private ListPopupWindow popup;
    private OnItemSelected onItemSelected;
    /**
     * -1 means nothing is selected; only select writes this field.
     */
    private int selectedPos = -1;
    private String selectedKey;
    private boolean multiLines, displayTop, limitSmallSize, viewOnly;

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine();
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        setOnClickListener(this);
    }

    public void setData(ArrayList<ClsKeyValue> list) {
        // A null list becomes an empty one, so indexOfKey, showPopup and onItemClick can read list
        // without null checks.
        this.list = list == null ? new ArrayList<ClsKeyValue>() : list;
        adapter = new AutoCompleteSpinnerAdapter(getContext(), R.layout.item_spinner_text, this.list);
        adapter.setMultiLines(multiLines);
        selectedKey = null;
        select(-1);
    }

    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    /** Selects the key given by setSelectedKey, else the first entry. */
    public void setDefaultSelection() {
        int pos = indexOfKey(selectedKey);
        // Example with keys A, B and C: selectedKey "B" selects position 1, while "Z" or null
        // selects position 0; with an empty list nothing is selected.
        select(pos >= 0 ? pos : (list.isEmpty() ? -1 : 0));
    }

    /** Selects the key given by setSelectedKey; none when the list lacks it. */
    public void setSelection() {
        select(indexOfKey(selectedKey));
    }

    public void setSelectedKey(String key) {
        this.selectedKey = key;
    }

    public String getSelectedKey() {
        return selectedKey == null ? "" : selectedKey;
    }

    public void setSelectedPos(int pos) {
        // An out-of-range position, such as 5 in a three-entry list, clears the shown selection
        // instead of making list.get throw.
        select(pos >= 0 && pos < list.size() ? pos : -1);
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setMultiLines(boolean multiLines) {
        this.multiLines = multiLines;
        setSingleLine(!multiLines);
        if (adapter != null)
            adapter.setMultiLines(multiLines);
    }

    public void setDisplayTop(boolean displayTop) {
        this.displayTop = displayTop;
    }

    public void setLimitSmallSize(boolean limitSmallSize) {
        this.limitSmallSize = limitSmallSize;
    }

    /** Shows the value only: the list never opens. */
    public void setViewOnly() {
        viewOnly = true;
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void showPopup() {
        // Returns silently when the field is view-only or disabled, when setData has not run, when
        // the list is empty, or when the view has no window token for the popup to anchor to.
        if (viewOnly || !isEnabled() || adapter == null || list.isEmpty() || getWindowToken() == null)
            return;
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setOnItemClickListener(this);
        // Only a size-limited or upward popup needs a measured height; otherwise the popup sizes
        // itself to its content.
        int height = limitSmallSize || displayTop ? contentHeight() : ListPopupWindow.WRAP_CONTENT;
        if (height > 0) {
            popup.setHeight(height);
            // Shifts the popup up by the field's height plus its own, so it opens above the field:
            // a 48px field and a 300px list give an offset of -348.
            if (displayTop)
                popup.setVerticalOffset(-(getHeight() + height));
        }
        popup.show();
        if (selectedPos >= 0 && popup.getListView() != null)
            popup.getListView().setSelection(selectedPos);
    }

    @Override
    public void onClick(View v) {
        showPopup();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popup != null)
            popup.dismiss();
        select(position);
        if (onItemSelected != null)
            onItemSelected.onItemSelected(list.get(position));
    }

    private void select(int pos) {
        selectedPos = pos;
        if (pos >= 0) {
            // Keeps selectedKey in step with the position, so getSelectedKey reflects a tap as
            // well as a selection made in code.
            selectedKey = list.get(pos).getKey();
            setText(String.valueOf(list.get(pos).getValue()));
        } else {
            setText("");
        }
    }

    private int indexOfKey(String key) {
        if (key == null)
            return -1;
        for (int i = 0; i < list.size(); i++) {
            if (key.equals(list.get(i).getKey()))
                return i;
        }
        return -1;
    }

    /** Height of the rows, at most 200dp when limited to a small size. */
    private int contentHeight() {
        // 200dp is converted to pixels with the screen density, for example 400px at density 2.0;
        // an unlimited popup uses Integer.MAX_VALUE.
        int max = limitSmallSize ? (int) (200 * getResources().getDisplayMetrics().density) : Integer.MAX_VALUE;
        // Rows are measured at most as wide as the field, with a floor of 1px so a field not yet
        // laid out still gives a usable width spec.
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.AT_MOST);
        int total = 0;
        // The loop stops once the total reaches max, so a long list is not measured row by row,
        // and the final min trims any overshoot from the last row.
        for (int i = 0; i < adapter.getCount() && total < max; i++) {
            View row = adapter.getView(i, null, null);
            row.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            total += row.getMeasuredHeight();
        }
        return Math.min(total, max);
    }
}
