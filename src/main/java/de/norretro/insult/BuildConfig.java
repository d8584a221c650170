package de.norretro.insult;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.norretro.compliment";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "compliment";
  public static final int VERSION_CODE = 230;
  public static final String VERSION_NAME = "23";
}
