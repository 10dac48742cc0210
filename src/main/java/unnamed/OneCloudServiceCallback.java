package unnamed;

import android.content.Context;
import android.os.Binder;
import android.os.Process;

import com.box.onecloud.android.OneCloudData;

/**
 * Connect callback that OneCloudData registers with the Box service. When the service calls back
 * from this app's own process or from a Box package, the data is marked usable.
 */
public final class OneCloudServiceCallback extends RemoteCallback.Stub {
	private final OneCloudData data;
	private final Context context;

	public OneCloudServiceCallback(OneCloudData data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public void onConnect() {
		if (trustedCaller(Binder.getCallingUid()))
			OneCloudData.a(data, true);
	}

	private boolean trustedCaller(int uid) {
		if (uid == Process.myUid())
			return true;
		String[] packages = context.getPackageManager().getPackagesForUid(uid);
		if (packages != null)
			for (String p : packages)
				if (p.startsWith("com.box."))
					return true;
		return false;
	}

	@Override
	public void onProgress(long done, long total) {
	}

	@Override
	public void onComplete(boolean success, String message) {
	}
}
