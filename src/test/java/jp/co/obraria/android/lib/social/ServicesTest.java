/*
 * Covers the video player activity, the posting of the app log and push reports to the local
 * server, and the crash recorder installed at start. Several pieces of state here are static: the
 * default uncaught-exception handler, the movie-skip flag and the GCMUtilities push flags. Each is
 * restored after every test. The video tests drive surface creation by hand through the fake
 * surface holder, and the network tests wait with idleUntil until the server has seen the expected
 * requests.
 */
package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.obraria.android.lib.gcm.GCMUtilities;
import jp.co.obraria.app.android.lib.commons.log.ApplicationLogManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The video player, the app log and push info, and the crash record. */
public class ServicesTest extends AppTestBase {
    /**
     * Saved when the test instance is built, before any start, so the crash test's replacement can
     * be undone.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        // The movie-skip flag and the analyse flags are static, so they are reset for the next
        // test.
        Consts.setMovieSkip(false);
        GCMUtilities.setAllAnalyseFlagOff();
    }

    /**
     * The activity reports why it finished in this result extra.
     */
    private static String result(Activity a) {
        return shadowOf(a).getResultIntent().getStringExtra(VideoPlayerActivity.KEY_RESULT);
    }

    @Test
    public void videoWithoutPathCancelsAndBackSkipsOnlyWhenAllowed() {
        // Without a videofilepath extra the activity finishes at once, cancelled.
        VideoPlayerActivity none = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        assertEquals("path is null", result(none));

        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("videofilepath", "movie/opening.mp4");
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Back is consumed but ignored while skipping is off.
        assertTrue(video.dispatchKeyEvent(back));
        assertFalse(video.isFinishing());
        Consts.setMovieSkip(true);
        video.dispatchKeyEvent(back);
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
        assertEquals("push backbutton", result(video));
    }

    /** The system creating the video's surface, as it does on start and again after a pause. */
    private static void surfaceCreated() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(VideoPlayerActivity.mSurfaceView).getFakeSurfaceHolder();
        // The callbacks are copied first, so one that changes the holder's list while it runs does
        // not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void videoSurfaceReleasesItsOldPlayerAndAMissingAssetCancels() {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every player the activity creates is collected, and each source reports a length of 1000
        // ms so preparing succeeds.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("videofilepath", "defaultFile/sound.zip");
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // A second surface creation makes a new player and releases the first, which leaves it in
        // END.
        surfaceCreated();
        surfaceCreated();
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(video.isFinishing());

        // The same intent pointed at an absent asset ends as unsupported once the surface exists.
        intent.putExtra("videofilepath", "movie/none.mp4");
        VideoPlayerActivity missing = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        surfaceCreated();
        assertTrue(missing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());
        assertEquals("video unsupported", result(missing));
    }

    @Test
    public void appLogIsPostedWithIdentityAndToasted() throws Exception {
        answers.put("/contents/applog", new Object[] {200, "OK"});
        ApplicationLogManager.addLog(app, "IAB", "purchase failed 7");
        // The stored logs come back as Base64 JSON, and that exact string is what gets posted.
        String logs = ApplicationLogManager.getAllLogsJsonStringBase64Encoded(app);
        assertTrue(new String(Base64.decode(logs, Base64.DEFAULT), StandardCharsets.UTF_8).contains("purchase failed 7"));
        Utilities.sendAppLog(app);
        // The toast appears after the server replies, so waiting for it also waits for the
        // request.
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        String[] request = requests.get(0);
        assertEquals("POST /contents/applog", request[0]);
        assertEquals("q=" + logs, URLDecoder.decode(request[1], StandardCharsets.UTF_8));
        // The server stores header names with only the first letter capitalised, hence
        // X-cy-identify.
        assertTrue(request[2], request[2].matches(".*X-cy-identify=\\[[\\w=-]{40,}].*"));
        assertEquals(app.getString(R.string.lib_social_sent_applog), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushInfoReportsStartAndBarOnlyForCustomPushes() throws Exception {
        GCMUtilities.NOTIFICATION_PARAM.putString("startCheckUrl", base + "/push/off");
        GCMUtilities.NOTIFICATION_PARAM.putString("closeCheckUrl", base + "/push/close");
        GCMUtilities.CUSTOM_PUSH_VIEWED = GCMUtilities.START_BUTTON_PUSHED = GCMUtilities.PUSH_BAR_PUSHED = true;
        // IS_CUSTOM_PUSH is still false here, and /push/off never appears among the requests.
        Utilities.sendPushInfo(app);
        GCMUtilities.NOTIFICATION_PARAM.putString("startCheckUrl", base + "/push/start");
        GCMUtilities.IS_CUSTOM_PUSH = true;
        // As a custom push it posts twice, to startCheckUrl with /1 and /2 appended; closeCheckUrl
        // is not used.
        Utilities.sendPushInfo(app);
        assertTrue(idleUntil(() -> requests.size() >= 2));
        assertEquals(List.of("POST /push/start/1", "POST /push/start/2"),
                requests.stream().map(r -> r[0]).sorted().toList());
        // All four flags are cleared after reporting.
        assertFalse(GCMUtilities.IS_CUSTOM_PUSH || GCMUtilities.CUSTOM_PUSH_VIEWED
                || GCMUtilities.START_BUTTON_PUSHED || GCMUtilities.PUSH_BAR_PUSHED);
    }

    @Test
    public void crashIsRecordedOnceThenPassedOn() throws Exception {
        List<Throwable> passed = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = (t, e) -> passed.add(e);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // The first start wraps the current default handler in a recorder; a second start leaves
        // that recorder in place and does not wrap it again.
        startSplash();
        Thread.UncaughtExceptionHandler recorder = Thread.getDefaultUncaughtExceptionHandler();
        assertNotSame(previous, recorder);
        startSplash();
        assertSame(recorder, Thread.getDefaultUncaughtExceptionHandler());

        RuntimeException crash = new IllegalStateException("boom at level 3");
        // Calling the recorder directly writes one trace file, then hands the same throwable to
        // the previous handler.
        recorder.uncaughtException(Thread.currentThread(), crash);
        File[] kept = new File(app.getFilesDir(), "stacktraces").listFiles();
        assertEquals(1, kept.length);
        String trace = Files.readString(kept[0].toPath());
        // The file starts with the exception's own text and holds its stack, which includes this
        // test method.
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom at level 3"));
        assertTrue(trace, trace.contains("crashIsRecordedOnceThenPassedOn"));
        assertArrayEquals(new Throwable[] {crash}, passed.toArray());
    }
}
