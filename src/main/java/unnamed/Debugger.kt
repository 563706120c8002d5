package unnamed

/**
 * A debugger a code editor is attached to; the language's own (JavaDebugger …) does the work.
 */
abstract class Debugger
