/*
 * Exposes to page script the handling of encrypted sound files in the app's external package data
 * directory. It checks a file's presence and hash, opens a download dialog, decrypts files into
 * MediaPlayer instances kept in soundMap by file name, and plays and stops them. Results go back
 * to JS through wrapLoadUrl, which calls initSuccess or initError. initSoundFiles must run before
 * playSoundFile or stopSoundFile can find a name. The player methods and the completion callback
 * lock on this instance, so soundMap changes happen under that one lock.
 */
package jp.co.obraria.android.lib.social.sound;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.file.DialogManager;
import jp.co.obraria.android.lib.social.file.Utils;
import jp.co.obraria.app.android.lib.commons.file.FileUtil;
import jp.co.obraria.app.android.lib.commons.log.DLog;
import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;
import jp.co.obraria.app.android.lib.crypt.CYDecrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridgeCrypt {

	/** JSBridge のログにつけるタグ */
    static final String TAG = "JSBridge";

	/** 端末情報のデバッグ用文字列 */
	public static String mDebugInfo = null;
    
    /**
     * Activity for Context
     */
    private Context context = null;
    
    /**
     * WebView
     */
    private WebView webview = null;	
    
    /**
     * initSoundFiles()にて利用している。
     * ファイル名をKeyとして,ファイル別のMediaPlayerを保持する
     */
    private Map<String, MediaPlayer> soundMap = new HashMap<String, MediaPlayer>();

    /**
     * コンストラクタ
     * @param context Contextクラスを取得する
     * @param webview WebViewクラスを取得する
     */
    public JSBridgeCrypt(final Context context, final WebView webview) {
    	this.context	= context;
    	this.webview	= webview;
    	
    	// mDebugInfo is static, so each new instance overwrites it. It is appended to the GA event
    	// sent when decryption fails.
    	mDebugInfo = "Debug-infos:";
		mDebugInfo += " OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
		mDebugInfo += " OS API Level: " + Build.VERSION.SDK_INT;
		mDebugInfo += " Device: " + Build.DEVICE;
		mDebugInfo += " Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
    }

    /**
     * ファイル格納フォルダ上にファイルが存在するか確認し、sha1のhash値が正しいか確認する
     * @param filename	指定ファイル名
     * @param hash	確認先のhash値
     * @return 0: 存在しない / -1: 存在しているがhashが異なる / 1: hashも正しい
     */
    @JavascriptInterface
    public int existsSoundFile(final String filename, final String hash) {
    	// A missing file, or a name that resolves outside the directory, returns 0. An existing
    	// file returns -1 when either hash is null or they differ, and 1 when they match ignoring
    	// case.
    	int result;
    	String filePath = FileUtil.getExternalStoragePackageDataDir(context,true) + 
				File.separator + filename;
    	File targetFile = new File(filePath);
    	
    	if (isInSoundDir(targetFile) && targetFile.exists()) {
    		String fileHash	= Utils.getSha1Hash(filePath);
    		if (fileHash != null && hash != null
					&& fileHash.equalsIgnoreCase(hash)) {
    			result = 1;
    		} else {
    			result	= -1;
    		}
    	} else {
    		result = 0;
    	}
    	
        return result;
    }
    
    /**
     * JSBridgeにてダウンロード要求を受けたファイルのダウンロードダイアログを表示する
     * @param jsonData 受け取ったJSON形式の文字列
     */
    @JavascriptInterface
    public void downloadSoundFile(final String jsonData)  {
    	
    	try {
			// All five keys must be present, or a JSONException is thrown and no dialog opens.
			// url, redirect and error are URL-decoded as UTF-8; hash and message are used as they
			// are.
			JSONObject jsonRslt	= new JSONObject(jsonData);
			final String url			= URLDecoder.decode(jsonRslt.getString("url"), "utf-8"); 		// ホスト+ファイル名のセット
			final String hash	= jsonRslt.getString("hash"); 							// ファイルのhash値
			final String redirect = URLDecoder.decode(jsonRslt.getString("redirect"), "utf-8");	// リダイレクトURL
			final String error = URLDecoder.decode(jsonRslt.getString("error"), "utf-8"); 		// エラーメッセージ
			final String message = jsonRslt.getString("message");					// 取得メッセージ
			
			// Nothing happens only when both url and redirect are "0"; any other pair opens the
			// dialog.
			if (!(url.equals("0")
 					  && redirect.equals("0"))) {
				
				// A URL that fails the pattern only triggers a warning toast, and the dialog still
				// opens with that URL.
				if (!(url.matches("^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$"))) {
					Toast.makeText(context, "ZIPURLが不正のようです。", Toast.LENGTH_LONG).show();
				}
				
				//ダイアログを表示する
				
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						DialogManager dialog = new DialogManager(context, webview,
								message, url, redirect, error, hash);
						dialog.startDownloadDialog();
					}
				});
			}
		} catch (JSONException e) {
			// Failures are recorded through Consts.saveException, and nothing is reported back to
			// JS.
			Consts.saveException(e);
			DLog.e(TAG, e.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Consts.saveException(e);
		}
    }
    
    /**
     * オブジェクトを初期化してから、ファイルの暗号化を解いた状態で音データの再生をスタンバイする
     * @param fileArray	音データ操作したいファイル名群
     */
    @JavascriptInterface
    public synchronized void initSoundFiles(String[] fileArray) {
		String script;
    	
		// Releases the previous players before building a new map, so calling init again does not
		// keep old players alive.
		if (soundMap != null) {
			releaseSoundFiles();
		}
		soundMap = new HashMap<String, MediaPlayer>();
		
		// Loading stops at the first failing file and sends initError with code 1 (not found or
		// outside the directory), 2 (decryption failed) or 99 (any other error). Players loaded
		// earlier stay in soundMap. For example, with ["a","b","c"] and b missing, a is loaded, b
		// gets code 1, c is never tried and initSuccess is not sent. A null array throws before
		// any callback.
		for (int i = 0; i < fileArray.length; i++) {
			try {
				StringBuilder filePath = new StringBuilder();
				filePath.append(FileUtil.getExternalStoragePackageDataDir(context, true));
				filePath.append(File.separator);
				filePath.append(fileArray[i]);
				
				final File targetFile = new File(filePath.toString());
				MediaPlayer sound;
				final CYDecrypt decrypt = new CYDecrypt();
				
				if (isInSoundDir(targetFile) && targetFile.exists()) {
					try {
						/* 暗号化ファイル → inputstream → MediaPlayer */
						sound = decrypt.CYLoadMediaPlayFromEncrypted(filePath.toString());
						soundMap.put(fileArray[i], sound);
					} catch (Exception e) {
						Consts.saveException(e);
						TrackerWrapper.sendEvent("音声処理", "prepare_sound", e.getMessage() + mDebugInfo, 1L);
						script = "javascript:initError({'code':'2','message':'DecodeIsFailed','fileName':'" + fileArray[i] + "'})";
						wrapLoadUrl(script);
						return;					
					}
				} else {
					script = "javascript:initError({'code':'1','message':'FileIsNotFound','fileName':'" + fileArray[i] + "'})";
					wrapLoadUrl(script);
					return;
				}
			} catch (Exception e) {
				Consts.saveException(e);
				script = "javascript:initError({'code':'99','message':'AnotherException','fileName':'" + fileArray[i] + "'})";
				wrapLoadUrl(script);
				return;
			}
		}
		
		// initSuccess is reached only when every name produced a player.
		script = "javascript:initSuccess()";
		wrapLoadUrl(script);
    }
    
    /**
     * soundMapに追加する形式で、ファイル名に沿ったMediaPlayerインスタンスを追加する
     * @param fileName	指定ファイル名
     */    
    private void loadSoundFile(String fileName) {
		// Rebuilds one player after playback ends, after a stop, or when playSoundFile loads a new
		// name. On failure it sends the same initError codes without throwing, so the name stays
		// absent from soundMap. All of its callers hold the instance lock.
		StringBuilder filePath = new StringBuilder();
		filePath.append(FileUtil.getExternalStoragePackageDataDir(context, true));
		filePath.append(File.separator);
		filePath.append(fileName);
		
		final File targetFile = new File(filePath.toString());
		MediaPlayer sound;
		final CYDecrypt decrypt = new CYDecrypt();
		
		if (isInSoundDir(targetFile) && targetFile.exists()) {
			try {
				/* 暗号化ファイル → inputstream → MediaPlayer */
				sound = decrypt.CYLoadMediaPlayFromEncrypted(filePath.toString());
				soundMap.put(fileName, sound);
			} catch (Exception e) {
				Consts.saveException(e);
				DLog.e(TAG, "failed to re-initiate sound: " + fileName);
				wrapLoadUrl("javascript:initError({'code':'2','message':'DecodeIsFailed','fileName':'" + fileName + "'})");
			}
		} else {
			wrapLoadUrl("javascript:initError({'code':'1','message':'FileIsNotFound','fileName':'" + fileName + "'})");
		}
    }
    
    /**
     * 音を鳴らす
     * @param fileName	指定ファイル名
     */    
    @JavascriptInterface
    public synchronized void playSoundFile(String fileName) {

    	// Once playback finishes, the completion listener releases the player and loads a fresh
    	// one, so the same name can be played again from the start.
    	if (soundMap.containsKey(fileName)) {
    		soundMap.get(fileName).start();

    		// 再生が終了した際に呼び出されるリスナーをMapごとに追加
    		soundMap.get(fileName).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    			@Override
    			public void onCompletion(MediaPlayer mp) {
    				// The completion callback arrives outside the synchronized JS calls, so it
    				// takes the same lock before changing soundMap.
    				synchronized (JSBridgeCrypt.this) {
    				mp.release();
    				soundMap.remove(fileName);
    				loadSoundFile(fileName);
    				}
    			}
    		});
    	} else {
    		// 指定ファイルを読み込めたら、先頭のMediaPlayerを解放して再生する
    		Iterator<Map.Entry<String, MediaPlayer>> iterator = soundMap.entrySet().iterator();
    		if (iterator.hasNext()) {
    			// The entry is taken before loadSoundFile adds to the map, and only its key is
    			// used after that.
    			Map.Entry<String, MediaPlayer> mapEntry = iterator.next();
				loadSoundFile(fileName);
				if (soundMap.containsKey(fileName)) {
		    		soundMap.get(mapEntry.getKey()).release();
					soundMap.remove(mapEntry.getKey());
					soundMap.get(fileName).start();
				}
    		}
    	}

    }
    
    /**
     * 音を停止する
     * @param fileName	指定ファイル名
     */    
    @JavascriptInterface
    public synchronized void stopSoundFile(String fileName) {
		// After stopping, the player is replaced with a fresh one so the name can be played again.
		// Unknown names are ignored.
		if (soundMap.containsKey(fileName)) {
			soundMap.get(fileName).stop();
			soundMap.get(fileName).release();
			soundMap.remove(fileName);
			loadSoundFile(fileName);
		}
    }
    
    /**
     * MediaPlayerを解放する
     */    
    @JavascriptInterface
    public synchronized void releaseSoundFiles() {
		// initSoundFiles also calls this method; the lock is reentrant, so that call does not
		// block.
		for (MediaPlayer sound : soundMap.values()) {
			if (sound != null) {
				sound.release();
			}
		}
		soundMap.clear();
		// System.gc is only a request to the runtime.
		System.gc();
    }
    
    /**
     * 指定ファイルがファイル格納フォルダ配下にあるか確認する
     * @param target	確認するファイル
     * @return 配下にあれば true
     */
    private boolean isInSoundDir(File target) {
    	// Canonical paths resolve ".." and symbolic links, so a name like "../x" that leads
    	// outside the directory returns false. The trailing separator stops a sibling such as
    	// "<base>extra" from counting as inside. An IOException is treated as outside.
    	try {
    		String base = new File(
    				FileUtil.getExternalStoragePackageDataDir(context, true)).getCanonicalPath();
    		String path = target.getCanonicalPath();
    		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    		return path.startsWith(prefix);
    	} catch (IOException e) {
    		return false;
    	}
    }

    /**
     * メインスレッド上での WebView#loadUrl を実行するヘルパーメソッド。
     * WebView#loadUrl は他のスレッドからの呼び出しにより JavaScript の callback が発動しなくなる問題の対策。
     * @param script 実行するスクリプト（loadUrl で指定可能な形式）
     */
    private void wrapLoadUrl(final String script) {
    	// Does nothing when context is null, and context must be an Activity for the cast. Called
    	// from the UI thread, the load runs at once; from any other thread it is posted to the UI
    	// thread.
    	if (context != null) {
	    	((Activity) context).runOnUiThread(new Runnable() {
	    		public void run() {
	    			if (script != null && webview != null) {
	    				webview.loadUrl(script);
	    			}
	    		}
	    	});
    	}
    }
}
