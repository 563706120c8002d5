/*
 * Four directions of movement: left, right, up and down.
 */
package com.daltalin.text;

public enum Direction {
  LEFT, RIGHT, UP, DOWN;
}
