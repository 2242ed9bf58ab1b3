package jp.co.obraria.appli.android.twoqs;

/** アプリ用ビルド設定参照用クラス */
public final class BuildConfig {
    /**
     * アプリがデバッグモードでビルドされているかを示します。
     */
    public static final boolean DEBUG = false;
}
