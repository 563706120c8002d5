/*
 * Adapts a KeyHandler to KeyEventDispatcher.Component: the dispatcher's super-dispatch step calls
 * handleKeyEvent and returns its consumed flag.
 */
package unnamed;

import android.view.KeyEvent;

import androidx.core.view.KeyEventDispatcher;

public class KeyEventForwarder
        implements KeyEventDispatcher.Component {

  public final KeyHandler handler;

  public KeyEventForwarder(KeyHandler handler) {
    this.handler = handler;
  }

  @Override
  public boolean superDispatchKeyEvent(KeyEvent event) {
    return handler.handleKeyEvent(event);
  }
}
