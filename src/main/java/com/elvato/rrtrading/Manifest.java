/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code that declares or checks it.
 */
package com.elvato.rrtrading;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.elvato.rrtrading.permission.C2D_MESSAGE";
  }
}
