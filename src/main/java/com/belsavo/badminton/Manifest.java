/*
 * Holds one permission-name string constant, nested in a permission class.
 */
package com.belsavo.badminton;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.belsavo.badminton.permission.C2D_MESSAGE";
  }
}
