/*
 * Background task that fetches a zip file, stores it in the app's external package data directory,
 * verifies its hash and unzips it there. The URL and the expected SHA-1 come as the first two
 * execute arguments. The download runs on a DownloadThread that doInBackground polls, checking for
 * cancellation between every stage. The outcome goes to the DialogManager: setResult(true) on
 * success, an error dialog on failure and setResult(false) on cancel, with the stored file deleted
 * in both non-success paths.
 */
package jp.co.obraria.android.lib.social.file;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

import jp.co.obraria.android.lib.social.Consts;

public class AsyncDownloadTask extends AsyncTask<String, Integer , Boolean> {

	private Context mContext;
	private File mTargetFile;
	private DownloadThread mDownloader;
	private DialogManager mDialogManager;
	/**
	 * Ends with a separator so a file name can be appended directly.
	 */
	private final String mExternalAppPath;

	public AsyncDownloadTask(Context context, DialogManager dialogManager) {
		mContext = context;
		mDialogManager = dialogManager;
		mExternalAppPath = jp.co.obraria.app.android.lib.commons.file.FileUtil.getExternalStoragePackageDataDir(context, true) + File.separator;
	}
	
	@Override
	protected Boolean doInBackground(String... params)
	{
		String extStorageState = Environment.getExternalStorageState();
        if (!extStorageState.equals(Environment.MEDIA_MOUNTED)) {
        	return false;
        }	
        
		String zipUrl = params[0];	// DOWNLOAD URL
		String hashNum = params[1]; // Checksum code for zip file
		
		// Exception handling for blank value
		if (zipUrl == null || hashNum == null || zipUrl.length() == 0 || hashNum.length() == 0) {
			return false;
		}
		
		// The file name is the text after the last slash, e.g. "a/b/c.zip" gives "c.zip", and the
		// file is saved under mExternalAppPath with that name.
		String[] zipUrlSep = zipUrl.split("/");
		String zipFileName = zipUrlSep[zipUrlSep.length - 1];
		
		StringBuilder filePath = new StringBuilder();
		filePath.append(mExternalAppPath);
		filePath.append(zipFileName);
		
		mTargetFile = new File(filePath.toString());
		
		// File Delete
		if (mTargetFile.exists()) {
			mTargetFile.delete();
		}
		
		// UnZip TargetFile
		if (mTargetFile.exists()) {
			String sdCardFileHash = Utils.getSha1Hash(filePath.toString());
			
			// SHA-1 Check
			if (sdCardFileHash != null && sdCardFileHash.equalsIgnoreCase(hashNum)) {
				return Utils.unZip(zipFileName, mExternalAppPath);
			} else {
				// File Delete
				mTargetFile.delete();
			}
		}
		
		// Cancel Check
		if (isCancelled()) {
			return false;
		}
		
		mDownloader = new DownloadThread(mContext, zipUrl, filePath.toString());
		mDownloader.start();
			
		// Wait Download
		try {
			// Polls every 100 ms. On cancellation the thread is interrupted, but the loop keeps
			// waiting until it ends; an interrupt of this task's own thread aborts with false.
			while (mDownloader.isAlive()) {
				if (isCancelled()) {
					mDownloader.interrupt();
				}
				Thread.sleep(100);
			}

		} catch (InterruptedException e) {
			Consts.saveException(e);
			return false;
		}
		
		// Cancel Check
		if (isCancelled()) {
			return false;
		}

		// TargetFile Check
		if (!mTargetFile.exists()) {
			return false;
		}
		
		// Cancel Check
		if (isCancelled()) {
			return false;
		}
		
		// SHA-1 Check
		String sdCardFileHash = Utils.getSha1Hash(filePath.toString());
		if(sdCardFileHash == null || !sdCardFileHash.equalsIgnoreCase(hashNum)) {
			return false;
		}
		
		// Cancel Check
		if (isCancelled()) {
			return false;
		}	
		
		// Unzip downloaded file
		return Utils.unZip(zipFileName, mExternalAppPath);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if (result) {
			mDialogManager.setResult(result);
		} else {
			if (mTargetFile != null && mTargetFile.exists()) {
				mTargetFile.delete();
			}
			mDialogManager.showErrorDialog();
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mDownloader != null && mDownloader.isAlive()) {
			// AsyncTask calls onCancelled instead of onPostExecute after a cancel, so only this
			// path reports false to the dialog manager and removes the file.
			mDownloader.cancel();
		}
		
		if (mTargetFile != null && mTargetFile.exists()) {
			mTargetFile.delete();
		}
		
		mDialogManager.setResult(false);
	}
}
