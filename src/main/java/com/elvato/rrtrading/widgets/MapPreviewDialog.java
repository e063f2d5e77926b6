/*
 * Shows a preview bubble for one item. The constructor stores its arguments and then calls show(),
 * which runs onCreate. That is where the layout is inflated and filled from those fields, so every
 * field has to be assigned before show(). The bubble's background is tinted with the action bar
 * colour read from the database through an ORMLite helper. The helper is acquired and released
 * around that single read. Tapping the bubble dismisses it first and then starts the details
 * intent.
 */
package com.elvato.rrtrading.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;

/**
 * A bubble over the floor map with an item's image, title and brief text; tapping it opens the
 * item's details screen (request code 0), the cross closes it. The dialog shows itself. An image
 * id of -1 hides the image.
 */
public class MapPreviewDialog extends Dialog {

    /**
     * The constructor's context is kept because the Activity check below needs it. The dialog's
     * own getContext() is a theme wrapper, not the Activity.
     */
    private final Context context;
    private final int imageId;
    private final String title;
    private final String brief;
    private final Intent detailsIntent;

    public MapPreviewDialog(Context context, int style, int imageId, String title, String brief, Intent detailsIntent) {
        super(context, style);
        this.context = context;
        this.imageId = imageId;
        this.title = title;
        this.brief = brief;
        this.detailsIntent = detailsIntent;
        // This must stay the last step: show() leads to onCreate, which reads the fields set
        // above.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_preview_dialog);
        setCanceledOnTouchOutside(true);

        int actionBarColor;
        // getHelper and releaseHelper are paired, and the finally block releases the helper even
        // if reading the colour throws.
        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            actionBarColor = LFUtils.getActionBarColor(helper);
        } finally {
            OpenHelperManager.releaseHelper();
        }

        View parent = findViewById(R.id.parent);
        // mutate() gives this view its own drawable state, so tinting it does not change other
        // views built from the same resource.
        LayerDrawable background = (LayerDrawable) parent.getBackground().mutate();
        ((GradientDrawable) background.findDrawableByLayerId(R.id.background)).setColor(actionBarColor);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Only an Activity can start for a result; with any other context the screen is
                // started plainly.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(detailsIntent, 0);
                } else {
                    context.startActivity(detailsIntent);
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((TextView) findViewById(R.id.title)).setText(title);
        TextView description = (TextView) findViewById(R.id.description);
        description.setText(brief);
        // A null or empty brief hides the description line, so no blank space is left.
        description.setVisibility(TextUtils.isEmpty(brief) ? View.GONE : View.VISIBLE);

        ImageView image = (ImageView) findViewById(R.id.image);
        // -1 means no image; the view is hidden instead of loaded.
        if (imageId == -1) {
            image.setVisibility(View.GONE);
        } else {
            AsyncImageLoader.displayImage(image, imageId);
        }
    }
}
