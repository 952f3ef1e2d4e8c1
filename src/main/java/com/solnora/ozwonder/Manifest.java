/*
 * Holds the app's push-message permission name as a constant.
 */
package com.solnora.ozwonder;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.solnora.ozwonder.permission.C2D_MESSAGE";
  }
}
