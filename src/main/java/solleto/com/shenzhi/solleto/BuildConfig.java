package solleto.com.shenzhi.solleto;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "solleto.com.shenzhi.solleto";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 3010;
  public static final String VERSION_NAME = "V3.0.10";
  public static final String BUILD_TIME = "2025-01-02 17:32:09";
}
