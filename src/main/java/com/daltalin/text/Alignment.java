/*
 * The four ways a line of text can be aligned horizontally.
 */
package com.daltalin.text;

public enum Alignment {
  LEFT, RIGHT, CENTER, JUSTIFIED;
}
