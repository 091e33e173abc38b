package com.galtevel.OneForEleven;

public final class BuildConfig {
  /** Whether the project is in debug mode or not. */
  public static final boolean DEBUG = true;
}
