package com.peldano;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.innosoftfusiongo.universityofvirginia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "universityofvirginia";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "5.14.0";
}
