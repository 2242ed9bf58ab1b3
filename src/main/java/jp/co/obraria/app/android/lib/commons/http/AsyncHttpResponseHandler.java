package jp.co.obraria.app.android.lib.commons.http;

/** The library's response handler: loopj android-async-http's handler. */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
