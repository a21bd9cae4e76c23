/*
 * Holds custom permission and action name strings as compile-time constants in a nested permission
 * class, for code that checks or declares them.
 */
package com.talvono.sj;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.talvono.sj.permission.C2D_MESSAGE";
    public static final String MESSAGE="com.talvono.sj.push.permission.MESSAGE";
    public static final String sj="getui.permission.GetuiService.com.talvono.sj";
    public static final String MIPUSH_RECEIVE="com.talvono.sj.permission.MIPUSH_RECEIVE";
  }
}
