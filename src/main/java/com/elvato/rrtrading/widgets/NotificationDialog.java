package com.elvato.rrtrading.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.VideoActivity;
import com.elvato.rrtrading.activities.WebViewActivity;
import com.elvato.rrtrading.utils.ActivityUnits;

/**
 * A data push notification: its title and message, with a button that opens what it points to.
 * Modes as NotificationsUnits sets them: 1001 an image (URL), 1002 a video (YouTube id), 1003 a web
 * page (URL), 1004 a content page (id). The dialog shows itself.
 */
public class NotificationDialog extends AlertDialog {

    public static final int MODE_IMAGE = 1001;
    public static final int MODE_VIDEO = 1002;
    public static final int MODE_URL = 1003;
    public static final int MODE_CONTENT_PAGE = 1004;

    /**
     * Closing the dialog runs cancelListener; so does opening the content in another screen, as
     * the host leaves after showInfo too. Without a known mode there is only the close button.
     */
    public NotificationDialog(final Activity activity, final int mode, final String title, String message,
                              final String link, final int contentPageId, final DialogInterface.OnCancelListener cancelListener) {
        super(activity);
        setTitle(title);
        setMessage(message);
        setOnCancelListener(cancelListener);
        if (mode >= MODE_IMAGE && mode <= MODE_CONTENT_PAGE) {
            setButton(BUTTON_POSITIVE, activity.getString(R.string.notification_dialog_open), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showInfo(activity, mode, title, link, contentPageId, cancelListener);
                    if (mode != MODE_IMAGE && cancelListener != null) {
                        cancelListener.onCancel(dialog);
                    }
                }
            });
        }
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.notification_dialog_close), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
        show();
    }

    /**
     * Opens what the notification points to: the image in a dialog (cancelListener runs when it is
     * closed), anything else in its screen. An unknown mode does nothing.
     */
    public static void showInfo(Activity activity, int mode, String title, String data, int contentPageId,
                                DialogInterface.OnCancelListener cancelListener) {
        switch (mode) {
            case MODE_IMAGE:
                ImageView image = new ImageView(activity);
                image.setAdjustViewBounds(true);
                ImageLoader.getInstance().displayImage(data, image);
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setView(image)
                        .setCancelable(true)
                        .setOnCancelListener(cancelListener)
                        .create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            case MODE_VIDEO:
                activity.startActivity(new Intent(activity, VideoActivity.class).putExtra(VideoActivity.IDENTIFIER, data));
                break;
            case MODE_URL:
                activity.startActivity(new Intent(activity, WebViewActivity.class)
                        .putExtra(WebViewActivity.URL, data)
                        .putExtra(WebViewActivity.TITLE, title));
                break;
            case MODE_CONTENT_PAGE:
                ActivityUnits.showContentPageById(activity, contentPageId, title);
                break;
        }
    }
}
