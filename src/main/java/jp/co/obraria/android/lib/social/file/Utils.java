/*
 * Static helpers for extracting zip archives, hashing files or app assets, and copying assets to
 * disk. unZip writes every entry flat into one directory, skipping macOS metadata, and deletes the
 * files it already wrote if an I/O error stops it. Both path-based and asset-based hashing open a
 * stream and pass it to getHash(InputStream, String), which returns lowercase hex. No method
 * throws: failures are passed to Consts.saveException and, except in unZip, logged, and the method
 * returns false or null.
 */
package jp.co.obraria.android.lib.social.file;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.app.android.lib.commons.log.DLog;

public class Utils {
	/**
	 * Log tag passed to every DLog call in this class.
	 */
	static final String TAG = "Utils";

	/**
	 * Extract a Zip file on the directory which was specified.
	 * <p>
	 * __MACOSX and .DS_Store file do not extract.
	 * </p>
	 * 
	 * @param zipFileName
	 *            Name of the Zip file (if in the folder, folder name starts
	 *            with a delimiter char and add path from the top of the zip).
	 *            You must include the extension.
	 * @param extractPath
	 *            Extract file path (directory only)
	 * @return result
	 */
	public static boolean unZip(String zipFileName, String extractPath) {
		// Each path is added only after that entry's data has been written, so a failure removes
		// the files extracted before it.
		List<String> deleteList = new ArrayList<String>();
		ZipInputStream zip = null;
		BufferedOutputStream fOut = null;
		try {
			// No separator is inserted between extractPath and zipFileName, so zipFileName must
			// start with one, while outputs below do get File.separator.
			zip = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(extractPath + zipFileName)));
			ZipEntry zipEntry;
			while ((zipEntry = zip.getNextEntry()) != null) {
				// String.matches tests the whole name, so any name containing __MACOSX is skipped,
				// including files inside that folder.
				if (zipEntry.getName().matches(".*__MACOSX.*")
						|| zipEntry.getName().matches(".*.DS_Store.*"))
					continue;
				// Directories are skipped rather than created, because every file is written
				// directly into extractPath.
				if (zipEntry.isDirectory()) {
					zip.closeEntry();
				} else {
					int size;
					byte[] buffer = new byte[8 * 1024];
					String filename;
					// entries inside a folder are written flat, using the part after the last slash
					if (zipEntry.getName().matches(".*/.*")) {
						// For example, "docs/img/a.png" becomes "a.png". Two entries with the same
						// base name write the same path, and the later one replaces the earlier.
						filename = zipEntry.getName().substring(zipEntry.getName().lastIndexOf('/') + 1);
					} else {
						filename = zipEntry.getName();
					}
					// output as a file
					fOut = new BufferedOutputStream(
							new FileOutputStream(extractPath + File.separator
									+ filename));
					while ((size = zip.read(buffer)) != -1)
						fOut.write(buffer, 0, size);
					deleteList.add(extractPath + File.separator + filename);
					fOut.flush();
					fOut.close();
					zip.closeEntry();
				}
			}
			zip.close();
			// Reached only after every entry has been read and written.
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Consts.saveException(e);
			// Removes every file recorded in deleteList so a failed extraction does not leave a
			// partial set.
			deleteFiles(deleteList);
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Consts.saveException(e);
			deleteFiles(deleteList);
			return false;
		} finally {
			try {
				if (fOut != null) {
					fOut.close();
				}
				if (zip != null) {
					zip.close();
				}
			} catch (IOException e) {
				Consts.saveException(e);
			}
		}
	}

	/**
	 * Delete a file from path
	 * 
	 * @param listToDelete
	 */
	private static void deleteFiles(List<String> listToDelete) {
		// The result of delete is ignored, so a path that is already gone is passed over.
		for (Iterator<String> itr = listToDelete.iterator(); itr.hasNext();) {
			String path = itr.next();
			File file = new File(path);
			file.delete();
		}
	}

	/**
	 * Calculate a checksum (Use SHA-1) of file path
	 * 
	 * @param file
	 *            File path of the target
	 * @return Checksum in the form of String
	 */
	public static String getSha1Hash(String file) {
		return getHash(file, "SHA-1");
	}
	
	public static String getSha1HashFromAssets(AssetManager assetManager,
			String file) {
		return getHashFromAssets(assetManager, file, "SHA-1");
	}
	
	public static String getHashFromAssets(AssetManager assetManager,
			String file, String algorithm) {
		// If the asset cannot be opened, null is returned before hashing. Otherwise the stream
		// overload closes the stream.
		InputStream is = null;
		try {
			is = assetManager.open(file);
		} catch (IOException e) {
			Consts.saveException(e);
			DLog.e(TAG, "IOException: " + e.toString());
			return null;
		}
		return getHash(is, algorithm);
	}

	/**
	 * Calculate a hash value of file path input
	 * 
	 * @param filePath
	 *            File where you wish to perform a hash value
	 * @param algorithm
	 *            "MD5", "SHA-1", "SHA-256"
	 * @return A value of hash in the form of String
	 */
	public static String getHash(String filePath, String algorithm) {
		// Returns null when the file cannot be opened. The stream overload closes the stream it is
		// given.
		InputStream is = null;
		try {
			is = new FileInputStream(filePath);
		} catch (IOException e) {
			Consts.saveException(e);
			DLog.e(TAG, "IOException: " + e.toString());
			return null;
		}
		return getHash(is, algorithm);
	}
	
	/**
	 * Calculate a hash value of input stream
	 * 
	 * @param inputStream
	 *            stream where you wish to perform a hash value
	 * @param algorithm
	 *            "MD5", "SHA-1", "SHA-256"
	 * @return A value of hash in the form of String
	 */
	public static String getHash(InputStream inputStream, String algorithm) {
		DigestInputStream stream = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			stream = new DigestInputStream(new BufferedInputStream(inputStream),
					digest);
			int read;
			byte[] buffer = new byte[8 * 1024];
			// The bytes read are discarded. DigestInputStream updates the digest on every read, so
			// after -1 the digest covers the whole stream.
			do {
				read = stream.read(buffer);
			} while (read != -1);
			StringBuilder hash = new StringBuilder();
			byte[] raw = digest.digest();
			for (int i = 0; i < raw.length; i++) {
				byte b = raw[i];
				// Converts the signed byte to 0 to 255. For example, byte -1 becomes 255, which is
				// "ff", and 0x0a becomes "a", which is padded to "0a". Every byte gives two hex
				// digits, so SHA-1 yields 40 characters.
				int value = b;
				if (value < 0) {
					value += 256;
				}
				String format = Integer.toHexString(value);
				if (value < 0x10) {
					format = "0" + format;
				}
				hash.append(format);
			}
			return hash.toString();
		} catch (NoSuchAlgorithmException e) {
			Consts.saveException(e);
			DLog.e(TAG, "NoSuchAlgorithmException: " + e.toString());
			return null;
		} catch (FileNotFoundException e) {
			Consts.saveException(e);
			DLog.e(TAG, "FileNotFoundException: " + e.toString());
			return null;
		} catch (IOException e) {
			Consts.saveException(e);
			DLog.e(TAG, "IOException: " + e.toString());
			return null;
		} catch (Exception e) {
			Consts.saveException(e);
			DLog.e(TAG, "Exception: " + e.toString());
			return null;
		} finally {
			// Closing the DigestInputStream also closes the wrapped caller stream, so the caller
			// must not reuse it.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Consts.saveException(e);
					DLog.e(TAG, "IOException: " + e.toString());
				}
			}
		}
	}

	static String[] getAssetsFiles(Context context, String path) {
		// Stays null if listing fails, so callers must check for null before iterating.
		String[] extractFiles = null;
		AssetManager assetManager = context.getResources().getAssets();
		try {
			extractFiles = assetManager.list(path);
		} catch (IOException e) {
			Consts.saveException(e);
			DLog.e(TAG, "IOException: " + e.toString());
		}
		return extractFiles;
	}

	static boolean copyAssetsFile(Context cxt, AssetManager assetManager,
			String assetsDir, String fileName, String extractDirPath) {
		boolean result = false;
		InputStream input = null;
		OutputStream output = null;
		try {
			// The asset path joins assetsDir and fileName with a separator, but the output path
			// does not, so extractDirPath must end with one.
			input = assetManager.open(assetsDir + File.separator + fileName);
			output = new FileOutputStream(extractDirPath + fileName);
			int readlen;
			byte[] readBuffer = new byte[2 * 1024];
			while ((readlen = input.read(readBuffer)) != -1) {
				output.write(readBuffer, 0, readlen);
			}
			// Set only after the whole asset has been copied. Any exception leaves it false.
			result = true;
		} catch (FileNotFoundException e) {
			Consts.saveException(e);
			DLog.e(TAG, "FileNotFoundException: " + e.toString());
		} catch (IOException e) {
			Consts.saveException(e);
			DLog.e(TAG, "IOException: " + e.toString());
		} finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (IOException e) {
				Consts.saveException(e);
				DLog.e(TAG, "IOException: " + e.toString());
			}
		}
		return result;
	}

}
