package unnamed;

/**
 * Listener that OneCloudData's request calls hand to their callbacks: progress and completion
 * of a Box request.
 */
public interface DataListener {
	public void onProgress(long done, long total);

	public void onComplete(boolean success, String message);
}
