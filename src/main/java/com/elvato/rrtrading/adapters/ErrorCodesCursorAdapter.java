package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;

/**
 * The error-codes module lists the same device rows as the manuals module.
 */
public class ErrorCodesCursorAdapter extends ManualsCursorAdapter {

    public ErrorCodesCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }
}
