package unnamed

/**
 * A debugger an editor window runs its program under.
 */
abstract class Debugger
