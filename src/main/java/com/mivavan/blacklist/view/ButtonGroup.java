package com.mivavan.blacklist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of buttons of which one is selected at a time, like a RadioGroup. A tap on a child selects
 * it; the selected child is marked with View.setSelected so its background can show it.
 */
public class ButtonGroup extends LinearLayout implements View.OnClickListener {

    private int mSelectedId = View.NO_ID;

    public ButtonGroup(Context context) {
        super(context);
    }

    public ButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        setSelectedId(v.getId());
    }

    public int getSelectedId() {
        return mSelectedId;
    }

    public void setSelectedId(int id) {
        mSelectedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(child.getId() == id);
        }
    }
}
