/*
 * Holds compile-time app settings: a version string and a version-notify flag.
 */
package tcm.jy.tcmandroidapp.config;

public class TcmConstants {
	public static final String thisAppVersion = "4";
	public static final boolean needVersionNotify = true;
}
