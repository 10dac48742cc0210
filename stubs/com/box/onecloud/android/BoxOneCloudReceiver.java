package com.box.onecloud.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Box OneCloud SDK's receiver base class, which no registry serves; written
 * from what BoxOneReceiver overrides. It takes the OneCloudData out of the Box app's broadcast,
 * runs its connect handshake, and calls a(context, data) for an edit, b(context, data) for a
 * create, c(context, data) for a view and a() for a plain launch. The action strings are the
 * project's own, as in the manifest's receiver filter; the Box stand-in
 * (com.box.onecloud.standin.BoxAppStandIn) sends them.
 */
public abstract class BoxOneCloudReceiver extends BroadcastReceiver {
	public static final String EXTRA_ONE_CLOUD = "com.box.android.ONE_CLOUD";
	public static final String ACTION_EDIT = "com.box.onecloud.android.EDIT";
	public static final String ACTION_CREATE = "com.box.onecloud.android.CREATE";
	public static final String ACTION_LAUNCH = "com.box.onecloud.android.LAUNCH";
	public static final String ACTION_VIEW = "com.box.onecloud.android.VIEW";

	// a plain launch from the Box app
	public abstract void a();

	// edit the Box file that data stands for
	public abstract void a(Context context, OneCloudData data);

	// create a new Box file through data
	public abstract void b(Context context, OneCloudData data);

	// view the Box file that data stands for; nothing unless overridden
	public void c(Context context, OneCloudData data) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setExtrasClassLoader(OneCloudData.class.getClassLoader());
		String action = intent.getAction();
		OneCloudData data = intent.getParcelableExtra(EXTRA_ONE_CLOUD);
		// The Box side answers the handshake before registerConnectCallback returns, so the data
		// is usable (and parcels as such) when it is handed on.
		if (data != null)
			data.a(context);
		if (ACTION_EDIT.equals(action)) {
			if (data != null)
				a(context, data);
		} else if (ACTION_CREATE.equals(action)) {
			if (data != null)
				b(context, data);
		} else if (ACTION_VIEW.equals(action)) {
			if (data != null)
				c(context, data);
		} else if (ACTION_LAUNCH.equals(action)) {
			a();
		}
	}
}
