package com.ap.x.t.ipc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import com.ap.x.t.ipc.core.MaterialMeta;

/**
 * A dialog without title whose content is the subclass's layout, sized by its layout params, for
 * one ad (bindConfig).
 */
public abstract class BaseDialog extends Dialog {
    protected MaterialMeta config;

    public BaseDialog(Context context) {
        super(context);
    }

    public abstract int getLayoutId();

    /**
     * The ids of the dialog's main views.
     */
    public abstract int[] getIds();

    public abstract ViewGroup.LayoutParams getLayoutParams();

    public void bindConfig(MaterialMeta config) {
        this.config = config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(getLayoutId(), null), getLayoutParams());
    }
}
