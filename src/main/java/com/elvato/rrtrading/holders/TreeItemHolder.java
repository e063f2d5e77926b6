/*
 * Builds the row views of a tree widget from TreeItem data, one view per node, and flips the
 * expand arrow when a node is toggled. createNodeView picks a divider layout or an item layout.
 * Nodes deeper than level 1 get a background brightened from actionBarColor and a left indent of
 * 36dp per extra level. brighten is the shared colour step, and the last inflated arrow is kept in
 * arrowView for toggle.
 */
package com.elvato.rrtrading.holders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.models.mainmodels.ContentListModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.treeview.TreeNode;

public class TreeItemHolder extends TreeNode.BaseNodeViewHolder<TreeItemHolder.TreeItem> {

    /**
     * Set only when an item view (not a divider) is created, so after only dividers it stays null
     * and toggle does nothing.
     */
    private ImageView arrowView;

    public TreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, TreeItem item) {

        View nodeView;
        LayoutInflater inflater = LayoutInflater.from(context);
        int level = node.getLevel();
        // Indent step per tree level: level 1 gets none, level 3 gets twice this value.
        int levelIncrement = LFUtils.getPixelsFromDp(context, 36);
        int iconDimension = (int) context.getResources().getDimension(R.dimen.tree_icon);
        int baseMargin = (int) context.getResources().getDimension(R.dimen.base_margin);
        RelativeLayout.LayoutParams layoutParams;

        if (item.contentType == ContentListModel.ContentType.DIVIDER) {
            if (item.smallDivider) {
                // Small dividers use their layout as is, with no colour or indent at any level.
                nodeView = inflater.inflate(R.layout.tree_item_divider_2, null, false);
            } else {
                nodeView = inflater.inflate(R.layout.tree_item_divider, null, false);
                if (level != 1) {
                    View divider = nodeView.findViewById(R.id.divider);
                    int argb = item.actionBarColor;
                    // Each level past the first adds 0.04 to the brighten fraction: level 3 uses
                    // 0.08, which lifts each channel by 20.4 before rounding.
                    nodeView.setBackgroundColor(brighten(argb, (level - 1)*0.04f));
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LFUtils.getPixelsFromDp(context, 1));

                    // The 1dp divider line is shifted right by the same level indent as item
                    // icons, without the base margin the icons add.
                    layoutParams.setMargins(levelIncrement*(level - 1), 0, 0, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    divider.setLayoutParams(layoutParams);
                }
            }
        } else {
            nodeView = inflater.inflate(R.layout.tree_item, null, false);

            TextView tvValue = (TextView) nodeView.findViewById(R.id.text);
            tvValue.setText(item.title);

            arrowView = (ImageView) nodeView.findViewById(R.id.arrow);
            // Only nodes with children show the arrow.
            arrowView.setVisibility(node.isLeaf() ? View.GONE : View.VISIBLE);

            ImageView icon = (ImageView) nodeView.findViewById(R.id.icon);
            if (item.imageId > 0) {
                icon.setVisibility(View.VISIBLE);
                AsyncImageLoader.displayImage(icon, item.imageId);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so titles without an icon
                // line up with those that have one.
                icon.setVisibility(View.INVISIBLE);
            }

            if (level != 1) {
                int argb = item.actionBarColor;
                nodeView.setBackgroundColor(brighten(argb, (level - 1)*0.04f));
                layoutParams = new RelativeLayout.LayoutParams(iconDimension, iconDimension);

                // Left margin is the level indent plus base_margin, and the right margin is half
                // of base_margin truncated to int. Level 1 keeps the margins from the layout.
                layoutParams.setMargins(levelIncrement*(level - 1) + baseMargin, 0, (int)(baseMargin/2.0), 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                icon.setLayoutParams(layoutParams);
            }

            TextView badgeTv = (TextView) nodeView.findViewById(R.id.number_badge);
            // Any non-zero count, negative ones included, is shown; zero hides the badge.
            if (item.badgeCount != 0) {
                badgeTv.setText(String.valueOf(item.badgeCount));
                badgeTv.setVisibility(View.VISIBLE);
            } else {
                badgeTv.setVisibility(View.GONE);
            }
        }
        return nodeView;
    }

    @Override
    public void toggle(boolean active) {
        if (arrowView != null) {
            // Level 2 when active and 1 otherwise selects a state of the arrow's background
            // drawable.
            arrowView.getBackground().setLevel(active ? 2 : 1);
        }
    }

    /**
     * Plain data for one node. When contentType is DIVIDER, smallDivider picks between the two
     * divider layouts, and title, imageId and badgeCount are not used.
     */
    public static class TreeItem {

        private int actionBarColor;
        public String title;
        public int imageId;
        public int badgeCount;
        public String content;
        public ContentListModel.ContentType contentType;
        private boolean smallDivider;

        public TreeItem(int imageId, String title, int badgeCount, String content, ContentListModel.ContentType contentType, boolean smallDivider, int actionBarColor) {
            this.imageId = imageId;
            this.title = title;
            this.badgeCount = badgeCount;
            this.content = content;
            this.contentType = contentType;
            this.smallDivider = smallDivider;
            this.actionBarColor = actionBarColor;
        }
    }

    /**
     * Adds 255 times fraction to each of red, green and blue, caps at 255 and rounds, keeping
     * alpha. For red 100 and fraction 0.08, 100 + 20.4 = 120.4 rounds to 120; red 250 gives 270.4,
     * capped to 255.
     */
    public static int brighten(int color, double fraction) {

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = (int) Math.round(Math.min(255, red + 255 * fraction));
        green = (int) Math.round(Math.min(255, green + 255 * fraction));
        blue = (int) Math.round(Math.min(255, blue + 255 * fraction));

        int alpha = Color.alpha(color);

        return Color.argb(alpha, red, green, blue);
    }
}
