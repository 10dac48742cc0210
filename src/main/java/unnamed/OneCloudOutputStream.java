package unnamed;

import android.os.RemoteException;

import com.box.onecloud.android.OneCloudData;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes new content for the Box file through the OneCloud service; an upload (OneCloudData save
 * or saveAs) then sends it. A RemoteException becomes an IOException.
 */
public final class OneCloudOutputStream extends OutputStream {
	private final OneCloudData data;

	public OneCloudOutputStream(OneCloudData data) {
		this.data = data;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		if (length == 0)
			return;
		byte[] part = new byte[length];
		System.arraycopy(buffer, offset, part, 0, length);
		try {
			OneCloudData.a(data).write(part);
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void close() throws IOException {
		try {
			OneCloudData.a(data).closeOutput();
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}
}
