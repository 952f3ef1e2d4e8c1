package com.solnora.ozwonder;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
