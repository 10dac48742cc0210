package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the Box app's OneCloud service, written from what OneCloudData, its two
 * streams and SaveDialog call. ServiceStub carries it over Binder; the Box side (or the stand-in
 * in stubs/) extends ServiceStub.
 */
public interface OneCloudService extends IInterface {
	public static final String DESCRIPTOR = "unnamed.OneCloudService";

	/**
	 * Name of the Box file handed over; null while creating a new one.
	 */
	public String getName() throws RemoteException;

	/**
	 * The service calls cb.onConnect() before it returns, which marks the OneCloudData usable.
	 */
	public void registerConnectCallback(RemoteCallback cb) throws RemoteException;

	public void registerCallback(RemoteCallback cb) throws RemoteException;

	public void requestData(String path, RemoteCallback cb) throws RemoteException;

	/**
	 * Up to max further bytes of the file; null at its end.
	 */
	public byte[] read(int max) throws RemoteException;

	public int available() throws RemoteException;

	public void closeInput() throws RemoteException;

	/**
	 * Appends to the content that the next upload sends.
	 */
	public void write(byte[] bytes) throws RemoteException;

	public void closeOutput() throws RemoteException;

	/**
	 * Uploads the written content as a new version of the file handed over.
	 */
	public void uploadNewVersion(RemoteCallback cb) throws RemoteException;

	/**
	 * Uploads the written content as a file with the given name.
	 */
	public void uploadNewFile(String name, RemoteCallback cb) throws RemoteException;
}
