/*
 * Builds the navigation drawer's tree menu from the local database on a worker thread, then puts
 * it into the list container on the main thread. doInBackground reads the default icon id and the
 * action bar colour from the config. It walks the hamburger menu rows level by level through
 * getCategoryItems and wraps the resulting TreeNode root in a TreeView. The tree's click listener
 * either collapses sibling branches or closes the drawer and opens the chosen item through
 * startItem. Two flags set during the walk decide in onPostExecute whether the separate settings
 * and profile views are shown.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.ContentPageActivity;
import com.elvato.rrtrading.activities.WebViewActivity;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.holders.TreeItemHolder;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ContentListModel;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.treeview.TreeNode;
import com.elvato.rrtrading.widgets.treeview.TreeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectCrossNavItemsTask extends AsyncTaskCompat<Void, Void, TreeView> {
    public static final String EXTRA_TYPES = "contentTypes";
    /**
     * Held weakly so the task does not keep the list container alive if it finishes after the
     * screen is gone; onPostExecute skips the swap when the reference has been cleared.
     */
    private WeakReference<FrameLayout> vListReference;

    private View userProfile;
    private View settings;
    /**
     * Both flags are written on the worker thread while rows are walked and read in onPostExecute.
     * They stay false unless a module row with id 50 or 64 is met.
     */
    private boolean userProfileVisible;
    private boolean settingsVisible;
    private Context mContext;
    private WeakReference<DrawerLayout> vDrawLayoutReference;
    /**
     * Config image id treated as "no icon": rows that use it get image id 0.
     */
    private int defaultIconId;

    public SelectCrossNavItemsTask(Context mContext, FrameLayout vList, LinearLayout vDrawerContent,
                                   View userProfile, View settings) {
        this.vListReference = new WeakReference<FrameLayout>(vList);

        // Only a direct DrawerLayout parent of the drawer content is kept. Otherwise the reference
        // holds null and item clicks just skip closing the drawer.
        this.vDrawLayoutReference = vDrawerContent.getParent() instanceof DrawerLayout ?
                new WeakReference<>((DrawerLayout) vDrawerContent.getParent()) :
                new WeakReference<DrawerLayout>(null);

        this.mContext = mContext;

        this.userProfile = userProfile;
        this.settings = settings;
    }

    @Override
    protected TreeView doInBackground(Void... params) {
        final TreeNode root = TreeNode.root();

        SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(mContext, SQLiteDataHelper.class);

        try {
            // Must be read before getCategoryItems runs, since every row's image id is compared
            // with it.
            defaultIconId = sqLiteDataHelper.getConfigDAO().queryForId(0).getImagesDefaultContentListId();

            int actionBarColor = LFUtils.getActionBarColor(sqLiteDataHelper);
            userProfileVisible = false;
            settingsVisible = false;

            // Parent id -1 asks for the top-level rows; categories then recurse with their own row
            // id.
            getCategoryItems(-1, root, sqLiteDataHelper, actionBarColor);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released in finally so the reference taken by getHelper is returned even when a
            // query fails.
            if (sqLiteDataHelper != null) OpenHelperManager.releaseHelper();
        }

        final TreeView treeView = new TreeView(mContext, root);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        treeView.setDefaultViewHolder(TreeItemHolder.class);
        treeView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value) {
                // A node with children is a branch: clicking it collapses every other expanded
                // sibling so only one branch per level stays open, and the clicked node itself is
                // left to the tree view.
                if (!node.getChildren().isEmpty()) {
                    // Siblings of a root-level node come from the root's children, otherwise from
                    // the parent's.
                    List<TreeNode> children = node.isRoot() ? node.getRoot().getChildren() : node.getParent().getChildren();

                    for (TreeNode child : children) {
                        if (child != node) {
                            if (child.isExpanded())
                                treeView.collapseNode(child, true);
                        }
                    }
                } else {
                    // Leaf click: values are TreeItem objects built in getCategoryItems, and
                    // divider items, both inserted and stored ones, do nothing.
                    TreeItemHolder.TreeItem treeItem = (TreeItemHolder.TreeItem) value;
                    if (treeItem.contentType != ContentListModel.ContentType.DIVIDER) {
                        // The drawer is closed before the target screen is started.
                        DrawerLayout drawerLayout = vDrawLayoutReference.get();
                        if (drawerLayout != null) {
                            drawerLayout.closeDrawers();
                        }
                        startItem(treeItem.content, treeItem.title, treeItem.contentType);
                    }

                }
            }
        });

        return treeView;
    }

    @Override
    protected void onPostExecute(TreeView result) {
        // Replaces whatever the container held, for example an earlier tree, with the new tree
        // view.
        FrameLayout vList = vListReference.get();
        if (vList != null) {
            vList.removeAllViews();
            vList.addView(result.getView());
        }

        // settings and userProfile are used without a null check, so both must be non-null views.
        settings.setVisibility(settingsVisible ? View.VISIBLE : View.GONE);
        userProfile.setVisibility(userProfileVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens a leaf item's target, and does nothing unless the context is a BaseActivity with a
     * loaded config. Types without a case, such as a CATEGORY with no children, fall through
     * silently.
     */
    private void startItem(String content, String title, ContentListModel.ContentType contentType) {
        if (mContext instanceof BaseActivity) {
            ConfigModel configModel = ((BaseActivity) mContext).getConfig();
            if (configModel == null) return;
            switch (contentType) {
                case MODULE:
                    // For MODULE rows, content holds a numeric module id; a non-numeric value
                    // throws NumberFormatException on the click.
                    ActivityUnits.goToModuleByActionType(Integer.parseInt(content), mContext, configModel, title);
                    break;

                // content is parsed as the page id, so it must be numeric here too.
                case CONTENT_PAGE:
                    ((BaseActivity) mContext).startActivityForResult(new Intent(mContext, ContentPageActivity.class)
                                    .putExtra("id", Integer.valueOf(content))
                                    .putExtra("title", title),
                            0);
                    break;

                case WEB_CONTAINER:
                    // An empty or null URL shows a toast instead of opening the web view.
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            ((BaseActivity) mContext).startActivityForResult(new Intent(mContext, WebViewActivity.class)
                                            .putExtra("url", content)
                                            .putExtra("title", title),
                                    0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mContext, R.string.nothing_to_show, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Reads the children of parentId in the current language, turns each row into a TreeNode,
     * recurses depth-first into CATEGORY rows, and attaches the collected nodes to parentNode in
     * one call at the end. The cursor is closed in finally, and an exception still propagates to
     * doInBackground after that.
     */
    private void getCategoryItems(int parentId, TreeNode parentNode, SQLiteDataHelper sqLiteDataHelper, int actionBarColor) {
        ArrayList<TreeNode> currentNodes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sqLiteDataHelper.getPreparedQueries().hamburgerMenuContentListItems(
                    Global.currentLanguage,
                    parentId,
                    "Contentlist._id",
                    "content",
                    "image",
                    "localized_title",
                    "content_type"
            );

            if (cursor.moveToFirst()) {
                boolean previousWasDivider = false;
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    String title = cursor.getString(cursor.getColumnIndex("localized_title"));
                    int imageId = cursor.getInt(cursor.getColumnIndex("image"));
                    // valueOf throws on a content_type string that matches no enum constant, which
                    // aborts the whole walk.
                    ContentListModel.ContentType contentType = ContentListModel.ContentType.valueOf(cursor.getString(cursor.getColumnIndex("content_type")));

                    int badgesValue = 0;
                    if (contentType == ContentListModel.ContentType.MODULE) {
                        // Module rows must carry an integer in content.
                        int moduleId = Integer.parseInt(content);

                        boolean skipItem = false;

                        // Settings and profile modules are shown as separate views, not as menu items
                        switch (moduleId) {
                            case 50:
                                settingsVisible = true;
                                skipItem = true;
                                break;
                            case 64:
                                userProfileVisible = true;
                                skipItem = true;
                                break;
                            default:
                                // Badge counts are looked up only for modules that are shown as
                                // items.
                                badgesValue = LFUtils.getBadgeCount(moduleId, sqLiteDataHelper);
                                break;
                        }

                        // In a do-while, continue jumps to moveToNext, so a skipped row adds
                        // nothing and leaves previousWasDivider unchanged.
                        if (skipItem) continue;
                    }

                    // A synthetic divider goes before each visible non-divider row that does not
                    // directly follow a stored divider. Example: rows A, B, DIVIDER, C give nodes
                    // div, A, div, B, DIVIDER, C. The first row always gets one because
                    // previousWasDivider starts false.
                    if (contentType != ContentListModel.ContentType.DIVIDER && !previousWasDivider) {
                        TreeItemHolder.TreeItem treeItem = new TreeItemHolder.TreeItem(0, null, 0, null,
                                ContentListModel.ContentType.DIVIDER, true, actionBarColor);
                        currentNodes.add(new TreeNode(treeItem));
                    }

                    previousWasDivider = contentType == ContentListModel.ContentType.DIVIDER;

                    // Example: with defaultIconId 7, a row whose image is 7 is stored with image
                    // 0.
                    if (defaultIconId == imageId) imageId = 0;
                    TreeItemHolder.TreeItem treeItem = new TreeItemHolder.TreeItem(imageId, title, badgesValue, content,
                            contentType, false, actionBarColor);
                    TreeNode currentNode = new TreeNode(treeItem);

                    if (contentType == ContentListModel.ContentType.CATEGORY) {
                        // Children are attached to currentNode before it is added to this level. A
                        // category with no rows therefore stays a leaf, and clicks on it reach
                        // startItem.
                        getCategoryItems(id, currentNode, sqLiteDataHelper, actionBarColor);
                    }

                    currentNodes.add(currentNode);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Empty levels add nothing, leaving parentNode childless.
        if (!currentNodes.isEmpty())
            parentNode.addChildren(currentNodes);
    }
}
