/*
 * Holds this package's custom C2D_MESSAGE permission name as a constant.
 */
package jp.co.obraria.appli.android.twoqs;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.obraria.appli.android.twoqs.permission.C2D_MESSAGE";
    }
}
