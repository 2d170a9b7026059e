package com.privotix.asaps;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
