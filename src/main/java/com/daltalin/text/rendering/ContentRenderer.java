/*
 * Declares one accessor that returns the NodeList of Renderer children held as content.
 */
package com.daltalin.text.rendering;

import unnamed.NodeList;

public interface ContentRenderer {
    NodeList<Renderer> getContent();
}
