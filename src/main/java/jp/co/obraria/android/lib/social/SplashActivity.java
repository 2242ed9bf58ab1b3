/*
 * Shows a splash image, prepares the app launcher, crash reporting, analytics and menu sound
 * effects, and routes the user on to the main activity. A delayed runnable fades out the splash
 * after three seconds and only then enables the start button. The start, recovery and Facebook
 * buttons each play a sound effect if enabled, then open the main activity and finish this one;
 * recovery and Facebook add an extra. Start first checks the agreement dialog, which registers
 * this activity as its dismiss hook so that handleDismiss launches the main activity. The
 * SoundPool and the sound IDs are shared state built in onCreate and released in onDestroy.
 */
package jp.co.obraria.android.lib.social;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import jp.co.obraria.android.lib.gcm.AgreementDialog;
import jp.co.obraria.android.lib.gcm.DismissHooker;
import jp.co.obraria.android.lib.social.file.AsyncAssetsExtractorTask;
import jp.co.obraria.app.android.lib.applauncher.AppLauncher;
import jp.co.obraria.app.android.lib.applauncher.AppLauncherConsts;
import jp.co.obraria.app.android.lib.commons.file.FileUtil;
import jp.co.obraria.app.android.lib.commons.misc.PackageUtil;
import jp.co.obraria.app.android.lib.commons.misc.RunCheck;
import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;
import jp.co.obraria.app.android.lib.remotestacktrace.ExceptionHandler;

public class SplashActivity extends Activity implements DismissHooker {
	private ImageView mSplashScreen;
	private TextView mVersionTextView;
	private Animation mFadeOutAnimation;
	private AppLauncher mLauncher;
	private AgreementDialog agreementDialog;
	
    private SoundPool mSoundPool;
    /**
     * Sample IDs returned by SoundPool.load, in the same order as the file names passed to
     * initSESounds, so SOUNDS_NUMBER ordinals index into it.
     */
    private int[] mSoundsId;
    /**
     * Set once from the sound_setting preferences at the end of onCreate, defaulting to true; each
     * button handler checks it before playing an effect.
     */
    private boolean isPlaySound = false;
    private SharedPreferences sPrefs;
	/**
	 * Ordinal 0 is the menu sound and ordinal 1 the game-start sound, matching the array order
	 * built in onCreate.
	 */
	private enum SOUNDS_NUMBER {
		GLOBALMENU_SE,
		GAME_START_SE,
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		AppLauncher.setUserAgent(this);

		// The asset page is the text that showAgreement presents; shouldShow decides in
		// startButton whether it appears.
		agreementDialog = new AgreementDialog(this, 2012121801,
				"file:///android_asset/eula.html");
		setContentView(R.layout.lib_social_activity_splash);

		mSplashScreen = (ImageView)findViewById(R.id.lib_social_splashscreen);
		mVersionTextView = (TextView)findViewById(R.id.lib_social_version);
		mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		
		//App launcher
		AppLauncher.prepareSchemeData(this, AppLauncherConsts.LAUNCHER_TYPE.list, null);
		mLauncher = new AppLauncher(this, AppLauncherConsts.LAUNCHER_TYPE.list, null);
		
		//Remotestacktrace
		ExceptionHandler.register(this);
		
		//Volume keys control the music stream
		if(Consts.isPlaySound())
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
      	
		//Read assets file
		new AsyncAssetsExtractorTask(this, "defaultFile", 20141211).execute();
		
		// Google Analytics init
		TrackerWrapper.init(getApplicationContext());

		Intent intent = getIntent();
		Uri uri = intent.getData();
		TrackerWrapper.setCampaign(uri);

