/*
 * Builds rows for a tree of nodes only as far as the tree is expanded, and keeps each node's
 * expanded flag so it can rebuild them. getView wraps a vertical layout in a scroll view, gives
 * the hidden root a holder that returns that layout as its item container, and expands the root.
 * expandNode rebuilds a node's container, adding one row per child through addNode and recursing
 * into children already marked expanded. addNode takes the node's own holder, or makes one of the
 * default class, and hooks its click to toggleNode.
 */
package com.elvato.rrtrading.widgets.treeview;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree of TreeNodes as nested rows in a scroll view. Tapping a row calls the default click
 * listener and then expands or collapses that node. Views are only built in getView() and when a
 * node expands, so a TreeView may be assembled off the UI thread.
 */
public class TreeView {

    private final Context mContext;
    private final TreeNode mRoot;
    /**
     * Zero means no style. A nonzero value is used for the top container only on API 21 and later,
     * and is copied onto every holder made from the default class.
     */
    private int containerStyle = 0;
    /**
     * Must name a class with a public constructor taking a Context; getViewHolderForNode uses it
     * for each node that has no holder of its own.
     */
    private Class<? extends TreeNode.BaseNodeViewHolder> defaultViewHolderClass;
    private TreeNode.TreeNodeClickListener nodeClickListener;

    public TreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
    }

    public void setDefaultContainerStyle(int style) {
        containerStyle = style;
    }

    public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> viewHolder) {
        defaultViewHolderClass = viewHolder;
    }

    public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        nodeClickListener = listener;
    }

    public TreeNode getRoot() {
        return mRoot;
    }

    /**
     * The root's children are shown at once; deeper levels as their parents expand.
     */
    public View getView() {
        ScrollView scrollView = new ScrollView(mContext);
        // The four-argument LinearLayout constructor, which takes a style resource, exists only
        // from API 21, so older devices get an unstyled layout.
        final LinearLayout items = containerStyle != 0 && Build.VERSION.SDK_INT >= 21 ?
                new LinearLayout(mContext, null, 0, containerStyle) : new LinearLayout(mContext);
        items.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(items, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The root is never drawn; its holder only lends the container for the top-level rows.
        mRoot.setViewHolder(new TreeNode.BaseNodeViewHolder<Object>(mContext) {
            @Override
            public View createNodeView(TreeNode node, Object value) {
                return null;
            }

            @Override
            ViewGroup getNodeItemsView() {
                return items;
            }
        });
        // Passing false builds rows only for the root's children, plus the subtrees of those
        // already flagged expanded.
        expandNode(mRoot, false);
        return scrollView;
    }

    public void expandNode(TreeNode node, boolean includeSubnodes) {
        node.setExpanded(true);
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        // A node without a holder has never been added as a row, so only its flags change. Its
        // parent's expandNode later sees isExpanded() and builds its rows then.
        if (holder == null) {
            if (includeSubnodes) {
                for (TreeNode child : node.getChildren()) {
                    expandNode(child, true);
                }
            }
            return;
        }
        ViewGroup itemsView = holder.getNodeItemsView();
        // Clears rows from an earlier expand so they are not added twice. Holders are reused
        // because getViewHolderForNode keeps them on the nodes.
        itemsView.removeAllViews();
        holder.toggle(true);

        for (TreeNode child : node.getChildren()) {
            addNode(itemsView, child);
            // For example, collapsing A hides its container but leaves child B's flag true.
            // Expanding A again rebuilds B's rows too.
            if (child.isExpanded() || includeSubnodes) {
                expandNode(child, includeSubnodes);
            }
        }
        itemsView.setVisibility(View.VISIBLE);
    }

    public void collapseNode(TreeNode node, boolean includeSubnodes) {
        // Only hides the container and leaves the child rows and the children's flags alone, so a
        // later expand can restore the same open subtree.
        node.setExpanded(false);
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder != null) {
            holder.getNodeItemsView().setVisibility(View.GONE);
            holder.toggle(false);
        }
        if (includeSubnodes) {
            for (TreeNode child : node.getChildren()) {
                collapseNode(child, true);
            }
        }
    }

    public void toggleNode(TreeNode node) {
        if (node.isExpanded()) {
            collapseNode(node, false);
        } else {
            expandNode(node, false);
        }
    }

    /**
     * Every node below the given one, depth first; the given node itself is not included.
     */
    public List<TreeNode> getAllNodes(TreeNode node) {
        List<TreeNode> result = new ArrayList<>();
        for (TreeNode child : node.getChildren()) {
            result.add(child);
            // Pre-order: for root→{A→{A1}, B} the result is [A, A1, B].
            result.addAll(getAllNodes(child));
        }
        return result;
    }

    private void addNode(ViewGroup container, final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = getViewHolderForNode(node);
        container.addView(holder.getView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.getNodeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nodeClickListener != null) {
                    nodeClickListener.onClick(node, node.getValue());
                }
                toggleNode(node);
            }
        });
    }

    private TreeNode.BaseNodeViewHolder getViewHolderForNode(TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder == null) {
            try {
                // Any failure, including a missing Context constructor or an unset class, is
                // rethrown unchecked with the class in the message.
                holder = defaultViewHolderClass.getConstructor(Context.class).newInstance(mContext);
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate class " + defaultViewHolderClass, e);
            }
            // Only holders built here get the tree's style; a holder the node already carried
            // keeps its own.
            holder.containerStyle = containerStyle;
            node.setViewHolder(holder);
        }
        return holder;
    }
}
