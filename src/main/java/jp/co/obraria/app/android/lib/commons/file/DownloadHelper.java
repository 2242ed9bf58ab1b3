/*
 * Downloads a URL to a file with HttpURLConnection. Callers set the URL and file path, optionally
 * the save dir and user agent, then call download on a worker thread. cancel may come from another
 * thread: it sets a volatile flag and disconnects the live connection. That ends the copy loop,
 * and download then deletes the partial file.
 */
package jp.co.obraria.app.android.lib.commons.file;

import android.content.Context;

import org.apache.http.HttpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.obraria.app.android.lib.commons.log.DLog;

/**
 * Downloads one URL (HTTP GET) to a file; a relative file path is taken under the save dir.
 */
public class DownloadHelper {
	private static final String TAG = "DownloadHelper";

	public enum SaveDir {
		SAVE_DIR_EXTERNAL
	}

	private final Context mContext;
	private SaveDir mSaveDir;
	private URL mUrl;
	private String mFilePath;
	private String mUserAgent;
	private volatile boolean mCanceled;
	private volatile HttpURLConnection mConnection;

	public DownloadHelper(Context context) {
		mContext = context;
	}

	public void setSaveDir(SaveDir saveDir) {
		mSaveDir = saveDir;
	}

	public void setUrl(String url) throws MalformedURLException {
		mUrl = new URL(url);
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	public void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}

	public void download() throws HttpException, IOException {
		File file = new File(mFilePath);
		// A relative path is placed under the external package data dir only for
		// SAVE_DIR_EXTERNAL. Otherwise File resolves it against the process working directory.
		if (!file.isAbsolute() && mSaveDir == SaveDir.SAVE_DIR_EXTERNAL) {
			file = new File(FileUtil.getExternalStoragePackageDataDir(mContext, true), mFilePath);
		}
		HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
		mConnection = conn;
		try {
			conn.setRequestMethod("GET");
			if (mUserAgent != null) {
				conn.setRequestProperty("User-Agent", mUserAgent);
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 fails, including 206 or 304. Redirects that
				// HttpURLConnection follows itself end with their target's status.
				throw new HttpException("HTTP " + code + ": " + mUrl);
			}
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int n;
				while (!mCanceled && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} catch (IOException e) {
				// The disconnect done by cancel usually shows up as an IOException from read. The
				// exception is swallowed only when canceled.
				if (!mCanceled) {
					throw e;
				}
			}
			// mCanceled is never reset. After one cancel, every later download on this instance
			// stops at once and deletes its file.
			if (mCanceled) {
				file.delete();
				DLog.d(TAG, "canceled: " + mUrl);
			}
		} finally {
			conn.disconnect();
			mConnection = null;
		}
	}

	public void cancel() {
		mCanceled = true;
		HttpURLConnection conn = mConnection;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
