package com.box.onecloud.standin;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.box.onecloud.android.BoxOneCloudReceiver;
import com.box.onecloud.android.OneCloudData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.RemoteCallback;
import unnamed.ServiceStub;

/**
 * Stand-in for the Box app, which these machines lack: a plain in-process OneCloud service.
 * It serves one file's name and bytes from a local file (edit) or no file (create), keeps what
 * the app writes through OneCloudOutputStream, and on an upload writes it into a local folder:
 * uploadNewVersion to the served file's name, uploadNewFile to the given name. startEdit and
 * startCreate send the broadcast that BoxOneCloudReceiver takes (to the app's own package).
 */
public class BoxAppStandIn extends ServiceStub {
	private String name;
	private final byte[] content;
	private int readPos = 0;
	private final File uploadFolder;
	private ByteArrayOutputStream written = new ByteArrayOutputStream();
	/** Every file an upload wrote, in order. */
	public final List<File> uploads = new ArrayList<File>();
	public RemoteCallback apiCallback = null;

	/**
	 * source: the file to serve, or null to create a new one; uploadFolder: where uploads land.
	 */
	public BoxAppStandIn(File source, File uploadFolder) throws IOException {
		this.uploadFolder = uploadFolder;
		if (source == null) {
			name = null;
			content = new byte[0];
		} else {
			name = source.getName();
			content = readAll(source);
		}
	}

	/**
	 * Serves source for editing and sends the edit broadcast; uploads land in uploadFolder.
	 */
	public static BoxAppStandIn startEdit(Context context, File source, File uploadFolder) throws IOException {
		BoxAppStandIn box = new BoxAppStandIn(source, uploadFolder);
		box.send(context, BoxOneCloudReceiver.ACTION_EDIT);
		return box;
	}

	/**
	 * Sends the create broadcast; the new file lands in uploadFolder.
	 */
	public static BoxAppStandIn startCreate(Context context, File uploadFolder) throws IOException {
		BoxAppStandIn box = new BoxAppStandIn(null, uploadFolder);
		box.send(context, BoxOneCloudReceiver.ACTION_CREATE);
		return box;
	}

	/**
	 * The OneCloudData of this service, built the way a receiving process rebuilds it: from a
	 * parcel with the binder and a "not yet connected" flag.
	 */
	public OneCloudData newData() {
		Parcel p = Parcel.obtain();
		try {
			p.writeStrongBinder(this);
			p.writeByte((byte) 0);
			p.setDataPosition(0);
			return (OneCloudData) OneCloudData.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	public void send(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(BoxOneCloudReceiver.EXTRA_ONE_CLOUD, newData());
		context.sendBroadcast(intent);
	}

	/** The content written since the last upload. */
	public byte[] getWritten() {
		return written.toByteArray();
	}

	/** The file of the last upload, or null. */
	public File lastUpload() {
		return uploads.isEmpty() ? null : uploads.get(uploads.size() - 1);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void registerConnectCallback(RemoteCallback cb) throws android.os.RemoteException {
		if (cb != null)
			cb.onConnect();
	}

	@Override
	public void registerCallback(RemoteCallback cb) {
		apiCallback = cb;
	}

	@Override
	public void requestData(String path, RemoteCallback cb) throws android.os.RemoteException {
		if (cb != null) {
			cb.onProgress(content.length, content.length);
			cb.onComplete(name != null, name);
		}
	}

	@Override
	public synchronized byte[] read(int max) {
		if (readPos >= content.length || max <= 0)
			return null;
		int n = Math.min(max, content.length - readPos);
		byte[] part = new byte[n];
		System.arraycopy(content, readPos, part, 0, n);
		readPos += n;
		return part;
	}

	@Override
	public synchronized int available() {
		return content.length - readPos;
	}

	@Override
	public synchronized void closeInput() {
		readPos = content.length;
	}

	@Override
	public synchronized void write(byte[] bytes) {
		if (bytes != null)
			written.write(bytes, 0, bytes.length);
	}

	@Override
	public void closeOutput() {
	}

	@Override
	public void uploadNewVersion(RemoteCallback cb) throws android.os.RemoteException {
		if (name == null) {
			// a file being created has no version to replace
			if (cb != null)
				cb.onComplete(false, "no file to replace");
			return;
		}
		upload(name, cb);
	}

	@Override
	public void uploadNewFile(String newName, RemoteCallback cb) throws android.os.RemoteException {
		name = newName;
		upload(newName, cb);
	}

	private synchronized void upload(String fileName, RemoteCallback cb) throws android.os.RemoteException {
		File target = new File(uploadFolder, fileName);
		boolean ok = true;
		try {
			uploadFolder.mkdirs();
			FileOutputStream out = new FileOutputStream(target);
			try {
				written.writeTo(out);
			} finally {
				out.close();
			}
			uploads.add(target);
			written = new ByteArrayOutputStream();
		} catch (IOException e) {
			ok = false;
		}
		if (cb != null)
			cb.onComplete(ok, target.getPath());
	}

	private static byte[] readAll(File f) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				bytes.write(buf, 0, n);
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}
