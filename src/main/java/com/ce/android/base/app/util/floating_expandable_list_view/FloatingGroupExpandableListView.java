package com.ce.android.base.app.util.floating_expandable_list_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Expandable list view of the time picker's list form; it is given a {@link WrapperExpandableListAdapter}.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
