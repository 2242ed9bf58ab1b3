/*
 * Background task that copies each asset in one assets folder to the app's external package data
 * directory and unzips it. It skips all work when the version stored in default shared preferences
 * already equals the version passed in. doInBackground checks the stored version, then external
 * storage, then compares the SHA-1 of each existing copy with its asset, so only missing or
 * differing files are copied, re-hashed and unzipped. onPostExecute writes the new version only
 * when every step succeeded, so a partial failure makes the next run try again.
 */
package jp.co.obraria.android.lib.social.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

import jp.co.obraria.app.android.lib.commons.file.FileUtil;

public class AsyncAssetsExtractorTask extends AsyncTask<String, Integer , Boolean> {
	
	private Context mContext;
	private String mDefaultFileDirectory;
	private String mVersionKey;
	private int mVersion = 0;
	/**
	 * Assigned only in doInBackground when the folder name is non-empty. onPostExecute uses it
	 * only on a true result, which cannot occur while it is still null.
	 */
	SharedPreferences sharedPreferences;

	public AsyncAssetsExtractorTask(Context context, String defaultFileDirectory, int version) {
		mContext = context;
		mDefaultFileDirectory = defaultFileDirectory;
		// The preference key is derived from the folder, e.g. "sounds" gives "lib_social_sounds",
		// so each folder keeps its own extracted version.
		mVersionKey = "lib_social_"+defaultFileDirectory;
		mVersion = version;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(String... params)
	{
		Boolean returnValue = true;
		
		if (mDefaultFileDirectory == null || mDefaultFileDirectory.length() == 0) {
			returnValue = false;
		} else {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			// A missing key reads as -1, which differs from any non-negative version and so forces
			// extraction.
			int version = sharedPreferences.getInt(mVersionKey, -1);
			
			if (version == mVersion) {
				returnValue = true;
			} else {
				// SD CARD Check
				String extStorageState = Environment.getExternalStorageState();
		        if (!extStorageState.equals(Environment.MEDIA_MOUNTED)) {
		        	returnValue = false;
		        } else {
		        	String[] initialSoundFileList = Utils.getAssetsFiles(mContext, mDefaultFileDirectory);
		        	
					if (initialSoundFileList == null || initialSoundFileList.length < 1) {
						returnValue = false;
					} else {
						String fileDirPath = FileUtil.getExternalStoragePackageDataDir(mContext, true) + File.separator;
						AssetManager assetManager = mContext.getResources().getAssets();
						
						for (int i = 0; i < initialSoundFileList.length; i++)
						{
							// ZIP FILE CHECK
							StringBuilder filePath = new StringBuilder();
							filePath.append(fileDirPath);
							filePath.append(initialSoundFileList[i]);
							
							StringBuilder filePathFromAssets = new StringBuilder();
							filePathFromAssets.append(mDefaultFileDirectory);
							filePathFromAssets.append(File.separator);
							filePathFromAssets.append(initialSoundFileList[i]);
							
							// Stays true unless an existing copy is found whose hash equals the
							// asset's ignoring case; a null hash on either side also counts as a
							// mismatch.
							boolean sha1Failed = true;
							
							File targetFile = new File(filePath.toString());
							if (targetFile.exists()) {
								String sdCardFileHash = Utils.getSha1Hash(filePath.toString());
								String assetsFileHash = Utils.getSha1HashFromAssets(assetManager, filePathFromAssets.toString());
								
								if (sdCardFileHash != null && assetsFileHash != null) {
									if(sdCardFileHash.equalsIgnoreCase(assetsFileHash)) {
										sha1Failed = false;
									}
								}
							}
							
							// A file whose copy already matches is not unzipped again. After a
							// copy the hashes are compared once more, and unzip runs only on a
							// match. Any failure marks the result false, but the loop still goes
							// on to the remaining files.
							if (sha1Failed) {
								// COPY ZIP FILE 
								if (!Utils.copyAssetsFile(mContext, assetManager, mDefaultFileDirectory, initialSoundFileList[i], fileDirPath)) {
									returnValue = false;
								} else {
									String sdCardFileHash = Utils.getSha1Hash(filePath.toString());
									String assetsFileHash = Utils.getSha1HashFromAssets(assetManager, filePathFromAssets.toString());
									
									if (sdCardFileHash != null && assetsFileHash != null) {
										if(sdCardFileHash.equalsIgnoreCase(assetsFileHash)) {
											if (!Utils.unZip(initialSoundFileList[i], fileDirPath)) {
												returnValue = false;
											}
										} else {
											returnValue = false;
										}
									} else {
										returnValue = false;
									}
								}
							}
						}
					}
				}
			}
		}
		
		return returnValue;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if (result) {
			sharedPreferences.edit().putInt(mVersionKey, mVersion).commit();
		}
	}
}
