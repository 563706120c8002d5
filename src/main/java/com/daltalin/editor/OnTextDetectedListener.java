/*
 * Empty interface with no methods, so implementing it adds no behavior.
 */
package com.daltalin.editor;

public interface OnTextDetectedListener {
}
