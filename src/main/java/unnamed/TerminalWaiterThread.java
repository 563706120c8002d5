/*
 * Background thread that blocks until the session's subprocess exits, logs the exit code, then
 * posts message 1 carrying that code as an Integer to the session's handler.
 */
package unnamed;

import android.util.Log;

import com.daltalin.terminal.TermUtils;

public class TerminalWaiterThread extends Thread {
   public final ShellTermSession session;

   public TerminalWaiterThread(ShellTermSession session) {
      this.session = session;
   }

   @Override
   public void run() {
      Log.i("Term", "waiting for: " + ShellTermSession.getProcessId(this.session));
      int exitCode = TermUtils.waitFor(ShellTermSession.getProcessId(this.session));
      Log.i("Term", "Subprocess exited: " + exitCode);
      ShellTermSession.getHandler(this.session).sendMessage(ShellTermSession.getHandler(this.session).obtainMessage(1, Integer.valueOf(exitCode)));
   }
}
