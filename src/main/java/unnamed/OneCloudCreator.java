/*
 * Rebuilds a OneCloudData from a parcel through its Parcel constructor, and makes typed arrays
 * when a parcel holds several of them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.box.onecloud.android.OneCloudData;

/**
 * Parcelable creator of OneCloudData (its CREATOR).
 */
public final class OneCloudCreator implements Parcelable.Creator<OneCloudData> {

	@Override
	public OneCloudData createFromParcel(Parcel source) {
		return new OneCloudData(source);
	}

	@Override
	public OneCloudData[] newArray(int size) {
		return new OneCloudData[size];
	}
}
