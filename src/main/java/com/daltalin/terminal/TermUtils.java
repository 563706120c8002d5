/*
 * Bridges to the native library "terminal", which is loaded once when the class is initialized.
 * createSubprocess takes the raw descriptor out of ptm and passes it, with the command, arguments
 * and environment, to native code, then returns that call's int result.
 */
package com.daltalin.terminal;

import android.os.ParcelFileDescriptor;

public class TermUtils {
  public static int createSubprocess(ParcelFileDescriptor ptm, String cmd, String[] args, String[] envVars) {
    return createSubprocessInternal(cmd, args, envVars, ptm.getFd());
  }

  public static native void setPtyUTF8ModeInternal(int fd, boolean utf8Mode);

  public static native void setPtyWindowSizeInternal(int ptmFd, int columns, int rows,
      int heightPixs, int widthPixs);

  public static native int createSubprocessInternal(String cmd, String[] args, String[] envVars, int ptmFd);

  public static native void sendSignal(int processId, int signal);

  public static native int waitFor(int processId);

  static {
    System.loadLibrary("terminal");
  }
}
