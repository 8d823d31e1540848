package at.TelvoLio.androidgroup.randomgallery;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "at.TelvoLio.androidgroup.randomgallery";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 61;

  public static final String VERSION_NAME = "2.3.4";

  public static final String ADMOB_BANNER_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
}
