/*
 * Declares this package's custom permission names as string constants, grouped under the nested
 * permission class.
 */
package com.garnonia.jkeonlyvideo;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.garnonia.jkeonlyvideo.permission.JPUSH_MESSAGE";
    public static final String KW_SDK_BROADCAST = "com.garnonia.jkeonlyvideo.permission.KW_SDK_BROADCAST";
  }
}
