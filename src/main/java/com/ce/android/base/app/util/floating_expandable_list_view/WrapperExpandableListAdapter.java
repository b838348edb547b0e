/*
 * Adapts any ExpandableListAdapter to BaseExpandableListAdapter by passing each overridden call's
 * arguments unchanged to the inner adapter and returning its result as is. The only state is the
 * reference set in the constructor, so positions, ids and recycled views mean exactly what the
 * wrapped adapter says.
 */
package com.ce.android.base.app.util.floating_expandable_list_view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

/**
 * Hands every call to the wrapped adapter, including its data-change notices.
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Set once and never checked, so a null adapter fails with a NullPointerException on the first
     * forwarded call.
     */
    private final ExpandableListAdapter wrappedAdapter;

    public WrapperExpandableListAdapter(ExpandableListAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    /**
     * Observers go to the wrapped adapter, not to this class's own observable, so change notices
     * must come from the wrapped adapter; calling notifyDataSetChanged on this wrapper reaches
     * none of them.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        return wrappedAdapter.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return wrappedAdapter.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return wrappedAdapter.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return wrappedAdapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return wrappedAdapter.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return wrappedAdapter.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Reports the inner adapter's id stability, which the list view relies on when it matches
        // groups and children across data changes.
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is passed through untouched, so view recycling works only as well as the
        // wrapped adapter's reuse of its own views.
        return wrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return wrappedAdapter.isChildSelectable(groupPosition, childPosition);
    }
}
