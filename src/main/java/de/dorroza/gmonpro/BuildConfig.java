package de.dorroza.gmonpro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.dorroza.gmonpro";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 202200010;
  public static final String VERSION_NAME = "1.8.5";
}
