/*
 * The two ends of a selection, its start and its end.
 */
package com.daltalin.text;

public enum SelectionEdge {
  START, END;
}
