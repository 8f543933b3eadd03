/*
 * Shows its dialog when notified ready, but only if the context is an Activity that is not
 * finishing.
 */
package com.ap.x.t.d.dislike;

import android.app.Activity;
import android.content.Context;

import com.ap.x.t.ipc.Callback;

public final class DislikeController implements Callback {

	public DislikeDialog dialog;

	public Context context;

	@Override
	public final void notifyReady() {
		if (this.context instanceof Activity) {
			if (!((Activity) this.context).isFinishing() ) {
				this.dialog.show();
			}
		}
	}
}
