package com.elvato.rrtrading.widgets.treeview;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One node of a TreeView: a value, its children and, once the node has been shown, the view holder
 * that draws it. The root (TreeNode.root()) has no parent and no value and is never drawn itself;
 * its children are level 1.
 */
public class TreeNode {

    private TreeNode mParent;
    private final List<TreeNode> children = new ArrayList<>();
    private Object mValue;
    private boolean mExpanded;
    private BaseNodeViewHolder mViewHolder;

    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode(Object value) {
        mValue = value;
    }

    public TreeNode addChild(TreeNode childNode) {
        childNode.mParent = this;
        children.add(childNode);
        return this;
    }

    public TreeNode addChildren(Collection<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            addChild(node);
        }
        return this;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public TreeNode getParent() {
        return mParent;
    }

    public boolean isRoot() {
        return mParent == null;
    }

    public TreeNode getRoot() {
        TreeNode root = this;
        while (root.mParent != null) {
            root = root.mParent;
        }
        return root;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * The number of parents above this node: 0 for the root, 1 for its children, and so on.
     */
    public int getLevel() {
        int level = 0;
        TreeNode node = this;
        while (node.mParent != null) {
            node = node.mParent;
            level++;
        }
        return level;
    }

    public Object getValue() {
        return mValue;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /**
     * Null until the TreeView has built this node's view.
     */
    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    void setViewHolder(BaseNodeViewHolder viewHolder) {
        mViewHolder = viewHolder;
        viewHolder.mNode = this;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    /**
     * Draws one node. getView() gives the node's row (from createNodeView) followed by a container
     * for the rows of its children, which the TreeView fills and shows when the node expands.
     */
    public abstract static class BaseNodeViewHolder<E> {
        protected Context context;
        protected TreeNode mNode;
        private View mView;
        private View mNodeView;
        private ViewGroup mNodeItemsView;
        int containerStyle;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        public View getView() {
            if (mView != null) {
                return mView;
            }
            LinearLayout wrapper = new LinearLayout(context);
            wrapper.setOrientation(LinearLayout.VERTICAL);

            mNodeView = createNodeView(mNode, (E) mNode.getValue());
            wrapper.addView(mNodeView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The container style (a style resource) is applied where the platform allows it.
            LinearLayout items = containerStyle != 0 && Build.VERSION.SDK_INT >= 21 ?
                    new LinearLayout(context, null, 0, containerStyle) : new LinearLayout(context);
            items.setOrientation(LinearLayout.VERTICAL);
            items.setVisibility(View.GONE);
            wrapper.addView(items, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mNodeItemsView = items;

            mView = wrapper;
            return mView;
        }

        View getNodeView() {
            getView();
            return mNodeView;
        }

        ViewGroup getNodeItemsView() {
            getView();
            return mNodeItemsView;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /**
         * Called with true when the node expands and false when it collapses.
         */
        public void toggle(boolean active) {
        }
    }
}
