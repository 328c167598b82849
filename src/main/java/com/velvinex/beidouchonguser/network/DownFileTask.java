/*
 * Downloads a URL into a temp file, resuming from whatever the file already holds. The constructor
 * reads the file's current length; doInBackground then calls getDataByRange, once if no length was
 * given or repeatedly until the file reaches the known length. Each call opens a GET via
 * initHttpConnection and hands the body to writeData2File, which discards the bytes already on
 * disk, appends the rest and publishes progress. The counters mTempFileSize and mResult.stateCode
 * carry state between these steps.
 */
package com.velvinex.beidouchonguser.network;

import com.velvinex.beidouchonguser.utils.LogUtil;
import com.velvinex.beidouchonguser.utils.StorageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;

public class DownFileTask extends GenericTask {

	/**
	 * Marks that no positive content length was given; doInBackground then makes a single request.
	 */
	private static final int SIZE_UNKNOWN = -1;

	private static final String TAG = "DownFileTask";

	/**
	 * 8KB
	 */
	private static final int BYTE_SIZE = 8 * 1024;

	protected static final int RANGE = 100 * 1024;
	
	/**
	 * Bytes already in the temp file; it starts at the existing file's length so a later task
	 * resumes.
	 */
	protected long mTempFileSize = 0;

	/**
	 * Bytes read from the current response so far; it is compared with mTempFileSize to skip data
	 * already on disk.
	 */
	protected long mCurIOSize = 0;

	protected long mFileSize = SIZE_UNKNOWN;
	
	protected String mTempFilePath = null;

	protected String mUrl;

	public DownFileTask(String url, String temPath, long contentLength) {
		mUrl = url;
		mTempFilePath = temPath;

		if (contentLength > 0) {
			mFileSize = contentLength;
		}

		File outputFile = new File(mTempFilePath);
		if (outputFile.exists()) {
			mTempFileSize = outputFile.length();
		} else {
			try {
				outputFile.createNewFile();
			} catch (IOException e) {
				LogUtil.d(TAG, "create file " + mTempFilePath + " failed" + "  " + e.toString());
			}
		}
	}
	
	public DownFileTask(String url, String temPath) {
		this(url, temPath, SIZE_UNKNOWN);
	}

	public long getTempFileSize(){
		return mTempFileSize;
	}
	
	public long getFileSize(){
		return mFileSize;
	}
	
	/**
	 * Multiplies before dividing so integer math keeps the percent, e.g. 51,200 of 204,800 bytes
	 * gives 25; an unknown size gives 0.
	 */
	public int getProgress(){
		if (mFileSize > 0) {
			// percent of the file on disk
			return (int) (mTempFileSize * 100 / mFileSize);
		} else {
			return 0;
		}
	}
	
	@Override
	protected TaskResult doInBackground(TaskParams... params) {

		if (!isCancelled()) // check cancel before start
		{
			// With no known length, the stateCode left by writeData2File decides the result.
			if (SIZE_UNKNOWN == mFileSize) {
				getDataByRange();
			} else {
				// stop as soon as a request fails or the task is cancelled
				while (mTempFileSize < mFileSize) {
					if (!getDataByRange() || isCancelled()) {
						break;
					}
				}

				if (mTempFileSize >= mFileSize) {
					mResult.stateCode = 0;
				}
			}
		}
		
		return mResult;
	}

	/**
	 * @return true if the response was read to its end and written to file, or false
	 */
	private boolean getDataByRange() {
		InputStream contentInputStream = null;
		boolean getDataBySize = false;
		HttpURLConnection conn = null;

		try {
			conn = initHttpConnection();
			int responseCode = conn.getResponseCode();
			// Any status other than 200 or 206 returns false without reading the body.
			if (responseCode == HttpURLConnection.HTTP_OK
					|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
				contentInputStream = conn.getInputStream();

				getDataBySize = writeData2File(contentInputStream);
			}
		} catch (MalformedURLException e) {
			LogUtil.e(TAG, e.toString());
		} catch (ProtocolException e) {
			LogUtil.e(TAG, e.toString());
		} catch (IOException e) {
			LogUtil.e(TAG, e.toString());
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		} finally {
			if (contentInputStream != null) {
				try {
					contentInputStream.close();
				} catch (IOException e) {
					LogUtil.e(TAG, e.toString());
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return getDataBySize;
	}

	private HttpURLConnection initHttpConnection() throws IOException {

		final URL urlObj = new URL(mUrl);
		HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
		conn.setConnectTimeout(20 * 1000);
		conn.setReadTimeout(20 * 1000);
		conn.setRequestProperty("Referer", "http://music.weibo.com/");
		conn.setRequestMethod("GET");
		conn.connect();

		return conn;
	}

	private boolean writeData2File(InputStream dataInputStream) {
		BufferedOutputStream fout = null;
		boolean getDataBySize = false;
		try {
			byte[] data = new byte[BYTE_SIZE];
			Arrays.fill(data, (byte) 0);
			int len = 0;
			FileOutputStream output = null;
			// each response starts again from byte 0
			mCurIOSize = 0;
			while (true) {
				// Reaching end of stream is the only way getDataBySize becomes true.
				if ((len = dataInputStream.read(data, 0, BYTE_SIZE)) == -1) {
					getDataBySize = true;
					break;
				} else {
					// once cancelled, the rest of the stream is not read
					if (isCancelled()) {
						break;
					}

					// Stops when external storage is missing and the path points under sdcard.
					if (!StorageUtil.hasExternalStorage()
							&& mTempFilePath.contains("sdcard")) {
						break;
					}

					mCurIOSize += len;
					// only bytes beyond what is already in the temp file get appended
					if (mTempFileSize < mCurIOSize) {
						
						// Appends if the file already has data, else truncates; the stream is
						// closed after each chunk, so mTempFileSize only advances past flushed
						// bytes.
						output = mTempFileSize > 0 ? new FileOutputStream(
								mTempFilePath, true) : new FileOutputStream(
								mTempFilePath, false);
						fout = new BufferedOutputStream(output);
						// the head of this chunk that the temp file already holds is skipped
						int skip = (int) Math.max(0, mTempFileSize - (mCurIOSize - len));
						fout.write(data, skip, len - skip);
						fout.flush();
						fout.close();

						mTempFileSize = mCurIOSize;

						this.publishProgress(mTempFileSize, mFileSize);
					}
				}
			}

			// A cancel or storage break leaves stateCode -1 and returns false, which ends the loop
			// in doInBackground.
			if (getDataBySize) {
				mResult.stateCode = 0;
			} else {
				mResult.stateCode = -1;
				return false;
			}
		} catch (FileNotFoundException e) {
			LogUtil.d(TAG, e.toString());
			return false;
		} catch (IOException e) {
			LogUtil.d(TAG, e.toString());
			return false;
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					LogUtil.d(TAG, e.toString());
				}
			}
		}

		return true;
	}

}
