/*
 * Holds the SDK version string, which is not final.
 */
package com.galtevel.cwebview.version;

public class SDK {
	public static String VERSION = "A.1.1.2";
}
