package unnamed;

import com.box.onecloud.android.OneCloudData;

/**
 * Callback that OneCloudData.a(DataListener) registers with the Box service; it hands
 * progress and completion on to the DataListener, when there is one.
 */
public class OneCloudAPICallback extends RemoteCallback.Stub {
	private final OneCloudData data;
	private final DataListener listener;

	public OneCloudAPICallback(OneCloudData data, DataListener listener) {
		this.data = data;
		this.listener = listener;
	}

	@Override
	public void onConnect() {
	}

	@Override
	public void onProgress(long done, long total) {
		if (listener != null)
			listener.onProgress(done, total);
	}

	@Override
	public void onComplete(boolean success, String message) {
		if (listener != null)
			listener.onComplete(success, message);
	}
}
