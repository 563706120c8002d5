/*
 * The two scopes a span can be anchored to: paragraph or section.
 */
package com.daltalin.text;

public enum SpanAnchor {
  PARAGRAPH, SECTION;
}
