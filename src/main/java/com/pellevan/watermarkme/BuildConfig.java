package com.pellevan.watermarkme;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pellevan.watermarkmepro";
  public static final String BUILD_TYPE = "release";
  // Field from product flavor: pro
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "1.31";
}
