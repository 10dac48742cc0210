/*
 * Turns the service's chunked remote reads into the InputStream contract.
 */
package unnamed;

import android.os.RemoteException;

import com.box.onecloud.android.OneCloudData;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the Box file's content through the OneCloud service; a RemoteException becomes an
 * IOException.
 */
public final class OneCloudInputStream extends InputStream {
	private final OneCloudData data;

	public OneCloudInputStream(OneCloudData data) {
		this.data = data;
	}

	@Override
	public int read() throws IOException {
		// A single-byte read goes through the bulk read.
		byte[] one = new byte[1];
		if (read(one, 0, 1) < 0)
			return -1;
		// Masking with 0xff makes a byte 0xFF come back as 255, not -1, which would read as end of
		// stream.
		return one[0] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// A zero-length request returns 0 without calling the service, as InputStream requires.
		if (length == 0)
			return 0;
		try {
			byte[] got = OneCloudData.a(data).read(length);
			if (got == null || got.length == 0)
				return -1;
			// Copies no more than the caller asked for, even if the service sends back a larger
			// array.
			int n = Math.min(got.length, length);
			System.arraycopy(got, 0, buffer, offset, n);
			return n;
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}

	@Override
	public int available() throws IOException {
		try {
			return OneCloudData.a(data).available();
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void close() throws IOException {
		try {
			OneCloudData.a(data).closeInput();
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}
}
