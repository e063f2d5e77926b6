/*
 * Places a phone call to the number in the "phone" extra without showing any UI. It asks for
 * CALL_PHONE first when that permission is not granted, and finishes itself whether the call
 * starts, fails or is refused.
 */
package com.elvato.rrtrading.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;

public class MakeCallActivity extends AppCompatActivity {

    public static final String ARG_PHONE = "phone";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PermissionChecker.checkSelfPermission(MakeCallActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MakeCallActivity.this, new String[]{Manifest.permission.CALL_PHONE}, BaseActivity.REQUEST_PERMISSION);
        } else {
            makeCall();
        }
    }

    private void makeCall() {
        try {
            // The extra is trimmed and every "tel:" is removed before one prefix is added back, so
            // " tel:123 " and "123" both dial tel:123.
            startActivity(new Intent(Intent.ACTION_CALL)
                    .setData(Uri.parse(String.format("tel:%s", getIntent().getStringExtra(ARG_PHONE).trim()
                                    .replaceAll("tel:", "")))
                    ));
            MakeCallActivity.this.finish();
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
            MakeCallActivity.this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case BaseActivity.REQUEST_PERMISSION:
                // An empty result array, as when the request is interrupted, counts as a denial
                // and just finishes.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeCall();
                } else {
                    MakeCallActivity.this.finish();
                }
                break;
            // Any other request code also just finishes.
            default:
                MakeCallActivity.this.finish();
                break;
        }
    }

}
