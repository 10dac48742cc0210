/*
 * Proxy writes the interface token and then each argument in order, and sends a synchronous
 * transaction (flags 0). Stub.onTransact checks the token, reads the arguments back in the same
 * order, calls the implementation, and writes a no-exception marker. Proxy's readException checks
 * that marker and rethrows anything the receiving side reported.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the calls the Box OneCloud service makes back into this app: the connect
 * handshake, progress and completion of a request or upload. Stub is the receiving side (the
 * app's callbacks extend it), Proxy the calling side (the service's view of a remote callback).
 */
public interface RemoteCallback extends IInterface {
	public static final String DESCRIPTOR = "unnamed.RemoteCallback";

	public void onConnect() throws RemoteException;

	public void onProgress(long done, long total) throws RemoteException;

	public void onComplete(boolean success, String message) throws RemoteException;

	public static abstract class Stub extends Binder implements RemoteCallback {
		/**
		 * Both sides must use the same codes in this order: onConnect = FIRST_CALL_TRANSACTION,
		 * onProgress +1, onComplete +2.
		 */
		static final int TRANSACTION_onConnect = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
			// asInterface in the same process returns it directly with no marshalling.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when the binder lives in this process, else a proxy; null gives null.
		 */
		public static RemoteCallback asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof RemoteCallback)
				return (RemoteCallback) local;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Binder's standard descriptor query; it is answered before any token check.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onConnect:
				// Rejects a parcel whose leading token is not DESCRIPTOR, which Proxy writes first
				// in every call.
				data.enforceInterface(DESCRIPTOR);
				onConnect();
				reply.writeNoException();
				return true;
			case TRANSACTION_onProgress:
				data.enforceInterface(DESCRIPTOR);
				// done is read before total, matching the order in which Proxy.onProgress writes
				// them.
				long done = data.readLong();
				long total = data.readLong();
				onProgress(done, total);
				reply.writeNoException();
				return true;
			case TRANSACTION_onComplete:
				data.enforceInterface(DESCRIPTOR);
				// The boolean travels as an int: Proxy writes 1 or 0, and any non-zero value reads
				// as true.
				boolean success = data.readInt() != 0;
				String message = data.readString();
				onComplete(success, message);
				reply.writeNoException();
				return true;
			}
			// Any code not handled above goes to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}

	public static final class Proxy implements RemoteCallback {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		@Override
		public void onConnect() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			// The try/finally recycles both parcels even when transact or readException throws.
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				remote.transact(Stub.TRANSACTION_onConnect, data, reply, 0);
				// Rethrows on this side an exception that the Stub side reported in its reply.
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public void onProgress(long done, long total) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(done);
				data.writeLong(total);
				remote.transact(Stub.TRANSACTION_onProgress, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public void onComplete(boolean success, String message) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(success ? 1 : 0);
				data.writeString(message);
				remote.transact(Stub.TRANSACTION_onComplete, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
	}
}
