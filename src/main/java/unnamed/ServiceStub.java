/*
 * Unpacks each transaction code in onTransact and calls the matching abstract OneCloudService
 * method on the Box side. Proxy packs the same calls for a service in another process, and its
 * call helper shares one transact, exception and recycle sequence. Each Proxy method writes its
 * arguments in exactly the order onTransact reads them, and each result is read only after the
 * reply's exception marker.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub of OneCloudService. The Box side extends it; this app only calls asInterface on the
 * binder that arrives in OneCloudData's parcel. In the same process asInterface hands back the
 * service object itself, otherwise a Proxy that marshals each call.
 */
public abstract class ServiceStub extends Binder implements OneCloudService {
	/**
	 * The eleven codes are consecutive from FIRST_CALL_TRANSACTION, and the range check in
	 * onTransact depends on that. A new code must sit next to them and widen that check.
	 */
	static final int TRANSACTION_getName = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_registerConnectCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_requestData = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_read = IBinder.FIRST_CALL_TRANSACTION + 4;
	static final int TRANSACTION_available = IBinder.FIRST_CALL_TRANSACTION + 5;
	static final int TRANSACTION_closeInput = IBinder.FIRST_CALL_TRANSACTION + 6;
	static final int TRANSACTION_write = IBinder.FIRST_CALL_TRANSACTION + 7;
	static final int TRANSACTION_closeOutput = IBinder.FIRST_CALL_TRANSACTION + 8;
	static final int TRANSACTION_uploadNewVersion = IBinder.FIRST_CALL_TRANSACTION + 9;
	static final int TRANSACTION_uploadNewFile = IBinder.FIRST_CALL_TRANSACTION + 10;

