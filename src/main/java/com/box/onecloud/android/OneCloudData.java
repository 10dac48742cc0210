package com.box.onecloud.android;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.io.InputStream;
import java.io.OutputStream;

import unnamed.DataListener;
import unnamed.OneCloudAPICallback;
import unnamed.OneCloudAPIRequestCallback;
import unnamed.OneCloudCreator;
import unnamed.OneCloudInputStream;
import unnamed.OneCloudOutputStream;
import unnamed.OneCloudService;
import unnamed.OneCloudServiceCallback;
import unnamed.RemoteCallback;
import unnamed.ServiceStub;

public class OneCloudData implements Parcelable {

	private OneCloudService a;
	private boolean b = false;
	
	public static OneCloudService a(OneCloudData data){
		return data.a;
	}
	
	// the flag argument is ignored: the data is always marked as usable
	public static void a(OneCloudData data, boolean isBound){
		data.b = true;
	}
	
	/**
	 * Reads the binder and then the flag byte, in the same order writeToParcel writes them.
	 */
	public OneCloudData(Parcel source){
		this.a = ServiceStub.asInterface(source.readStrongBinder());
		this.b = source.readByte() == 1;
	}
	
	// usable only once marked and while the remote binder is alive
	private boolean d(){
		return b && a != null && a.asBinder().isBinderAlive();
	}
	
	/**
	 * Returns null when the data is unusable or the remote call fails.
	 */
	public final String a(){
		String name = null;
		if (d())
			try {
				name = a.getName();
			} catch (RemoteException ignore){}
		return name;
	}
	
	/**
	 * A RemoteException is dropped, so a failed registration gives the caller no signal.
	 */
	public final void a(Context context) {
		OneCloudServiceCallback callback = new OneCloudServiceCallback(this,context);
		try {
			a.registerConnectCallback(callback);
		} catch (RemoteException e) {
		} 
	}
	
	public final void a(DataListener listener) throws RemoteException{
		if (d())
			a.registerCallback(new OneCloudAPICallback(this,listener));
	}
	
	public final void a(String path, DataListener listener) throws RemoteException{
		if (d())
		a.requestData(path, new OneCloudAPIRequestCallback(this,listener));
	}
	
	/**
	 * Null unless usable, so callers must check before reading.
	 */
	public final InputStream b(){
		if (!d())
			return null;
		return new OneCloudInputStream(this);
	}
	
	public final OutputStream c(){
		if (!d())
			return null;
		return new OneCloudOutputStream(this);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The service must be set, because a null a throws here.
		parcel.writeStrongBinder(a.asBinder());
		parcel.writeByte((byte)(b ? 1 : 0));
	}

	/**
	 * Parcelable needs this static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new OneCloudCreator();

	// the Box file's name, as a() (SaveDialog's name for it)
	public final String getFileName(){
		return a();
	}

	/**
	 * Uploads what was written through c() as a new version of the Box file.
	 */
	public final void save(RemoteCallback callback) throws RemoteException{
		if (d())
			a.uploadNewVersion(callback);
	}

	/**
	 * Uploads what was written through c() as a Box file with the given name.
	 */
	public final void saveAs(String name, RemoteCallback callback) throws RemoteException{
		if (d())
			a.uploadNewFile(name, callback);
	}
}
