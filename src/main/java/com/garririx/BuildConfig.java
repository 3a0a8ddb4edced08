package com.garririx;

public final class BuildConfig {
  public static final String VERSION = "8.6.2";

  public static final String BUILD_TIME = "2026-03-09 03:02";
}
