/*
 * Lets JavaScript in a WebView control sound. Background music runs through one MediaPlayer
 * wrapper, short effects run through a SoundPool, and encrypted music is decrypted into
 * MediaPlayers stored by filename; the class also checks and downloads files and toggles a few
 * buttons. Page scripts call the @JavascriptInterface methods, and results come back as
 * javascript: URLs such as initError or initSuccess, loaded on the UI thread. A music request
 * stores the wanted file, URI and loop flag in shared fields, then either prepares the wrapper or
 * posts a code to mFadeOutHandler to fade out and stop, switch or free it. Synchronized methods
 * and both handlers lock the bridge, so they never run at the same time. Effects need
 * initSESoundFiles and encrypted music needs decryptEncryptedBGMSoundFiles before their play
 * calls.
 */
package jp.co.obraria.android.lib.social.sound;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.MainActivity;
import jp.co.obraria.android.lib.social.R;
import jp.co.obraria.android.lib.social.file.DialogManager;
import jp.co.obraria.android.lib.social.file.Utils;
import jp.co.obraria.app.android.lib.commons.file.FileUtil;
import jp.co.obraria.app.android.lib.commons.log.DLog;
import jp.co.obraria.app.android.lib.commons.misc.PackageUtil;
import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;
import jp.co.obraria.app.android.lib.crypt.CYDecrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {

    static final String TAG = "JSBridge";
    /**
     * Volume change per fade step; ten steps cover the range between VOLUME_MIN and VOLUME_MAX.
     */
    static final float VOLUME_DEF = 0.1f;
		static final float VOLUME_MAX = 1f;
		static final float VOLUME_MIN = 0f;
    
    /**
     * Message codes for mFadeOutHandler that choose what happens after a fade-out: stop and keep
     * the player, switch to mPlaySoundFilename, release everything, or switch to a decrypted
     * player from soundMap.
     */
    static final int BGM_STOP_ONLY  = 0;
    static final int BGM_STOP_AND_NEXT_PLAY = 1;
    static final int BGM_STOP_AND_INIT = 2;
    static final int BGM_STOP_AND_NEXT_PLAY_ENCRYPT  = 3;

    public static final String SOUND_ON = "ON";
    public static final String SOUND_OFF = "OFF";

    /**
     * Static, so each new bridge overwrites it; it holds OS and device details that are appended
     * to tracker events when decryption fails.
     */
    public static String mDebugInfo;
    
		private WebView mWebview;

		/**
		 * Fade loop bounds; a volume step happens every MAX / FADE_SOUND_VOLUME_SET_TIMES
		 * iterations, e.g. every 1,000,000 iterations for fade-out and every 2,000,000 for
		 * fade-in.
		 */
		static final int FADE_OUT_TIME_MAX = 10000000; //10,000,000
		static final int FADE_TIME_MAX = 20000000; //20,000,000
		static final int FADE_SOUND_VOLUME_SET_TIMES = 10;

		private SoundPool mSoundPool;
		
		/**
		 * Effect name to SoundData (pool sound ID plus every stream ID played); null until
		 * initSESoundFiles runs.
		 */
		private Map<String, SoundData> mSoundSEList;
	
		/**
		 * Decrypted music players keyed by the filename passed to decryptEncryptedBGMSoundFiles;
		 * entries are released and rebuilt here when tracks stop or finish.
		 */
		private Map<String, MediaPlayer> soundMap = null;
	
		private Context mContext;
		
		/**
		 * The same object as mContext, cast so the button methods can find views; any other
		 * Context type fails in the constructor.
		 */
		private MainActivity mActivity;
		
		/**
		 * Set by pauseSoundFile; while true, playSoundFile and playEncryptSoundFile only record
		 * the request and report code 2.
		 */
		public boolean isPaused;

		private SharedPreferences sPrefs;

		/**
		 * Global sound switch, loaded from preferences (default on); when off, play requests
		 * release the music wrapper.
		 */
		private boolean isSoundPlay;

		/**
		 * Current music request, kept so resumeSoundFile and the fade-out handler can rebuild or
		 * switch the player later.
		 */
		private Uri mPlaySoundFileUri;

		private String mPlaySoundFilename;

		private boolean mPlaySoundIsLoop;

		public JSBridge(Context context, WebView webview) {
			mContext = context;
			// The context must be a MainActivity, or this cast throws ClassCastException.
			mActivity = (MainActivity)context;
			mWebview = webview;
			isPaused = false;
			mPlaySoundFileUri = null;
			mPlaySoundFilename = null;
			mPlaySoundIsLoop = false;
			sPrefs = mContext.getSharedPreferences("sound_setting", Context.MODE_PRIVATE);
			// Loads isSoundPlay before any script call can ask to play.
			getSoundSetting();
			mDebugInfo = "Debug-infos:";
			mDebugInfo +=" OS Version: "+System.getProperty("os.version")+"("+Build.VERSION.INCREMENTAL+")";
			mDebugInfo +=" OS API Level: "+Build.VERSION.SDK_INT;
			mDebugInfo +=" Device: "+Build.DEVICE;
			mDebugInfo +=" Model (and Product): "+Build.MODEL+" ("+ Build.PRODUCT+")";
		}
	
	// ////////////////////////////////////////////////////////////////////////////
	// Public methods
	// ////////////////////////////////////////////////////////////////////////////

		@JavascriptInterface
	public int existsSoundFile(String filename, String hash) {
		
		// Returns 1 if the file exists inside the data directory and its SHA-1 equals hash (case
		// ignored), -1 if it exists but the hash differs or is null, and 0 if filename is null or
		// the file is missing or outside the directory.
		int rslt = 1;
		
		if (filename != null) {
			
			String filePath = FileUtil.getExternalStoragePackageDataDir(mContext, true) + File.separator + filename;
			
			File targetFile =  new File(filePath);
			
			if (isInDataDir(filePath) && targetFile.exists()) {
				
				String existsHash = Utils.getSha1Hash(filePath);
				if (existsHash != null && hash != null && existsHash.equalsIgnoreCase(hash)) {
					rslt = 1;
				}else {
					rslt = -1;
				}
				
			}else {
				rslt = 0;
			}
			
		}else {
			rslt = 0;
		}
		
		return rslt;

	}
	
		/**
		 * Expects JSON with url, hash, redirect, error and message; url, redirect and error are
		 * URL-decoded, and a missing key throws JSONException, which is logged.
		 */
		@JavascriptInterface
	public void downloadSoundFile(String jsonData) {
		
		if (jsonData != null) {
			
			try {
				JSONObject jsonRslt = new JSONObject(jsonData);
				
				final String url = URLDecoder.decode(jsonRslt.getString("url"), "utf-8");
				final String hash = jsonRslt.getString("hash");
				final String redirect = URLDecoder.decode(jsonRslt.getString("redirect"),"utf-8");
				final String error = URLDecoder.decode(jsonRslt.getString("error"), "utf-8");
				final String message = jsonRslt.getString("message");
				
				// Nothing happens only when both url and redirect are the literal "0"; a value of
				// "0" for just one still opens the dialog.
				if (!url.equals("0") || !redirect.equals("0")) {
					
					// A url that fails this pattern only shows a toast; the dialog below still
					// starts.
					if(!url.matches("^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$")){
					     Toast.makeText(mContext, "ZIPURLが不正のようです。", Toast.LENGTH_LONG).show();
					}
					((Activity)mContext).runOnUiThread(new Runnable(){
						public void run() {
							DialogManager dm = new DialogManager(mContext, mWebview, message, url, redirect, error, hash);
							dm.startDownloadDialog();
						}
					});
				}		
					
			} catch (JSONException e) {
				Consts.saveException(e);
				DLog.e(TAG, e.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Consts.saveException(e);
			}		
		}
		
	}
	
		@JavascriptInterface
	public void soundSetting(String soundFlag) {
		DLog.v(TAG, "soundSetting()");
		
		// Null or empty input changes nothing; "ON" turns sound on and any other text turns it
		// off, and the value is saved at once with commit().
		if (soundFlag != null && !soundFlag.equals("")) {
			boolean ret = false;
			
			if (soundFlag.equals(SOUND_ON)) {
				ret = true;
			}
			isSoundPlay = ret;
			sPrefs.edit().putBoolean("sound_setting_kay", ret).commit();
		}
	}
	
	/**
	 * Pause SOUND FILE
	 */
	public synchronized void pauseSoundFile() {
		DLog.v(TAG, "pauseSoundFile()");
		// Marks the bridge paused even when no wrapper exists, so later play requests are held
		// until resumeSoundFile.
		if (mMediaPlayerInner != null) {
			mMediaPlayerInner.pause();
		}
		isPaused = true;
	}
	
	/**
	 * Stop SOUND FILE
	 * @param filename
	 */
		@JavascriptInterface
	public synchronized void stopSoundFile(String filename) {
		DLog.v(TAG, "stopSoundFile()");
		// filename is only checked for null; the current track is always the one faded out. With
		// sound on, the wrapper is kept for reuse; with sound off, it is released and the request
		// fields are cleared.
		if (mMediaPlayerInner != null && filename != null) {
			if (isSoundPlay) {
				stopSoundFadeOut(BGM_STOP_ONLY);
			}else {
				stopSoundFadeOut(BGM_STOP_AND_INIT);
			}
			if (isPaused) {
				isPaused = false;
			}
		}
	}
	
	/**
	 * Resume SOUND FILE
	 */
	public synchronized void resumeSoundFile() {
		DLog.v(TAG, "resumeSoundFile");
		// Does nothing unless pauseSoundFile ran first. With sound off, the wrapper is dropped; a
		// paused wrapper for the same file restarts in place and a paused one for another file is
		// rebuilt; with no wrapper, one is built from the stored request.
		if (isPaused) {
			
			DLog.v(TAG, "resumeSoundFile isPaused = " + isPaused);
			
			isPaused = false;
			
			if (!isSoundPlay) {
				if (mMediaPlayerInner != null) {
					mMediaPlayerInner.release();
					mMediaPlayerInner = null;
					mPlaySoundFilename = null;
					mPlaySoundFileUri = null;
					mPlaySoundIsLoop = false;
				}
				return;
			}
			else if (mMediaPlayerInner != null && mMediaPlayerInner.status == MediaPlayerInner.PAUSED) {
				if (mPlaySoundFileUri != null && mPlaySoundFilename != null) {
					if (mMediaPlayerInner.getFilename() != null && mMediaPlayerInner.getFilename().equals(mPlaySoundFilename) ) {
						mMediaPlayerInner.start();
						// Sends PLAYING to mMediaPlayerHandler so the volume fades in again after
						// the restart.
						mMediaPlayerHandler.sendEmptyMessage(mMediaPlayerInner.status);
					} else {
						mMediaPlayerInner = new MediaPlayerInner(mContext, mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop);
						mMediaPlayerInner.prepareAsync();
					}
				}
			}else if (mPlaySoundFilename != null){
				DLog.v(TAG, "mMediaPlayerInner = null");
				mMediaPlayerInner = new MediaPlayerInner(mContext, mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop);
				mMediaPlayerInner.prepareAsync();
				isPaused = false;
			}
		}
	}
	
	
	/**
	 * Play SOUND FILE
	 * @param filename
	 * @param status
	 */
		@JavascriptInterface
	public synchronized void playSoundFile(String filename, String status) {
		// A non-empty filename must resolve inside the data directory; null skips this check,
		// passes through, and ends as a FileIsNotFound error further down.
		DLog.v(TAG, "playSoundFile filename = " + filename + ", status = " + status);
		if (filename != null && filename.length() < 1) {
			return;
		}
		
		if (filename != null && !isInDataDir(getFilePath(filename))) {
			DLog.d(TAG, "javascript:initError({'code':'1'})");
			String url = "javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + filename + "'})";
			wrapLoadUrl(url);
			return;
		}
		
		// With sound off, any current wrapper is released and code 3 is reported; if no wrapper
		// exists, the call returns silently.
		if (!isSoundPlay) {
			if (mMediaPlayerInner != null) {
				mMediaPlayerInner.release();
				mMediaPlayerInner = null;
				mPlaySoundFilename = null;
				mPlaySoundFileUri = null;
				mPlaySoundIsLoop = false;
				DLog.d(TAG, "javascript:initError({'code':'3'})");
				String url = "javascript:initError({'code':'3','message':'Sound is set to OFF'})";
				wrapLoadUrl(url);
			}
			return;
		}
		
		mPlaySoundIsLoop = false;
		if (status != null && status.equals("loop")) {
			mPlaySoundIsLoop = true;
		}
		
		// The request is stored before the pause check, so a call made while paused is what
		// resumeSoundFile later plays.
		mPlaySoundFilename = filename;
		if (mPlaySoundFilename != null) {
			mPlaySoundFileUri = Uri.parse(getFilePath(mPlaySoundFilename));
		}
		
		if (!isPaused) {
			
			if (mPlaySoundFilename != null) {
				File targetFile =  new File(getFilePath(mPlaySoundFilename));
				if (targetFile.exists()) {
	
					DLog.d(TAG, "playSoundFile targetFile.exists() = ture");
					
					// A missing wrapper, or one whose release() cleared its filename, is replaced
					// by a fresh one for this file; that one then matches by name and is prepared
					// below.
					if (mMediaPlayerInner == null || mMediaPlayerInner.getFilename() == null ) {
						mMediaPlayerInner = new MediaPlayerInner(mContext, mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop);
					}
					
					// A different file is playing or loaded: fade it out and let the handler
					// rebuild the player for mPlaySoundFilename.
					if ( mPlaySoundFilename != null && 
								mMediaPlayerInner.getFilename() != null &&
								!mMediaPlayerInner.getFilename().equals(mPlaySoundFilename) ) {
						stopSoundFadeOut(BGM_STOP_AND_NEXT_PLAY);
					}
					else if (!mMediaPlayerInner.isPlaying() && mMediaPlayerInner.getFilename() != null &&
								mMediaPlayerInner.getFilename().equals(mPlaySoundFilename)) {
							// Same file but not playing: prepareAsync; once prepared, the player
							// starts at volume 0 and mMediaPlayerHandler fades it in. If it
							// throws, the player is stopped and preparation is tried again.
							try {
								mMediaPlayerInner.prepareAsync();
							} catch(IllegalStateException e) {
								Consts.saveException(e);
								mMediaPlayerInner.stop();
								mMediaPlayerInner.prepareAsync();
							}
					}
					else if (mMediaPlayerInner.isPlaying() && mMediaPlayerInner.getFilename() != null &&
								mMediaPlayerInner.getFilename().equals(mPlaySoundFilename)) {
						
					}
				}else {
					if (mMediaPlayerInner != null) {
						stopSoundFadeOut(BGM_STOP_ONLY);
					}
					DLog.d(TAG, "javascript:initError({'code':'1'})");
					String url = "javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + filename + "'})";
					wrapLoadUrl(url);
				}
			}else {
				if (mMediaPlayerInner != null) {
					stopSoundFadeOut(BGM_STOP_ONLY);
				}
				DLog.d(TAG, "javascript:initError({'code':'1'})");
				String url = "javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + filename + "'})";
				wrapLoadUrl(url);
			}
			
		}else {
			DLog.d(TAG, "javascript:initError({'code':'2'})");
			String url = "javascript:initError({'code':'2','message':'Now Pauseing'})";
			wrapLoadUrl(url);
		}
	}

	/**
	 * Raises the volume in ten steps of VOLUME_DEF, from 0.1 at l = 0 to 1.0 at l = 18,000,000,
	 * then breaks; the clamp keeps float rounding from going past VOLUME_MAX. Skipped while
	 * paused.
	 */
	private void playSoundFadeIn(final boolean isLoop) {
		
		if (!isPaused) {
			int counts = 0;
			float vol = VOLUME_MIN;
			for (int l = 0; l < FADE_TIME_MAX; l++) {
				if (l == (counts * (FADE_TIME_MAX / FADE_SOUND_VOLUME_SET_TIMES))) {
					counts ++;
					vol = vol + VOLUME_DEF;
					if (vol > VOLUME_MAX) {
						vol = VOLUME_MAX;
					}
					mMediaPlayerInner.setVolume(vol, vol);
					if (counts == FADE_SOUND_VOLUME_SET_TIMES) {
						break;
					}
				}
			} 
		}
	}
	
	/**
	 * Only queues the state; the fade and stop run later on mFadeOutHandler's thread, so callers
	 * return before the player changes.
	 */
	private void stopSoundFadeOut(int state) {
		Message msg = new Message();
		msg.what = state;
		mFadeOutHandler.sendMessage(msg);
	}


	/**
	 * Bound to the looper of the thread that built the bridge. While playing, it lowers the volume
	 * from 1.0 in 0.1 steps at every 1,000,000 iterations and stops after nine steps (about 0.1),
	 * then acts on msg.what.
	 */
	public Handler mFadeOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (JSBridge.this) {
			if (mMediaPlayerInner != null) {
				if (mMediaPlayerInner != null && mMediaPlayerInner.isPlaying()) {
					int counts = 1;
					float vol = VOLUME_MAX;
					for (int l = 0; l < FADE_OUT_TIME_MAX; l++) {
						if (l == (counts * (FADE_OUT_TIME_MAX / FADE_SOUND_VOLUME_SET_TIMES))) {
							counts ++;
							vol = vol - VOLUME_DEF;
							if (vol < VOLUME_MIN) {
								vol = VOLUME_MIN;
							}
							mMediaPlayerInner.setVolume(vol, vol);
							if (counts == FADE_SOUND_VOLUME_SET_TIMES) {
								break;
							}
						}
					}
				}
				if (msg.what == BGM_STOP_ONLY) {
					DLog.d(TAG, "mFadeOutHandler status = BGM_STOP_ONLY");
					mMediaPlayerInner.stop();
				}
				else if (msg.what == BGM_STOP_AND_NEXT_PLAY) {
					DLog.d(TAG, "mFadeOutHandler status = BGM_STOP_AND_NEXT_PLAY");
					mMediaPlayerInner.stop();
					// Reuses the wrapper: createMediaPlayer swaps in a new player for the stored
					// request, and initialize sets its data source so prepareAsync can accept it.
					mMediaPlayerInner.createMediaPlayer(mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop);
					mMediaPlayerInner.initialize();
					mMediaPlayerInner.prepareAsync();
				}
				else if (msg.what == BGM_STOP_AND_NEXT_PLAY_ENCRYPT) {
					DLog.d(TAG, "mFadeOutHandler status = BGM_STOP_AND_NEXT_PLAY_ENCRYPT");
					mMediaPlayerInner.stop();				
					// Needs soundMap to hold a decrypted player for mPlaySoundFilename; it is
					// started directly, without prepareAsync.
					mMediaPlayerInner.initializeForEncrypt(mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop, soundMap.get(mPlaySoundFilename));
					mMediaPlayerInner.start();
				}
				else {
					DLog.d(TAG, "mFadeOutHandler status = BGM_STOP_AND_INIT");
					mMediaPlayerInner.stop();				
					mMediaPlayerInner.release();
					mMediaPlayerInner = null;
					mPlaySoundFilename = null;
					mPlaySoundFileUri = null;
					mPlaySoundIsLoop = false;
				}
			}
			}
		}
	};
	
	/**
	 * Receives wrapper statuses: PLAYING starts the fade-in, and ERROR releases the wrapper and
	 * drops it, so the next play builds a new one.
	 */
	public Handler mMediaPlayerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (JSBridge.this) {
			if (mMediaPlayerInner != null) {	
				if (mMediaPlayerInner.status == MediaPlayerInner.PLAYING) {
					playSoundFadeIn(mMediaPlayerInner.isLoop());
						
				}
				else if (mMediaPlayerInner.status == MediaPlayerInner.ERROR) {
					mMediaPlayerInner.release();
					mMediaPlayerInner = null;
				}
			}
			}
		}
	};
	
	/**
	 * The single music wrapper shared by script calls, both handlers and player callbacks; always
	 * read and replaced while holding the bridge's lock.
	 */
	private MediaPlayerInner mMediaPlayerInner;


	/**
	 * Joins the external package data directory and filename without checking containment; returns
	 * null when either is missing. Callers pass the result to isInDataDir.
	 */
	@JavascriptInterface
	public String getFilePath(String filename) {
		
		String filePath = null;
		
		if (filename != null && mContext != null) {
			filePath = FileUtil.getExternalStoragePackageDataDir(mContext, true) + File.separator + filename;
		}
		
		return filePath;
	}
	
	/**
	 * Compares canonical paths, so "../" parts and links are resolved first. The separator added
	 * to base makes "/d/data2/x" fail against "/d/data", and the directory itself fails too. An
	 * IOException counts as outside.
	 */
	private boolean isInDataDir(String filePath) {
		if (filePath == null || mContext == null) {
			return false;
		}
		try {
			String base = new File(FileUtil.getExternalStoragePackageDataDir(mContext, true)).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	

		/**
		 * The wrapper object is kept, but release() clears its filename, so the next playSoundFile
		 * builds a new one. If it held an encrypted track, every decrypted player in soundMap is
		 * freed as well.
		 */
		@JavascriptInterface
	public synchronized void releaseSoundFiles() {
		DLog.v(TAG, "releaseSoundFiles");
		if(mMediaPlayerInner != null) {
			mMediaPlayerInner.release();
		}
	}
	
		@JavascriptInterface
	public void releaseSESoundFiles() {
		
		// Afterwards playSESoundFile reports code 3 until initSESoundFiles runs again.
		if (mSoundSEList != null) {
			mSoundSEList.clear();
		}
		
		if(mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		
		System.gc();
	}
	
		/**
		 * Always discards the previous pool and map first. The new pool allows as many streams as
		 * there are names. Names that resolve outside the data directory are skipped without a
		 * check that the file exists. A duplicate name keeps only its last sound ID.
		 */
		@JavascriptInterface
	public void initSESoundFiles(String[] fileArray) {
		if (fileArray != null) {
			
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (String tmp : fileArray) {
				sb.append("'");
				sb.append(tmp);
				sb.append("', ");
			}
			sb.append("]");
			DLog.v(TAG, "initSESoundFiles fileArray=" + sb.toString());
			
		}else {
			DLog.v(TAG, "initSESoundFiles fileArray = null");
		}
				
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		
		if (mSoundSEList != null) {
			mSoundSEList.clear();
			mSoundSEList = null;
		}
		
		if (fileArray != null) {
			mSoundPool = new SoundPool(fileArray.length, AudioManager.STREAM_MUSIC, 0);
			mSoundSEList = new HashMap<String, SoundData>();
			
			boolean isInit = false;
			
			for (String filename : fileArray) {
				String sePath = getFilePath(filename);
				if (!isInDataDir(sePath)) {
					continue;
				}
				int soundID = mSoundPool.load(sePath, 1);
				SoundData soundData = new SoundData(soundID);
				mSoundSEList.put(filename, soundData);
				isInit = true;
			}
			
			// Success needs at least one accepted name; an empty array or one where every name was
			// rejected reports code 1.
			if (isInit) {
				// Success
				String url = "javascript:initSESuccess()";
				wrapLoadUrl(url);
			}
			else {
				// Error
				String url = "javascript:initSEError({'code':'1','message':'SESound','status':'filesNoFound'})";
				wrapLoadUrl(url);
			}
				
		}
		else {
			// Error
			String url = "javascript:initSEError({'code':'2','message':'SESound','status':'initfilepathNoFound'})";
			wrapLoadUrl(url);
		}
		
	}
	
		@JavascriptInterface
	public void playSESoundFile(String filename, String status) {
		DLog.v(TAG, "playSESoundFile filename = " + filename + ", status = " + status);
		
		// SoundPool treats -1 as loop forever and 0 as play once.
		int loop = 0;
		if (status != null && status.equals("loop")) {
			loop = -1;
		}
		
		// A name that was never loaded is ignored silently; code 3 is reported only when the pool
		// is missing or filename is null.
		if (mSoundSEList != null && filename != null && mSoundPool != null) {
			if (mSoundSEList.containsKey(filename)) {
				int streamID = mSoundPool.play(mSoundSEList.get(filename).getSoundID(), VOLUME_MAX, VOLUME_MAX, 1, loop, 1.0f);
				// Every stream ID is appended, so the list grows with each play until
				// stopSESoundFile removes entries.
				mSoundSEList.get(filename).setStreamID(streamID);
				
			}
		}
		else {
			// Error
			String url = "javascript:initSEError({'code':'3','message':'SESound','status':'SESoundNeedInit'})";
			wrapLoadUrl(url);
		}
		
	};
	
		@JavascriptInterface
	public void pauseSESoundFile(String filename) {
		
		// Pauses every stream ever recorded for this name, including ones that have already
		// finished.
		if (filename != null && mSoundPool != null && mSoundSEList != null && mSoundSEList.containsKey(filename)) {
			ArrayList<Integer> streamIDs = mSoundSEList.get(filename).getStreamIDs();
			
			if (streamIDs != null) {
				for (Integer id : streamIDs) {
					mSoundPool.pause(id.intValue());
				}
			}
		}
	};
	
	
	/**
	 * Pause ALL SE-FILE
	 */
	public void pauseAllSEFile() {
		// Pauses all active streams in the pool without needing their IDs; resumeAllSESoundFile
		// undoes this.
		if (mSoundPool != null) {
			mSoundPool.autoPause();
		}
	}
	
		@JavascriptInterface
	public void resumeSESoundFile(String filename) {
		
		// SoundData always creates its list, so streamIDs is never null here.
		if (filename != null && mSoundPool != null && mSoundSEList != null && mSoundSEList.containsKey(filename)) {
			ArrayList<Integer> streamIDs = mSoundSEList.get(filename).getStreamIDs();
			
			for (Integer id : streamIDs) {
				mSoundPool.resume(id.intValue());
			}
		}
	};
	
	/**
	 * Resume ALL-SE-FILE
	 */
		@JavascriptInterface
	public void resumeAllSESoundFile() {
		DLog.v(TAG, "resumeAllSESoundFile");
		if (mSoundPool != null) {
			mSoundPool.autoResume();
		}
	};
	
		@JavascriptInterface
	public void stopSESoundFile(String filename) {
		DLog.v(TAG, "stopSESoundFile filename = " + filename);
		
		if (filename != null) {
			if (mSoundSEList != null && mSoundPool != null) {
				
				// A known name stops only its oldest recorded stream and removes it; e.g. streams
				// [5, 6, 7] become [6, 7]. An unknown name stops every stream of every effect and
				// removes no IDs.
				if (mSoundSEList.containsKey(filename)) {
					ArrayList<Integer> streamIDs = mSoundSEList.get(filename).getStreamIDs();						
					if (streamIDs != null && streamIDs.size() > 0) {
						mSoundPool.stop(streamIDs.get(0).intValue());
						mSoundSEList.get(filename).getStreamIDs().remove(0);
					}
					
				}
				else {
					Set<Entry<String, SoundData>> fileSet = mSoundSEList.entrySet();
					
					for(Entry<String, SoundData> sound : fileSet) {				
						ArrayList<Integer> streamIDs = sound.getValue().getStreamIDs();
						
						if (streamIDs != null) {
							for (Integer id : streamIDs) {
								mSoundPool.stop(id.intValue());
							}	
						}
					}
				}
				
			}	
		}
		else {
			// A null name also stops every recorded stream and leaves the ID lists unchanged.
			if (mSoundSEList != null && mSoundPool != null) {
				Set<Entry<String, SoundData>> fileSet = mSoundSEList.entrySet();
				
				for(Entry<String, SoundData> sound : fileSet) {		
					if (sound != null) {
						ArrayList<Integer> streamIDs = sound.getValue().getStreamIDs();
						
						if (streamIDs != null) {
							for (Integer id : streamIDs) {
								mSoundPool.stop(id.intValue());
							}
						}
					}
				}
			}
		}
		
	};
	
		@JavascriptInterface
	public void setSESoundLoop(String filename, String status) {
		// The loop value follows the same rule as playSESoundFile and is applied to every stream
		// recorded for the name.
		int loop = 0;
		
		if (status != null && status.equals("loop")) {
			loop = -1;
		}
		
		if (mSoundSEList != null && mSoundPool != null && filename != null) {
			if (mSoundSEList.containsKey(filename)) {
				ArrayList<Integer> streamIDs = mSoundSEList.get(filename).getStreamIDs();						
				if (streamIDs != null) {
					for (Integer id : streamIDs) {
						mSoundPool.setLoop(id.intValue(), loop);
					}
				}
			}
		}	
	}
	
	/**
	 * WebView calls must run on the UI thread, while script callbacks arrive on a background
	 * thread, so the URL load is posted.
	 */
	private void wrapLoadUrl(final String string) {
		if (mContext != null) {
			
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					if (string != null && mWebview != null) {
						mWebview.loadUrl(string);
					}
				}
			});
		}
	}
	
	/**
	 * `Off` and `Init` the MediaPlayer
	 */
	public synchronized void mediaPlayerRelease() {
		// Same effect as releaseSoundFiles, but only for Java callers.
		if (mMediaPlayerInner != null) {
			mMediaPlayerInner.release();
		}
	};
	
	public boolean getSoundSetting() {
		// Defaults to true when no value has been saved yet.
		isSoundPlay = sPrefs.getBoolean("sound_setting_kay", true);
		
		return isSoundPlay;
	}
	
		@JavascriptInterface
	public void goMarket(String packageName, String param){
		PackageUtil.goMarket(mContext, packageName, param);
	}
	
	// ////////////////////////////////////////////////////////////////////////////
	// BGM 暗号化再生
	// ////////////////////////////////////////////////////////////////////////////
	/**
	 * MediaPlayerInner
	 * 
	 * status is defined by Initiallized(0), Prepare(1), Prepared(2), Playing(3), Pause(4), Stop(5), Released(6), Error(-100).
	 */
	private class MediaPlayerInner {
		/**
		 * The wrapper tracks the player's state itself in status; the listeners, the handlers and
		 * isPlaying() all write to it.
		 */
		public static final int INITIALIZED = 0;
		public static final int PREPARE = 1;
		public static final int PREPARED = 2;
		public static final int PLAYING = 3;
		public static final int PAUSED = 4;
		public static final int STOPPED = 5;
		public static final int RELEASED = 6;
		public static final int ERROR = -100;
		
		private MediaPlayer mediaPlayer;
		public int status;
		private Uri uri;
		private String fileName;
		private boolean isLoop;
		private boolean isEncrypt;
		
		public MediaPlayerInner(Context context, Uri uri, String filename, boolean isLoop) {
			createMediaPlayer(uri, filename, isLoop);
			initialize();
		}
		
		public MediaPlayerInner(Context context, Uri uri, String filename, boolean isLoop, MediaPlayer mediaplayer) {
			initializeForEncrypt(uri, filename, isLoop, mediaplayer);
		}
		
		/**
		 * A previous plain player is released here. An encrypted one is left alone because
		 * soundMap owns it. The prepared listener does not start the player if pause() ran during
		 * preparation; otherwise it starts at volume 0 and signals the handler to fade in.
		 */
		public void createMediaPlayer(Uri uri, String filename, boolean isLoop) {
			if (mediaPlayer != null && !isEncrypt) {
				mediaPlayer.release();
			}
			this.uri = uri;
			this.fileName = filename;
			this.isLoop = isLoop;
			isEncrypt = false;
			
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					DLog.v(TAG, "onPrepared()");
					if (status == PAUSED) {
						return;
					}
					status = PREPARED;
					mp.setVolume(VOLUME_MIN, VOLUME_MIN);
					mp.start();
					status = PLAYING;
					mMediaPlayerHandler.sendEmptyMessage(status);
				}
			});
			
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					status = ERROR;
					mMediaPlayerHandler.sendEmptyMessage(status);
					return false;
				}
				
			});
		}
		
		/**
		 * Sets looping and the data source; not used for encrypted playback.
		 */
		public void initialize() {
			
			// A released wrapper is left as it is. status is set to ERROR first, so any failure of
			// setDataSource leaves it there and prepareAsync will refuse.
			if (status == RELEASED) {
				return;
			}
			
			mediaPlayer.setLooping(isLoop);
			status = ERROR;
			try {
				mediaPlayer.setDataSource(mContext, uri);
				status = INITIALIZED;
			} catch (IllegalArgumentException e) {
				Consts.saveException(e);
				DLog.e(TAG, e.toString());
			} catch (SecurityException e) {
				Consts.saveException(e);
				DLog.e(TAG, e.toString());
			} catch (IllegalStateException e) {
				Consts.saveException(e);
				DLog.e(TAG, e.toString());
			} catch (IOException e) {
				Consts.saveException(e);
				DLog.e(TAG, e.toString());
			}
		}
		
		/**
		 * for BGM encryption function.
		 */
		public void initializeForEncrypt(Uri uri, String filename, boolean isLoop, MediaPlayer mediaPlayer) {
			// Binds a player taken from soundMap. A null player sets ERROR and returns before the
			// listener is set. When a non-looping track finishes, the player is freed and
			// decrypted again from the file and the wrapper is rebound, so it can be replayed.
			this.uri = uri;
			this.fileName = filename;
			this.isLoop = isLoop;
			this.mediaPlayer = mediaPlayer;
			isEncrypt = true;
			if (mediaPlayer == null) {
				status = ERROR;
				return;
			}
			this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					synchronized (JSBridge.this) {
					if (mMediaPlayerInner.isLoop == false) {
						mp.release();
						soundMap.remove(fileName);
						loadEncryptedBGMSoundFile(fileName);			
						mMediaPlayerInner.initializeForEncrypt(mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop, soundMap.get(fileName));
					}
					}
				}
			});
			
			if (status == RELEASED) {
				return;
			}
			
			this.mediaPlayer.setLooping(this.isLoop);
			// Marked PREPARED so start() accepts it directly; no prepareAsync step is used for
			// encrypted players.
			status = PREPARED;
		}
		
		/**
		 * prepareAsync() should be called on the Initialize-state or the Stop-state, system throws IllegalStateException.
		 * @return
		 */
		public boolean prepareAsync() {
			
			// Refuses while PAUSED and outside INITIALIZED or STOPPED, and returns false. It tries
			// a second time after an IllegalStateException, and a second failure goes to the
			// caller.
			boolean ret = false;
			
			if (status == PAUSED) {
				return ret;
			}
			
			if (status == INITIALIZED || status == STOPPED) {
				try {
					mediaPlayer.prepareAsync();
				} catch(IllegalStateException e) {
					Consts.saveException(e);
					DLog.e(TAG, e.toString());
					mediaPlayer.prepareAsync();
				}
				status = PREPARE;
				ret = true;
			}
			return ret;
		}
		
		public boolean start() {
			boolean ret = false;
			DLog.d(TAG, "#start() MediaPlayerInner status = " + status);
			// Starting from PAUSED lets resumeSoundFile continue the same player.
			if (status == PREPARED || status == PAUSED) {
				mediaPlayer.start();
				status = PLAYING;
				ret = true;
			}
			return ret;
		}
		
		public boolean pause() {
			boolean ret = false;
			DLog.d(TAG, "#pause() MediaPlayerInner status = " + status);
			// status becomes PAUSED even when nothing was playing, which blocks a start from
			// onPrepared and from prepareAsync; true only if the player was actually paused.
			if (status == PLAYING && mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				ret = true;
			}
			status = PAUSED;
			return ret;
		}
		
		public boolean stop() {
			boolean ret = false;
			DLog.d(TAG, "#stop() MediaPlayerInner status = " + status);
			// Only PLAYING or PAUSED are stopped. An encrypted player is released and decrypted
			// again, because a stopped MediaPlayer cannot start until it is prepared.
			if ((status == PLAYING || status == PAUSED) && mediaPlayer != null) {
				if (isEncrypt) {
					stopEncryptedBGMSound(fileName);
				}
				else {
					mediaPlayer.stop();
				}
				status = STOPPED;
				ret = true;
			}
			return ret;
		}
		
		/**
		 * Releases resources associated with this MediaPlayer object
		 */
		public void release() {
			DLog.d(TAG, "#release() MediaPlayerInner status = " + status);
			
			// RELEASED is set only if a player was held. For encrypted playback, every player in
			// soundMap is freed, not only this one. The filename is cleared so callers treat the
			// wrapper as empty.
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				status = RELEASED;
			}
			
			if (isEncrypt) {
				releaseEncryptedBGMSoundFiles();
			}
			
			fileName = null;
			uri = null;
		}
		
		public void setVolume(float leftVolume, float rightVolume) {
			// Ignored in other states, so fade steps sent before onPrepared or after stop have no
			// effect.
			if ((status == PLAYING || status == PREPARED) && mediaPlayer != null) {
				mediaPlayer.setVolume(leftVolume, rightVolume);
			}
		}
		
		public boolean isPlaying() {
			boolean ret = false;
			// Also sets status to PLAYING when the player is playing; status is never lowered
			// here.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				status = PLAYING;
				ret = true;
			}
			return ret;
		}
		
		public String getFilename() {
			return this.fileName;
		}
		
		public boolean isLoop() {
			return this.isLoop;
		}
	}

		@JavascriptInterface
	public synchronized void decryptEncryptedBGMSoundFiles(String[] fileArray) {
		// An earlier set is freed first, together with the music wrapper. The first file that is
		// missing, outside the data directory or fails to decrypt ends the loop with its error
		// code (1, 2 or 99). Files already loaded stay in the map. These errors use the key
		// fileName rather than filename.
		if (fileArray != null) {
			
			if (soundMap != null) {
				releaseSoundFiles();
				releaseEncryptedBGMSoundFiles();
			}
		
			soundMap = new HashMap<String, MediaPlayer>();
			StringBuilder filePath;
			File targetFile;
			CYDecrypt decrypter;
			MediaPlayer sound;
			
			for (int i = 0; i < fileArray.length; i++) {
				try {
					filePath = new StringBuilder();
					filePath.append(FileUtil.getExternalStoragePackageDataDir(mContext, true));
					filePath.append(File.separator);
					filePath.append(fileArray[i]);
					
					targetFile =  new File(filePath.toString());
					decrypter = new CYDecrypt();
					
					if (isInDataDir(filePath.toString()) && targetFile.exists()) {
						
						try {
							sound = decrypter.CYLoadMediaPlayFromEncrypted(filePath.toString());
							soundMap.put(fileArray[i], sound);
							
						} catch (Exception e) {
							// Failed to Init
							Consts.saveException(e);
							TrackerWrapper.sendEvent("音声処理","prepare_sound", e.getMessage()+mDebugInfo, 1L);
							
							String url = "javascript:initError({'code':'2','message':'DecodeIsFailed','fileName':'" + fileArray[i] + "'})";
							wrapLoadUrl(url);
							return;
						}
						
					} else {
						// File Is Not Found
						String url = "javascript:initError({'code':'1','message':'FileIsNotFound','fileName':'" + fileArray[i] + "'})";
						wrapLoadUrl(url);
						return;
					}
					
				} catch(Exception e) {
					Consts.saveException(e);
					// another error
					String url = "javascript:initError({'code':'99','message':'AnotherException','fileName':'" + fileArray[i] + "'})";
					wrapLoadUrl(url);
					return;
				}
			} // finish loop of `for`
			
			// Success for all of file
			String url = "javascript:initSuccess()";
			wrapLoadUrl(url);
		} else {
			String url = "javascript:initError({'code':'10','message':'PrameterIsEmpty'})";
			wrapLoadUrl(url);
		}
	}
	
		@JavascriptInterface
	public synchronized void startEncryptedBGMSound(String fileName, String status) {
		// Errors: code 10 for a null name, 11 if the entry exists but holds null, 12 if the name
		// was never decrypted.
		if (fileName == null) {
			String url = "javascript:initError({'code':'10','message':'PrameterIsEmpty'})";
			wrapLoadUrl(url);
		}
		else if (soundMap != null && soundMap.containsKey(fileName)) {
			
			if (soundMap.get(fileName) == null) {
				String url = "javascript:initError({'code':'11','message':'MediaPlayerIsNull'})";
				wrapLoadUrl(url);
			}
			else {
				playEncryptSoundFile(soundMap.get(fileName), fileName, status);
			}
		}
		else {
			String url = "javascript:initError({'code':'12','message':'InvalidPrameter'})";
			wrapLoadUrl(url);
		}
	}
	
	/**
	 * Follows playSoundFile's order, but wraps the decrypted player and starts it directly instead
	 * of preparing. The encrypted file must still exist on disk.
	 */
	private void playEncryptSoundFile(MediaPlayer mediaPlayer, String filename, String status) {
		DLog.v(TAG, "playSoundFile filename = " + filename + ", status = " + status);
		
		if (mediaPlayer == null || (filename != null && filename.length() < 1)) {
			return;
		}
		
		if (!isSoundPlay) {
			if (mMediaPlayerInner != null) {
				mMediaPlayerInner.release();
				mMediaPlayerInner = null;
				mPlaySoundFilename = null;
				mPlaySoundFileUri = null;
				mPlaySoundIsLoop = false;
				DLog.d(TAG, "javascript:initError({'code':'3'})");
				String url = "javascript:initError({'code':'3','message':'Sound is set to OFF'})";
				wrapLoadUrl(url);
			}
			return;
		}
		
		mPlaySoundIsLoop = false;
		if (status != null && status.equals("loop")) {
			mPlaySoundIsLoop = true;
		}
		
		mPlaySoundFilename = filename;
		if (mPlaySoundFilename != null) {
			mPlaySoundFileUri = Uri.parse(getFilePath(mPlaySoundFilename));
		}
		
		if (!isPaused) {
			
			if (mPlaySoundFilename != null) {
				File targetFile =  new File(getFilePath(mPlaySoundFilename));
				if (targetFile.exists()) {
	
					DLog.d(TAG, "playSoundFile targetFile.exists() = ture");
					
					if (mMediaPlayerInner == null || mMediaPlayerInner.getFilename() == null ) {
						mMediaPlayerInner = new MediaPlayerInner(mContext, mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop, mediaPlayer);
					}
					
					if ( mPlaySoundFilename != null && 
								mMediaPlayerInner.getFilename() != null &&
								!mMediaPlayerInner.getFilename().equals(mPlaySoundFilename) ) {
						// A different track is loaded: fade out, then the handler rebinds to
						// soundMap's player for mPlaySoundFilename and starts it.
						stopSoundFadeOut(BGM_STOP_AND_NEXT_PLAY_ENCRYPT);
					}
					else if (!mMediaPlayerInner.isPlaying() && mMediaPlayerInner.getFilename() != null &&
								mMediaPlayerInner.getFilename().equals(mPlaySoundFilename)) {
						
						// The map entry may have been replaced after a stop or completion, so the
						// wrapper is rebound to the current one before starting.
						mMediaPlayerInner.initializeForEncrypt(mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop, soundMap.get(mPlaySoundFilename));
						mMediaPlayerInner.start();
					}
					else if (mMediaPlayerInner.isPlaying() && mMediaPlayerInner.getFilename() != null &&
								mMediaPlayerInner.getFilename().equals(mPlaySoundFilename)) {
						
					}
				}else {
					if (mMediaPlayerInner != null) {
						stopSoundFadeOut(BGM_STOP_ONLY);
					}
					DLog.d(TAG, "javascript:initError({'code':'1'})");
					String url = "javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + filename + "'})";
					wrapLoadUrl(url);
				}
			}else {
				if (mMediaPlayerInner != null) {
					stopSoundFadeOut(BGM_STOP_ONLY);
				}
				DLog.d(TAG, "javascript:initError({'code':'1'})");
				String url = "javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + filename + "'})";
				wrapLoadUrl(url);
			}
			
		}else {
			DLog.d(TAG, "javascript:initError({'code':'2'})");
			String url = "javascript:initError({'code':'2','message':'Now Pauseing'})";
			wrapLoadUrl(url);
		}	
		
	}
	
	/**
	 * Stops and releases the decrypted player, then reloads it for the next playback.
	 */
	private void stopEncryptedBGMSound(String fileName) {
		// soundMap must be non-null. The wrapper is rebound to the new player of the file that was
		// stopped, under the current request's name and URI; the fade-out handler then rebinds it
		// again.
		if (fileName == null) {
			String url = "javascript:initError({'code':'10','message':'PrameterIsEmpty'})";
			wrapLoadUrl(url);
		}
		else if (soundMap.containsKey(fileName)) {
			soundMap.get(fileName).stop();
			soundMap.get(fileName).release();
			soundMap.remove(fileName);
			loadEncryptedBGMSoundFile(fileName);
			mMediaPlayerInner.initializeForEncrypt(mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop, soundMap.get(fileName));
		}
	}
	
	private void releaseEncryptedBGMSoundFiles() {
		// soundMap must already exist. Afterwards the map is empty, so encrypted tracks need
		// decryptEncryptedBGMSoundFiles again.
		for (MediaPlayer sound : soundMap.values()) {
			if (sound != null) {
				sound.release();
			}
		}
		soundMap.clear();
		System.gc();
	}
	
	/**
	 * re-set SoundMap
	 * @param fileName
	 */
	private void loadEncryptedBGMSoundFile(String fileName) {
		// If the file is missing or fails to decrypt, no entry is added, so soundMap.get returns
		// null and initializeForEncrypt marks the wrapper ERROR.
		if (fileName == null) {
			String url = "javascript:initError({'code':'10','message':'PrameterIsEmpty'})";
			wrapLoadUrl(url);
		}
		else {
			StringBuilder filePath;
			File targetFile;
			CYDecrypt decrypter;
			MediaPlayer sound;
				
			filePath = new StringBuilder();
			filePath.append(FileUtil.getExternalStoragePackageDataDir(mContext, true));
			filePath.append(File.separator);
			filePath.append(fileName);
			
			targetFile =  new File(filePath.toString());
			decrypter = new CYDecrypt();
			
			if (isInDataDir(filePath.toString()) && targetFile.exists()) {
				try {
					sound = decrypter.CYLoadMediaPlayFromEncrypted(filePath.toString());
					soundMap.put(fileName, sound);
				} catch (Exception e) {
					// Failed to Init
					Consts.saveException(e);
					DLog.e(TAG, "failed to re-initiate sound: "+fileName);
					wrapLoadUrl("javascript:initError({'code':'2','message':'DecodeIsFailed','fileName':'" + fileName + "'})");
				}
			}
		}
	}
	
	/**
	 * Set button status
	 */
		@JavascriptInterface
	public void changeAllButtonsStatus(final String isEnabledString) {
		
		// Only the exact text "false" disables the buttons; null or any other value enables all
		// five.
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				boolean isEnabled = true;
				if ("false".equals(isEnabledString)) {
					isEnabled = false;
				}
	
				mActivity.findViewById(R.id.lib_social_00).setEnabled(isEnabled);
				mActivity.findViewById(R.id.lib_social_01).setEnabled(isEnabled);
				mActivity.findViewById(R.id.lib_social_02).setEnabled(isEnabled);
				mActivity.findViewById(R.id.lib_social_03).setEnabled(isEnabled);
				mActivity.findViewById(R.id.lib_social_04).setEnabled(isEnabled);
			}
		});
	}
	
		/**
		 * Enables lib_social_00 and disables the other four, on the UI thread.
		 */
		@JavascriptInterface
	public void changeButtonsStatusInPrologue() {
		
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
	
				mActivity.findViewById(R.id.lib_social_00).setEnabled(true);
				mActivity.findViewById(R.id.lib_social_01).setEnabled(false);
				mActivity.findViewById(R.id.lib_social_02).setEnabled(false);
				mActivity.findViewById(R.id.lib_social_03).setEnabled(false);
				mActivity.findViewById(R.id.lib_social_04).setEnabled(false);
			}
		});
	}
	
		/**
		 * Enables lib_social_01 and disables the other four, on the UI thread.
		 */
		@JavascriptInterface
	public void changeButtonsStatusOnlyMypageIsEnabled() {
		
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
	
				mActivity.findViewById(R.id.lib_social_00).setEnabled(false);
				mActivity.findViewById(R.id.lib_social_01).setEnabled(true);
				mActivity.findViewById(R.id.lib_social_02).setEnabled(false);
				mActivity.findViewById(R.id.lib_social_03).setEnabled(false);
				mActivity.findViewById(R.id.lib_social_04).setEnabled(false);
			}
		});
	}
	
	/**
	 * Pairs one pool sound ID with the stream ID from every play call, including a 0 from a failed
	 * play; the list is never null.
	 */
	private class SoundData {
		
		private int soundId;
		
		private ArrayList<Integer> streamIds;
		
		public SoundData(int soundID) {
			soundId = soundID;
			streamIds = new ArrayList<Integer>();
		}
		
		public int getSoundID() {
			return soundId;
		}
		
		public ArrayList<Integer> getStreamIDs() {
			return streamIds;
		}
		
		public void setStreamID(int streamID) {
			streamIds.add(Integer.valueOf(streamID));
		}
	}

}
