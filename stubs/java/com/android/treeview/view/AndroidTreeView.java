// Stand-in for the tree-view library's view (com.android.treeview), written from the option holder's calls.
package com.android.treeview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.treeview.model.TreeNode;

/** Lays a root's nodes out one under another; each node's children show below it while it is expanded. */
public class AndroidTreeView {

    private final Context context;
    private final TreeNode root;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public View getView() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        for (TreeNode node : root.getChildren()) {
            addNode(container, node);
        }
        return container;
    }

    private void addNode(ViewGroup container, final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        holder.setTreeView(this);
        boolean isNew = !holder.isInitialized();
        View view = holder.getView();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        if (isNew) {
            ((ViewGroup) view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (node.getChildren().isEmpty()) {
                        return;
                    }
                    if (node.isExpanded()) {
                        collapseNode(node);
                    } else {
                        expandNode(node);
                    }
                }
            });
            if (node.isExpanded()) {
                expandNode(node);
            }
        }
    }

    public void expandNode(TreeNode node) {
        node.setExpanded(true);
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (!holder.isInitialized()) {
            return; // shown expanded once its view is built
        }
        ViewGroup children = holder.getNodeItemsView();
        children.removeAllViews();
        for (TreeNode child : node.getChildren()) {
            addNode(children, child);
        }
        children.setVisibility(View.VISIBLE);
        holder.toggle(true);
        reportToParent(node, true);
    }

    public void collapseNode(TreeNode node) {
        node.setExpanded(false);
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (!holder.isInitialized()) {
            return;
        }
        holder.getNodeItemsView().setVisibility(View.GONE);
        holder.toggle(false);
        reportToParent(node, false);
    }

    private void reportToParent(TreeNode node, boolean active) {
        TreeNode parent = node.getParent();
        if (parent != null && parent.getViewHolder() != null && parent.isChildSelectionEnabled()) {
            parent.getViewHolder().toggleChildElement(node, active);
        }
    }
}
