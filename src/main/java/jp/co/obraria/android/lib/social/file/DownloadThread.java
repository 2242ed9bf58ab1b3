/*
 * Worker thread that downloads one URL to one file path through DownloadHelper, set up for
 * external storage and the launcher's user agent. Every exception is saved through Consts and
 * logged under the thread name. The thread therefore always ends normally, and the caller must
 * judge success from the file it left behind.
 */
package jp.co.obraria.android.lib.social.file;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.app.android.lib.applauncher.AppLauncherConsts;
import jp.co.obraria.app.android.lib.commons.file.DownloadHelper;
import jp.co.obraria.app.android.lib.commons.log.DLog;

import org.apache.http.HttpException;

public class DownloadThread extends Thread {

    private Context context;
    private String zipUrl;
    private String filePath;
    private DownloadHelper mHelper;

    public DownloadThread(Context context, String zipUrl, String filePath) {
        this.context = context;
        this.zipUrl = zipUrl;
        this.filePath = filePath;
    }

    /**
     * Has no effect until run has created the helper; after that it forwards the request to
     * DownloadHelper.cancel.
     */
    public void cancel() {
        if (mHelper != null) {
            mHelper.cancel();
        }
    }

    @Override
    public void run() {
        // The helper is created here, on the worker thread, so each run uses a fresh instance.
        mHelper = new DownloadHelper(context);
        mHelper.setSaveDir(DownloadHelper.SaveDir.SAVE_DIR_EXTERNAL);

        try {
            mHelper.setUrl(zipUrl);
            mHelper.setFilePath(filePath);
            mHelper.setUserAgent(AppLauncherConsts.getUserAgent());
            mHelper.download();

        } catch (MalformedURLException e) {
            Consts.saveException(e);
            DLog.e(getName(), "MalformedURLException: " + e.toString());
        } catch (HttpException e) {
            Consts.saveException(e);
            DLog.e(getName(), "HttpException: " + e.toString());
        } catch (IOException e) {
            Consts.saveException(e);
            DLog.e(getName(), "IOException: " + e.toString());
        } catch (Exception e) {
            Consts.saveException(e);
            DLog.e(getName(), "Exception: " + e.toString());
        }
    }

}
