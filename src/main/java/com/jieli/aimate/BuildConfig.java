package com.jieli.aimate;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final boolean OPEN_DEBUG = false;
  public static final String APPLICATION_ID = "com.jieli.mix_aimate_ac692_publish";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "publish";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "V_2.3.0";

  public static final boolean ENABLE_PHONE_SPEECH = false;
  public static final boolean OPEN_BUGLY = false;

  public static final boolean OPEN_PARAM_SETTING = false;

  public static final int IC_ABOUT_LOGO = R.mipmap.about_logo;

  public static final boolean TEST_BTMATE = false;

  public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";

  public static final String TURING_LICENSE = "";

  public static final String DEEPBRAIN_LICENSE = "";

  public static final boolean DEBUG_XIAOAI = false;
}
