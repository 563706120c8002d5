/*
 * Empty generic marker whose type parameter is bounded to KindSpan subclasses.
 */
package com.daltalin.text.span;

import unnamed.KindSpan;

public interface StyleSpan<T extends KindSpan> {
}
