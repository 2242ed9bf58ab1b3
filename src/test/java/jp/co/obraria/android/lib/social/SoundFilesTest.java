/*
 * Checks how the app handles sound files. It covers the default sound pack that the splash
 * unpacks, the zip extraction helper, and the two JavaScript bridges that the main WebView exposes
 * under the name "android". dataDir runs before each test and fixes ctx and dir, and the helpers
 * write and zip place their files in that folder. Many bridge calls answer by loading a URL into
 * the WebView, so the tests read their outcome through last, for example an initError call with a
 * code. State moves between calls through the default preferences key lib_social_defaultFile and
 * the "sound_setting" preferences file.
 */
package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.obraria.android.lib.social.file.Utils;
import jp.co.obraria.android.lib.social.sound.JSBridge;
import jp.co.obraria.android.lib.social.sound.JSBridgeCrypt;
import jp.co.obraria.app.android.lib.commons.file.FileUtil;
import jp.co.obraria.appli.android.twoqs.TwoqsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Default sound files, the sound bridge and the crypt sound bridge. */
public class SoundFilesTest extends AppTestBase {
    /**
     * Both fields are set again before every test by dataDir, so no test sees another test's
     * context or folder object.
     */
    private Context ctx;
    private File dir;

    /**
     * Runs before each test, so files written here are in the same folder where the bridges later
     * look for names such as have.zip or bgm.enc.
     */
    @Before
    public void dataDir() {
        ctx = RuntimeEnvironment.getApplication();
        dir = new File(FileUtil.getExternalStoragePackageDataDir(ctx, true));
    }

    /**
     * Builds a zip in memory in which each entry's content is its own name, so an extracted file
     * shows which entry it came from: d/b.txt extracts to b.txt, which contains "d/b.txt". With no
     * names it gives an archive with no entries.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try-with-resources closes the ZipOutputStream, which writes the archive's central
        // directory; reading the bytes before the close would give an incomplete zip.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
        return out.toByteArray();
    }

    /**
     * Files.write creates the file or truncates an existing one, so a second call with the same
     * name replaces the content. The File is returned so callers can hash it or register it as a
     * media source.
     */
    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Gives -1 while the key is absent, that is before any splash has stored a value.
     */
    private int storedVersion() {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("lib_social_defaultFile", -1);
    }

    private WebView main() {
        return startMain(new Intent()).findViewById(R.id.lib_social_webview);
    }

