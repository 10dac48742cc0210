package unnamed;

import com.box.onecloud.android.OneCloudData;

/**
 * Callback of OneCloudData.a(String, DataListener), a data request to the Box service; like
 * OneCloudAPICallback it hands progress and completion on to the DataListener, when there is one.
 */
public final class OneCloudAPIRequestCallback extends OneCloudAPICallback {
	public OneCloudAPIRequestCallback(OneCloudData data, DataListener listener) {
		super(data, listener);
	}
}
