// Stand-in for the tree-view library's node model (com.android.treeview), written from the option holder's calls.
package com.android.treeview.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.treeview.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TreeNode {

    private final Object value;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean expanded;
    private boolean enableChildSelection = true;
    private BaseNodeViewHolder viewHolder;
    private TextView mHeaderTextView;

    public TreeNode(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public TreeNode getParent() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public int getLevel() {
        int level = 0;
        for (TreeNode node = parent; node != null; node = node.parent) {
            level++;
        }
        return level;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void addChildren(Collection<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            node.parent = this;
            children.add(node);
        }
    }

    public void deleteChildren(Collection<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            if (children.remove(node)) {
                node.parent = null;
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** When false, the tree view does not report this node's children toggling to its holder. */
    public void setEnableChildSelection(boolean enableChildSelection) {
        this.enableChildSelection = enableChildSelection;
    }

    public boolean isChildSelectionEnabled() {
        return enableChildSelection;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder holder) {
        viewHolder = holder;
        holder.mNode = this;
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setmHeaderTextView(TextView headerTextView) {
        mHeaderTextView = headerTextView;
    }

    public TextView getmHeaderTextView() {
        return mHeaderTextView;
    }

    public abstract static class BaseNodeViewHolder<E> {
        protected Context context;
        protected TreeNode mNode;
        private AndroidTreeView treeView;
        private View view;
        private ViewGroup childrenView;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /** The node's own view above a container for its children, built once. */
        @SuppressWarnings("unchecked")
        public View getView() {
            if (view == null) {
                LinearLayout wrapper = new LinearLayout(context);
                wrapper.setOrientation(LinearLayout.VERTICAL);
                childrenView = new LinearLayout(context);
                ((LinearLayout) childrenView).setOrientation(LinearLayout.VERTICAL);
                childrenView.setVisibility(View.GONE);
                View nodeView = createNodeView(mNode, (E) mNode.getValue());
                wrapper.addView(nodeView);
                wrapper.addView(childrenView);
                view = wrapper;
            }
            return view;
        }

        public boolean isInitialized() {
            return view != null;
        }

        public ViewGroup getNodeItemsView() {
            return childrenView;
        }

        public void setTreeView(AndroidTreeView treeView) {
            this.treeView = treeView;
        }

        public AndroidTreeView getTreeView() {
            return treeView;
        }

        public void toggle(boolean active) {
        }

        public void toggleSelectionMode(boolean editModeEnabled) {
        }

        public void toggleChildElement(TreeNode treeNode, boolean active) {
        }
    }
}