		Handler hd = new Handler();
		// Until this runs after 3000 ms the start button is not made clickable here, so a tap
		// during the splash does not reach startButton.
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSplashScreen.startAnimation(mFadeOutAnimation);
				mSplashScreen.setVisibility(View.GONE);
				((ImageButton)findViewById(R.id.lib_social_btn_start)).setClickable(true);
				if(mVersionTextView != null) {
					mVersionTextView.setText(Consts.getAppVersionInfo());
				}
			}
		}, 3000);
		
		//Hook when Start Activity
		Consts.mMessageSender.notifyHandlers(this, 1, null);
		
		//Load menu sound effects
		if (Consts.isPlayedMenuSound() && !Consts.getMenuSoundFileName().equals("")) {
			String[] soundFileNames = new String[] {
					Consts.getMenuSoundFileName(),
					Consts.getGameStartSoundFileName() };
			initSESounds(soundFileNames);
		}
		
		//Initialize first running
		if (RunCheck.isFirstRun(this)) {
			Consts.mMessageSender.notifyHandlers(this, 7, null);
		}

        sPrefs = getSharedPreferences("sound_setting", MODE_PRIVATE);
        isPlaySound=sPrefs.getBoolean("sound_setting_kay", true);
        // Only the boolean is kept; the setting is read here and nowhere else in this activity.
        sPrefs = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent lets later getIntent calls, such as the referer check in
		// onResume, see the new intent instead of the launching one.
		setIntent(intent);
		Consts.mMessageSender.notifyHandlers(this, 2, null);
		super.onNewIntent(intent);
	}

	private void launchMainActivity() {
		//Hook when Click Start button
		Consts.mMessageSender.notifyHandlers(this, 5, null);
		
		TrackerWrapper.sendEvent(Consts.GA_SPLASH_ACTIVITY_BUTTON_CATEGORY, Consts.GA_BUTTON_ACTION,
				Consts.GA_START_BUTTON_LABEL, 1L);

		Intent intent = new Intent(this, Utilities.getMainActivityClass(this));
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the main activity does
		// not return here.
		finish();
	}

	public void startButton(View view) {
		
        // SOUND
		if (Consts.isPlayedMenuSound() && 
				!Consts.getMenuSoundFileName().equals("") &&
				isPlaySound) {
			// With an empty game-start file name the menu sound (index 0) plays; otherwise the
			// game-start sound (index 1) plays.
			int soundIndex = Consts.getGameStartSoundFileName().equals("") ? 
					SOUNDS_NUMBER.GLOBALMENU_SE.ordinal() :
					SOUNDS_NUMBER.GAME_START_SE.ordinal();
			playSESoundFile(mSoundsId[soundIndex]);
		}

        // When the agreement is needed, its dismissal calls handleDismiss, which runs
        // launchMainActivity; otherwise the main activity opens at once.
        if (agreementDialog.shouldShow()) {
            agreementDialog.setDismissHooker(this);
            agreementDialog.showAgreement();
        } else {
        	launchMainActivity();
        }
	}

	public void recoveryButton(View view) {
		
        // SOUND
		if (Consts.isPlayedMenuSound() && 
				!Consts.getMenuSoundFileName().equals("") &&
				isPlaySound) {
			playSESoundFile(mSoundsId[SOUNDS_NUMBER.GLOBALMENU_SE.ordinal()]);
		}
		
		Intent intent = new Intent(this, Utilities.getMainActivityClass(this));
		// The extra tells the main activity that it was opened from the recovery button rather
		// than the start button.
		intent.putExtra("isRecoveryButton", true);
		startActivity(intent);
		finish();
	}
	
	public void facebookButton(View view) {
		
        // SOUND
		if (Consts.isPlayedMenuSound() && 
				!Consts.getMenuSoundFileName().equals("") &&
				isPlaySound) {
			playSESoundFile(mSoundsId[SOUNDS_NUMBER.GLOBALMENU_SE.ordinal()]);
		}
		
		Intent intent = new Intent(this, Utilities.getMainActivityClass(this));
		intent.putExtra("isFacebookButton", true);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart(){
		super.onStart();
		TrackerWrapper.autoActivityStart(this);
	}

	@Override
	protected void onStop(){
		super.onStop();
		TrackerWrapper.autoActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Releasing frees the pool's loaded sounds; nulling the field keeps it from being used
		// after release.
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog and launcher receive pause and resume calls from this activity's lifecycle.
		agreementDialog.onPause();
		mLauncher.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		//Hook when Resume Activity
		Consts.mMessageSender.notifyHandlers(this, 6, null);
		mLauncher.onResume();
		PackageUtil.trackIfFromCYReferer(this.getIntent());
	}

	public void openLauncher(View view) {
		
        // SOUND
		if (Consts.isPlayedMenuSound() && 
				!Consts.getMenuSoundFileName().equals("") &&
				isPlaySound) {
			playSESoundFile(mSoundsId[SOUNDS_NUMBER.GLOBALMENU_SE.ordinal()]);
		}
		
		mLauncher.showLauncher();
	}

	@Override
	public void handleDismiss() {
		launchMainActivity();
	}
	
	/**
	 * Any earlier pool is released before a new one is built, sized to one stream per file name.
	 */
	private void initSESounds(String[] fileArray) {
		if (fileArray == null) {
			return;
		}

		// clear
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		if (mSoundsId != null) {
			mSoundsId = null;
		}
		// initialize
		mSoundPool = new SoundPool(fileArray.length, AudioManager.STREAM_MUSIC, 0);
		mSoundsId = new int[fileArray.length];

        for (int i = 0; i < fileArray.length; i++) {
        	// Each sound is loaded from the package data directory on external storage, and its ID
        	// is stored at the same index as its file name.
        	mSoundsId[i] = mSoundPool.load(getFilePath(fileArray[i]), 1);
        }		
	}
	
	private void playSESoundFile(int soundId) {
		// Plays at full left and right volume, priority 1, with no loop and normal rate.
		mSoundPool.play(soundId, 1.0F, 1.0F, 1, 0, 1.0F);
	}
	/**
	 * Joins the package data directory with the file name; for example "se.ogg" becomes that
	 * directory, a separator, then "se.ogg". A null name returns null.
	 */
	public String getFilePath(String fileName) {
		if (fileName == null) {
			return null;
		}

		return FileUtil.getExternalStoragePackageDataDir(this, true) + File.separator
				+ fileName;
	}
}
