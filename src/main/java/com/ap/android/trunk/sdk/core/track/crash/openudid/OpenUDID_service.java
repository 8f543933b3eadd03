/*
 * Bound service whose binder answers every transaction, whatever its code, by echoing the first
 * int of the request parcel and then writing the "openudid" string kept in private shared
 * preferences, or null when none is stored.
 */
package com.ap.android.trunk.sdk.core.track.crash.openudid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUDID_service extends Service {
	public IBinder onBind(Intent intent) {


		return new Binder() {
			@Override
			public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				SharedPreferences preferences = getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
				reply.writeInt(data.readInt());
				reply.writeString(preferences.getString("openudid", null));
				return true;
			}
		};
	}

}
