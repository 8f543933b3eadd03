/*
 * Activity that looks up a stored download task by the id in its intent. It shows a dialog titled
 * with the task's title, or its name when the title is empty. OK retries that task, and any way
 * the dialog closes finishes the activity.
 */
package com.ap.x.t.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.cache.model.DownloadManager;

/**
 * Opened when a download stops on error 1013 or 1024 (task id in extra_click_download_ids): asks
 * whether to try that download again.
 */
public class DSLAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, which then goes through the same lookup as any other id.
        final int id = getIntent().getIntExtra("extra_click_download_ids", 0);
        // Called before the static lookups below; its returned instance is not kept.
        DownloadManager.getInstance(this);
        DownloadInfo info = DownloadManager.getTaskExtra(id);
        // With no task for the id, the activity closes without showing anything.
        if (info == null) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(TextUtils.isEmpty(info.title) ? info.name : info.title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retries the same id read from the intent; Cancel has no action of its
                        // own.
                        DownloadManager.retryTask(id);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // OK, Cancel and back all dismiss the dialog, so the activity never stays
                        // open without it.
                        finish();
                    }
                })
                .show();
    }
}
