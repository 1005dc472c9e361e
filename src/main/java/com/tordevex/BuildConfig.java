package com.tordevex;

/**
 * Constantes de compilación: identificación de la APK, URLs del backend
 * (API y hub de SignalR), código de tenant y opciones de React Native.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lacentral.pos";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lacentral";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String API_BASE_URL = "https://api.pos-backend.example/api";
  public static final String SIGNALR_HUB_URL = "https://api.pos-backend.example/hubs/lottery";
  public static final String TENANT_CODE = "lacentral";
  public static final boolean IS_EDGE_TO_EDGE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
}
