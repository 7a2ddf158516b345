/*
 * Compile-time constants describing this SDK build: debug flag, package name, build type, flavor
 * and version.
 */
package com.lormebex.sdk;

public final class SdkBuildInfo {
  /**
   * Java inlines these constant values into the classes that read them.
   */
  public static final boolean debugEnabled = false;
  public static final String packageName = "com.lormebex.sdk";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 41;
  public static final String versionName = "4.2.1.1";
}
