package com.galvinex.solat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * The permission name starts with the application id in BuildConfig.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.galvinex.solat.permission.C2D_MESSAGE";
  }
}
