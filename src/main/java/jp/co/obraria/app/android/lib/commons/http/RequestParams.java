package jp.co.obraria.app.android.lib.commons.http;

/** The library's request parameters: loopj android-async-http's parameters. */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
