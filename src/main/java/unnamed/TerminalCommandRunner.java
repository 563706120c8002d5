/*
 * A Runnable that, when run, writes its stored command string to the terminal window's session,
 * looking the session up at run time.
 */
package unnamed;

import com.daltalin.terminal.TermSession;
import com.daltalin.terminal.TerminalWindow;

public final class TerminalCommandRunner implements Runnable {
	public final TerminalWindow window;
	public final String command;

	@Override
    public final void run() {
        final TermSession termSession = window.getSession();
        // A missing session goes to Checks.throwNpe and nothing is written.
        if (termSession == null) {
            Checks.throwNpe();
		}
        termSession.write(command);
	}

	public TerminalCommandRunner(final TerminalWindow window, final String command) {
		super();
		this.window = window;
		this.command = command;
	}
}