	public ServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Null gives null.
	 */
	public static OneCloudService asInterface(IBinder obj) {
		if (obj == null)
			return null;
		// Same-process binders give back the service object itself; only a remote binder is
		// wrapped in a Proxy.
		IInterface local = obj.queryLocalInterface(DESCRIPTOR);
		if (local instanceof OneCloudService)
			return (OneCloudService) local;
		return new Proxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == INTERFACE_TRANSACTION) {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		// Codes outside getName..uploadNewFile go to Binder's default handling before the token is
		// checked.
		if (code < TRANSACTION_getName || code > TRANSACTION_uploadNewFile)
			return super.onTransact(code, data, reply, flags);
		// One token check covers all eleven codes, matching the token that Proxy.args writes
		// first.
		data.enforceInterface(DESCRIPTOR);
		switch (code) {
		case TRANSACTION_getName:
			String name = getName();
			// The no-exception marker goes before the result because Proxy calls readException
			// before it reads the value.
			reply.writeNoException();
			reply.writeString(name);
			break;
		case TRANSACTION_registerConnectCallback:
			// A null binder from the caller becomes a null callback through
			// RemoteCallback.Stub.asInterface.
			registerConnectCallback(RemoteCallback.Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			break;
		case TRANSACTION_registerCallback:
			registerCallback(RemoteCallback.Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			break;
		case TRANSACTION_requestData:
			String path = data.readString();
			requestData(path, RemoteCallback.Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			break;
		case TRANSACTION_read:
			// The requested maximum comes in as an int. writeByteArray(null) writes length -1, so
			// the Proxy's createByteArray turns the end-of-file null back into null.
			byte[] bytes = read(data.readInt());
			reply.writeNoException();
			reply.writeByteArray(bytes);
			break;
		case TRANSACTION_available:
			int count = available();
			reply.writeNoException();
			reply.writeInt(count);
			break;
		case TRANSACTION_closeInput:
			closeInput();
			reply.writeNoException();
			break;
		case TRANSACTION_write:
			write(data.createByteArray());
			reply.writeNoException();
			break;
		case TRANSACTION_closeOutput:
			closeOutput();
			reply.writeNoException();
			break;
		case TRANSACTION_uploadNewVersion:
			uploadNewVersion(RemoteCallback.Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			break;
		case TRANSACTION_uploadNewFile:
			String newName = data.readString();
			uploadNewFile(newName, RemoteCallback.Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			break;
		}
		// Reached only for the eleven handled codes, since all others returned earlier.
		return true;
	}

	/**
	 * The caller's side of a service that lives in another process.
	 */
	private static final class Proxy implements OneCloudService {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		// runs the call, rethrows an exception the service reported and recycles the arguments
		private Parcel call(int code, Parcel data) throws RemoteException {
			// On success the caller owns the returned reply and must recycle it; every Proxy
			// method below does so after reading.
			Parcel reply = Parcel.obtain();
			try {
				remote.transact(code, data, reply, 0);
				reply.readException();
			} catch (RemoteException e) {
				// On failure the reply is recycled here before rethrowing, so the caller never
				// sees it.
				reply.recycle();
				throw e;
			} catch (RuntimeException e) {
				reply.recycle();
				throw e;
			} finally {
				// The argument parcel is recycled in every case, so callers must not touch it
				// after passing it in.
				data.recycle();
			}
			return reply;
		}

		private static Parcel args() {
			Parcel data = Parcel.obtain();
			// The token goes first so that the Stub side's enforceInterface accepts the parcel.
			data.writeInterfaceToken(DESCRIPTOR);
			return data;
		}

		private static IBinder binderOf(RemoteCallback cb) {
			// A null callback is sent as a null binder, which the Stub side turns back into null.
			return cb != null ? cb.asBinder() : null;
		}

		@Override
		public String getName() throws RemoteException {
			Parcel reply = call(TRANSACTION_getName, args());
			String name = reply.readString();
			reply.recycle();
			return name;
		}

		@Override
		public void registerConnectCallback(RemoteCallback cb) throws RemoteException {
			Parcel data = args();
			data.writeStrongBinder(binderOf(cb));
			call(TRANSACTION_registerConnectCallback, data).recycle();
		}

		@Override
		public void registerCallback(RemoteCallback cb) throws RemoteException {
			Parcel data = args();
			data.writeStrongBinder(binderOf(cb));
			call(TRANSACTION_registerCallback, data).recycle();
		}

		@Override
		public void requestData(String path, RemoteCallback cb) throws RemoteException {
			Parcel data = args();
			data.writeString(path);
			data.writeStrongBinder(binderOf(cb));
			call(TRANSACTION_requestData, data).recycle();
		}

		@Override
		public byte[] read(int max) throws RemoteException {
			Parcel data = args();
			data.writeInt(max);
			Parcel reply = call(TRANSACTION_read, data);
			// Gives null when the service wrote a null array, which OneCloudInputStream treats as
			// end of stream.
			byte[] bytes = reply.createByteArray();
			reply.recycle();
			return bytes;
		}

		@Override
		public int available() throws RemoteException {
			Parcel reply = call(TRANSACTION_available, args());
			// Read only after call has checked the exception marker, matching the Stub's write
			// order.
			int count = reply.readInt();
			reply.recycle();
			return count;
		}

		@Override
		public void closeInput() throws RemoteException {
			call(TRANSACTION_closeInput, args()).recycle();
		}

		@Override
		public void write(byte[] bytes) throws RemoteException {
			Parcel data = args();
			data.writeByteArray(bytes);
			call(TRANSACTION_write, data).recycle();
		}

		@Override
		public void closeOutput() throws RemoteException {
			call(TRANSACTION_closeOutput, args()).recycle();
		}

		@Override
		public void uploadNewVersion(RemoteCallback cb) throws RemoteException {
			Parcel data = args();
			data.writeStrongBinder(binderOf(cb));
			call(TRANSACTION_uploadNewVersion, data).recycle();
		}

		@Override
		public void uploadNewFile(String name, RemoteCallback cb) throws RemoteException {
			Parcel data = args();
			// The name is written before the callback binder, the order the Stub side reads them
			// in.
			data.writeString(name);
			data.writeStrongBinder(binderOf(cb));
			call(TRANSACTION_uploadNewFile, data).recycle();
		}
	}
}