    private static String last(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * The first half unpacks into a fresh folder. The second half fakes a stale install and checks
     * that the pack is restored.
     */
    @Test
    public void splashUnpacksDefaultSoundsAndReplacesAChangedCopy() throws Exception {
        // The hash comes from the bundled asset itself, so an equal hash for the copy proves the
        // copy matches the asset byte for byte.
        String assetHash = Utils.getHash(ctx.getAssets().open("defaultFile/sound.zip"), "SHA-1");
        File copy = new File(dir, "sound.zip");
        File tone = new File(dir, "tone.wav");
        startSplash();
        // Waits until the splash has stored 20141211, the value both halves of the test wait for.
        // Only then is the copy and the extracted tone.wav (2044 bytes) checked.
        assertTrue(idleUntil(() -> storedVersion() == 20141211));
        assertEquals(assetHash, Utils.getSha1Hash(copy.getPath()));
        assertEquals(2044, tone.length());

        // Stores an older value, overwrites the copy with other bytes and deletes tone.wav. The
        // second splash must then restore both the asset copy and the extracted file.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("lib_social_defaultFile", 1).commit();
        write("sound.zip", "changed".getBytes());
        tone.delete();
        startSplash();
        assertTrue(idleUntil(() -> storedVersion() == 20141211));
        assertEquals(assetHash, Utils.getSha1Hash(copy.getPath()));
        assertEquals(2044, tone.length());
    }

    @Test
    public void unZipSkipsMacMetadataAndFlattensFolders() throws Exception {
        // One plain file, a macOS resource-fork entry under __MACOSX, a .DS_Store and one file
        // inside folder d.
        write("m.zip", zip("a.txt", "__MACOSX/._a.txt", ".DS_Store", "d/b.txt"));
        // The zip is passed by bare name while the target path ends with a separator. Extraction
        // succeeds, so unZip finds m.zip in the data folder without being given that folder.
        assertTrue(Utils.unZip("m.zip", dir.getPath() + File.separator));
        assertEquals("a.txt", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
        // The entry d/b.txt lands at the top of dir as b.txt, which shows that folders are
        // flattened.
        assertEquals("d/b.txt", new String(Files.readAllBytes(new File(dir, "b.txt").toPath())));
        assertFalse(new File(dir, "._a.txt").exists());
        assertFalse(new File(dir, ".DS_Store").exists());
        assertFalse(new File(dir, "__MACOSX").exists());
    }

    @Test
    public void soundBridgeChecksFilesAndDownloadsWithRetry() throws Exception {
        WebView web = main();
        JSBridge bridge = (JSBridge) shadowOf(web).getJavascriptInterface("android");
        byte[] pack = zip("snd/bgm1.ogg");
        String hash = Utils.getHash(new ByteArrayInputStream(pack), "SHA-1");
        write("have.zip", pack);
        // Return codes: 0 when the file is absent, -1 when it exists with a different SHA-1, and 1
        // when the SHA-1 matches.
        assertEquals(0, bridge.existsSoundFile("none.zip", hash));
        assertEquals(-1, bridge.existsSoundFile("have.zip", "0000"));
        assertEquals(1, bridge.existsSoundFile("have.zip", hash));
        // The file one level above dir has the right hash, yet "../x" gives 0, so a name that
        // climbs out of the data folder is not found.
        File outside = new File(dir.getParentFile(), "x");
        Files.write(outside.toPath(), pack);
        assertEquals(0, bridge.existsSoundFile("../x", hash));

        String url = base + "/snd/pack.zip";
        // The argument is a single-quoted JSON-like string in which url, redirect and error are
        // URL-encoded and message is plain. No reply is set for this path yet, and the first
        // download is expected to fail.
        bridge.downloadSoundFile("{'url':'" + URLEncoder.encode(url, "UTF-8") + "','hash':'" + hash
                + "','redirect':'" + URLEncoder.encode(base + "/contents/after", "UTF-8")
                + "','error':'" + URLEncoder.encode("通信 エラー", "UTF-8") + "','message':'Loading'}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View error = dialog.findViewById(R.id.errorDialog);
        assertEquals("Loading", ((TextView) dialog.findViewById(R.id.messageView1)).getText().toString());
        // On failure the dialog hides its download part and shows its error part. The error text
        // appears decoded, with the Japanese words and the space restored.
        assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, dialog.findViewById(R.id.downloadDialog).getVisibility());
        assertEquals("通信 エラー", ((TextView) dialog.findViewById(R.id.messageView2)).getText().toString());

        // The second reply is a valid zip whose SHA-1 differs from hash. It must be rejected: the
        // error shows again, the dialog stays open and pack.zip is not kept.
        answers.put("/snd/pack.zip", new Object[] {200, zip("other.ogg")});
        dialog.findViewById(R.id.buttonRetry).performClick();
        // requests.size() > 1 waits for the retry request itself, because the error view is
        // already visible from the first failure and would end the wait at once.
        assertTrue(idleUntil(() -> requests.size() > 1 && error.getVisibility() == View.VISIBLE));
        assertTrue(dialog.isShowing());
        assertFalse(new File(dir, "pack.zip").exists());

        answers.put("/snd/pack.zip", new Object[] {200, pack});
        dialog.findViewById(R.id.buttonRetry).performClick();
        // With the right bytes the dialog closes and the WebView goes to the redirect URL. There
        // were three GETs, one per try, and snd/bgm1.ogg was extracted flat as bgm1.ogg.
        assertTrue(idleUntil(() -> !dialog.isShowing()));
        assertEquals(base + "/contents/after", last(web));
        assertEquals(3, requests.stream().filter(r -> r[0].equals("GET /snd/pack.zip")).count());
        assertTrue(new File(dir, "bgm1.ogg").exists());
    }

    @Test
    public void soundBridgeSettingsPlaybackDecryptAndButtons() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Collects every MediaPlayer the code creates, in order, so the test can later check what
        // happened to the first one once the second track starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TwoqsActivity activity = startMain(new Intent());
        WebView web = activity.findViewById(R.id.lib_social_webview);
        JSBridge bridge = (JSBridge) shadowOf(web).getJavascriptInterface("android");
        String loaded = last(web);
        bridge.soundSetting("OFF");
        // The setting is stored as a boolean under "sound_setting_kay" in the "sound_setting"
        // preferences file. The key is spelled exactly as the code reads it.
        assertFalse(ctx.getSharedPreferences("sound_setting", 0).getBoolean("sound_setting_kay", true));
        bridge.playSoundFile("none.ogg", "loop");
        // With sound off, asking for a missing file loads nothing, so the last URL stays the same.
        assertEquals(loaded, last(web));
        bridge.soundSetting("ON");
        assertTrue(ctx.getSharedPreferences("sound_setting", 0).getBoolean("sound_setting_kay", false));
        bridge.playSoundFile("none.ogg", "loop");
        // With sound on, the same missing file is reported to the page as initError code 1.
        assertTrue(last(web), last(web).startsWith("javascript:initError({'code':'1'"));
        for (String name : new String[] {"bgm.ogg", "bgm2.ogg"}) {
            File ogg = write(name, new byte[] {1});
            // MediaInfo(1000, 0) gives the shadow player a 1000 ms duration and no preparation
            // delay. Idling the main looper then runs any work the bridge posted for playback.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ogg.getPath()), new MediaInfo(1000, 0));
            bridge.playSoundFile(name, "loop");
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Starting bgm2.ogg ends the first player (state END) while the second is playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        bridge.soundSetting("OFF");
        bridge.playSoundFile("bgm.ogg", "loop");
        // Sound is off again, but this time the file exists, and the bridge reports code 3 instead
        // of staying silent as it did for the missing file.
        assertTrue(last(web), last(web).startsWith("javascript:initError({'code':'3'"));

        write("bgm.enc", new byte[] {1, 2, 3});
        bridge.decryptEncryptedBGMSoundFiles(new String[] {"bgm.enc"});
        // CYDecrypt here always throws, so decryption reports code 2. The stub's log line ends
        // with the path the bridge passed, which ends in the given name.
        assertTrue(last(web), last(web).startsWith("javascript:initError({'code':'2'"));
        assertTrue(logs("CYDecrypt").get(0).endsWith("bgm.enc"));

        // The string "false" disables all five buttons lib_social_00 to lib_social_04.
        bridge.changeAllButtonsStatus("false");
        for (int id : new int[] {R.id.lib_social_00, R.id.lib_social_01, R.id.lib_social_02,
                R.id.lib_social_03, R.id.lib_social_04}) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
    }

    @Test
    public void cryptBridgeChecksFilesAndRefusesToDecode() throws Exception {
        // With crypt mode on, the main activity registers a JSBridgeCrypt under "android"; the
        // cast below depends on this.
        Consts.setPlaySoundCryptMode(true);
        WebView web = main();
        JSBridgeCrypt bridge = (JSBridgeCrypt) shadowOf(web).getJavascriptInterface("android");
        File file = write("bgm.enc", new byte[] {1, 2, 3});
        String hash = Utils.getSha1Hash(file.getPath());
        // Same codes as JSBridge: 1 when the hash matches, -1 when it differs, 0 when the file is
        // absent, and 0 for a path outside the folder.
        assertEquals(1, bridge.existsSoundFile("bgm.enc", hash));
        assertEquals(-1, bridge.existsSoundFile("bgm.enc", "0000"));
        assertEquals(0, bridge.existsSoundFile("none.enc", hash));
        Files.write(new File(dir.getParentFile(), "x").toPath(), new byte[] {1, 2, 3});
        assertEquals(0, bridge.existsSoundFile("../x", hash));

        // A present file fails to decode with code 2, because CYDecrypt always throws. A missing
        // file gives code 1.
        bridge.initSoundFiles(new String[] {"bgm.enc"});
        assertTrue(last(web), last(web).startsWith("javascript:initError({'code':'2'"));
        bridge.initSoundFiles(new String[] {"none.enc"});
        assertTrue(last(web), last(web).startsWith("javascript:initError({'code':'1'"));
    }
}
