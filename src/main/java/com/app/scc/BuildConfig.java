package com.app.scc;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.app.scc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playstore";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "1.37";
  public static final boolean IS_LOCAL = false;
  public static final String BASE_URL = System.getProperty("scc.base.url", "https://portal.field-app.example/SCC.WebAPI/");
  public static final String LINK_URL = System.getProperty("scc.link.url", "https://portal.field-app.example/SCC.UAT/");
  public static final String TECHNICAL_DOC_SERVICE_URL = "https://servicematters.com/en_US/search?query=";
  public static final String TECHNICAL_DOC_WARRANTITY_URL = "https://servicebench.com/consumer_facing/warranty_lookup/whirlpool.jsp?Model=";
}
