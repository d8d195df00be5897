package com.cmcm.sdk.http;

/**
 * Base of the HTTP transfers: the URL, the target path, the observer told of each event, the bytes
 * received so far and the last error text.
 */
public abstract class Download
{
	protected String mUrl = null;
	protected String mPath = null;
	protected DownloadObserver mDownObserver = null;
	protected int mRecved = 0;
	protected String mErrorDes = null;
	private volatile boolean mStopped = false;

	/**
	 * Told of a transfer's events: 1 start, 2 progress, 3 finish. value carries the result code
	 * (1000 for success), len the bytes received, obj the result or the error text.
	 */
	public interface DownloadObserver
	{
		void downloadObserver(int event, int value, int len, Object obj);
	}

	public abstract boolean downloadData(String sUrl, String strSavePath, DownloadObserver observer, Object extra);

	/** Asks a running transfer to stop after its current chunk. */
	public void stop()
	{
		mStopped = true;
	}

	public boolean isStopped()
	{
		return mStopped;
	}
}
