/*
 * Holds one static build version string, BUILD, for reading without instances.
 */
package jp.co.obraria.app.android.lib.version;

/**
 * バージョン情報を格納する静的クラス
 */
public class CryptVersion {

	public static final String BUILD = "1.0.0";
}
