/*
 * Shows a modal confirm dialog and forwards taps on its two buttons to a DialogListener. The
 * title, message, button labels and optional icon come from fields set before show(). The theme,
 * layout and view ids are looked up by name through ResourceUtils. onCreate binds the views and
 * updateViews copies the fields into them. show() runs updateViews again, so field changes made
 * between shows appear on the next show.
 */
package com.ap.x.t.d.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ap.x.t.ipc.util.ResourceUtils;

public final class CustomDialog extends Dialog {
    private Context context;
    private View dividerView;
    /**
     * -1 means no icon: while it stays -1, updateViews hides the image view.
     */
    private int iconRes = -1;
    private ImageView iconView;
    /**
     * Read at click time rather than in onCreate, so it can be set or replaced after the dialog is
     * built. A null listener makes both buttons do nothing, and neither click dismisses the dialog
     * here.
     */
    public DialogListener listener;
    public String message;
    private TextView messageView;
    public String negativeText;
    private Button negativeButton;
    public String positiveText;
    private Button positiveButton;
    private String title;
    private TextView titleView;

    public interface DialogListener {
        void onNegativeClick();

        void onPositiveClick();
    }

    public CustomDialog(Context context) {
        // The theme is resolved by resource name, so that style must exist in the resources
        // reachable from this context.
        super(context, ResourceUtils.getStyleId(context, "ap_x_t_custom_dialog"));
        this.context = context;
    }

    @Override // android.app.Dialog
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this.context, "ap_x_t_custom_dailog_layout"));
        // Together with the empty onBackPressed below, this leaves the listener as the only thing
        // that reacts to the user.
        setCanceledOnTouchOutside(false);
        this.negativeButton = (Button) findViewById(ResourceUtils.getId(this.context, "ap_x_negtive"));
        this.positiveButton = (Button) findViewById(ResourceUtils.getId(this.context, "ap_x_positive"));
        this.titleView = (TextView) findViewById(ResourceUtils.getId(this.context, "ap_x_title"));
        this.messageView = (TextView) findViewById(ResourceUtils.getId(this.context, "ap_x_message"));
        this.iconView = (ImageView) findViewById(ResourceUtils.getId(this.context, "ap_x_image"));
        this.dividerView = findViewById(ResourceUtils.getId(this.context, "ap_x_column_line"));
        // First fill of the views. On a first show(), Dialog.show runs onCreate itself, so
        // updateViews runs here and then again in show.
        updateViews();
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                if (CustomDialog.this.listener != null) {
                    CustomDialog.this.listener.onPositiveClick();
                }
            }
        });
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                if (CustomDialog.this.listener != null) {
                    CustomDialog.this.listener.onNegativeClick();
                }
            }
        });
    }

    /**
     * The empty body swallows the back key, so it cannot dismiss the dialog.
     */
    @Override // android.app.Dialog
    public final void onBackPressed() {
    }

    private void updateViews() {
        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
            this.titleView.setVisibility(View.VISIBLE);
        } else {
            this.titleView.setVisibility(View.GONE);
        }
        // An empty message leaves whatever text the view already had instead of clearing it.
        if (!TextUtils.isEmpty(this.message)) {
            this.messageView.setText(this.message);
        }
        // An empty or null label falls back to a built-in default string; the negative button
        // below does the same.
        if (!TextUtils.isEmpty(this.positiveText)) {
            this.positiveButton.setText(this.positiveText);
        } else {
            this.positiveButton.setText("确定");
        }
        if (!TextUtils.isEmpty(this.negativeText)) {
            this.negativeButton.setText(this.negativeText);
        } else {
            this.negativeButton.setText("取消");
        }
        if (this.iconRes != -1) {
            this.iconView.setImageResource(this.iconRes);
            this.iconView.setVisibility(View.VISIBLE);
        } else {
            this.iconView.setVisibility(View.GONE);
        }
        // When set, only the negative button and the divider are hidden, and the positive button
        // remains as the single action.
        if (this.hideButtons) {
            this.dividerView.setVisibility(View.GONE);
            this.negativeButton.setVisibility(View.GONE);
            return;
        }
        this.negativeButton.setVisibility(View.VISIBLE);
        this.dividerView.setVisibility(View.VISIBLE);
    }

    private boolean hideButtons = false;

    @Override // android.app.Dialog
    public final void show() {
        // super.show() must come first: on the first show it triggers onCreate, which binds the
        // views that updateViews writes to.
        super.show();
        updateViews();
    }
}
