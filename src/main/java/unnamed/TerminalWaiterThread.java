package unnamed;

import android.util.Log;

import com.daltalin.terminal.TermUtils;

/**
 * Blocks until the session's process exits, then hands the exit code to the session handler as
 * message 1.
 */
public class TerminalWaiterThread extends Thread {
   public final TerminalSession session;

   public TerminalWaiterThread(TerminalSession session) {
      this.session = session;
   }

   @Override
   public void run() {
      Log.i("Term", "waiting for: " + TerminalSession.getProcessId(this.session));
      int exitCode = TermUtils.waitFor(TerminalSession.getProcessId(this.session));
      Log.i("Term", "Subprocess exited: " + exitCode);
      TerminalSession.getHandler(this.session).sendMessage(TerminalSession.getHandler(this.session).obtainMessage(1, Integer.valueOf(exitCode)));
   }
}
