/*
 * Turns Box launch callbacks into starts of DroidDiaActivity. Both handlers attach the
 * OneCloudData under the same extra key and differ only in the action string, which tells the
 * activity whether to edit an existing Box file or create a new one.
 */
package com.talrerex.gred;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrerex.droiddia.DroidDiaActivity;
import com.box.onecloud.android.BoxOneCloudReceiver;
import com.box.onecloud.android.OneCloudData;

public class BoxOneReceiver extends BoxOneCloudReceiver {

	@Override
	public final void a() {
		Log.d("receiver","onLaunch");
	}

	// opens an existing Box file for editing
	@Override
	public final void a(Context ctx, OneCloudData data) {
		Intent intent = new Intent(ctx,DroidDiaActivity.class);
		intent.setAction("BoxOneEdit");
		// ctx need not be an Activity, and starting an activity from any other context requires a
		// new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.box.android.ONE_CLOUD", data);
		ctx.startActivity(intent);
	}

	// starts a new document to be saved to Box
	@Override
	public final void b(Context ctx, OneCloudData data) {
		Intent intent = new Intent(ctx,DroidDiaActivity.class);
		intent.setAction("BoxOneCreate");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.box.android.ONE_CLOUD", data);
		ctx.startActivity(intent);
	}

}
