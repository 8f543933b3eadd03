/*
 * Shows either a two-button confirm prompt or a loading message in a transparent activity started
 * from the application context. Its state is static: the most recent instance, its type, the
 * confirm listener and the loadingShown and dismissPending flags. dismissLoading can arrive before
 * the loading screen is created, so it leaves dismissPending set and onCreate finishes right after
 * building the view. onStop finishes any screen left without a button press, and onDestroy clears
 * loadingShown so isLoading turns false.
 */
package com.ap.android.trunk.sdk.ad.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

public class APDialogActivity extends Activity {

    private static final int TYPE_CONFIRM = 0;
    private static final int TYPE_LOADING = 1;
    /**
     * Type of the most recently created instance; dismissLoading reads it to decide whether the
     * current screen is the loader.
     */
    private static int type;

    /**
     * True from the moment the loading view is built until onDestroy.
     */
    private static boolean loadingShown = false;
    /**
     * Records a dismiss requested before the loader exists; showLoading resets it so an older
     * request cannot close a new loader.
     */
    private static boolean dismissPending = false;

    private static Activity activity;
    static DialogListener listener;

    boolean clicked = false;

    /**
     * The listener is kept statically, so a second call before the first prompt closes replaces
     * it.
     */
    public static void showConfirm(String msg, DialogListener listener) {
        APDialogActivity.listener = listener;
        Intent intent = new Intent(APCore.getContext(), APDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", msg);
        intent.putExtra("type", TYPE_CONFIRM);
        APCore.getContext().startActivity(intent);
    }

    public static void showLoading(String msg) {
        dismissPending = false;
        Intent intent = new Intent(APCore.getContext(), APDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", msg);
        intent.putExtra("type", TYPE_LOADING);
        APCore.getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        String message = getIntent().getStringExtra("msg");
        // A missing type falls back to the confirm prompt.
        type = getIntent().getIntExtra("type", TYPE_CONFIRM);

        View dialogView;
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        switch (type) {
            case TYPE_LOADING:
                dialogView = createLoadingView(message);
                break;
            default:
                dialogView = createConfirmView(message);
        }
        FrameLayout.LayoutParams dialogLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogLayoutParams.gravity = Gravity.CENTER;
        rootLayout.addView(dialogView, dialogLayoutParams);
        setContentView(rootLayout);
        // Handles a dismiss that came in while the loader was starting, e.g. showLoading then an
        // immediate dismissLoading.
        if (type == TYPE_LOADING && dismissPending) {
            dismissPending = false;
            finish();
        }
    }

    private View createConfirmView(String msg) {
        View view = getLayoutInflater().inflate(IdentifierGetter.getLayoutIdentifier(this, "appic_ad_confirm_dialog"), null, false);

        TextView msgView = view.findViewById(IdentifierGetter.getIDIdentifier(this, "appic_ad_confirm_dialog_msgView"));
        View cancelBtn = view.findViewById(IdentifierGetter.getIDIdentifier(this, "appic_ad_confirm_dialog_cancelBtn"));
        View okBtn = view.findViewById(IdentifierGetter.getIDIdentifier(this, "appic_ad_confirm_dialog_okBtn"));

        msgView.setText(msg);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null-checked; clicked marks that a button closed the screen, not
                // onStop.
                if (APDialogActivity.listener != null)
                    APDialogActivity.listener.onCancel();
                clicked = true;
                finish();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (APDialogActivity.listener != null)
                    APDialogActivity.listener.onConfirm();
                clicked = true;
                finish();
            }
        });

        return view;
    }

    private View createLoadingView(String msg) {
        View view = getLayoutInflater().inflate(IdentifierGetter.getLayoutIdentifier(this, "appic_ad_loading_dialog"), null, false);
        TextView msgView = view.findViewById(IdentifierGetter.getIDIdentifier(this, "appic_ad_loading_dialog_msgView"));
        msgView.setText(msg);
        loadingShown = true;
        return view;
    }

    public static boolean isLoading() {
        return loadingShown;
    }

    /**
     * Finishes the live loader when one is shown; otherwise the request is remembered in
     * dismissPending for the next loading onCreate.
     */
    public static void dismissLoading() {
        if (type == TYPE_LOADING && loadingShown) {
            activity.finish();
        } else {
            dismissPending = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while loading, so the loader closes only through dismissLoading or
        // onStop.
        if (type == TYPE_LOADING) return;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving without a button press, e.g. pressing home, finishes the screen without calling
        // either listener method.
        if (!clicked) {
            try {
                finish();
            } catch (Exception e) {
                LogUtils.w("APDialogActivity", "", e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clicked = false;
        loadingShown = false;
    }

    public interface DialogListener {
        void onCancel();

        void onConfirm();
    }
}
