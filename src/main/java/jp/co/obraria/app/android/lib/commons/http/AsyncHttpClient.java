package jp.co.obraria.app.android.lib.commons.http;

/** The library's HTTP client: loopj android-async-http's client. */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
