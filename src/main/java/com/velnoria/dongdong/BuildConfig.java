package com.velnoria.dongdong;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.velnoria.animcreate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ddcreate_cn";
  public static final int VERSION_CODE = 1451;
  public static final String VERSION_NAME = "1.4.5";
}
