/*
 * Wraps a single float value v in an immutable data class.
 */
package io.ellato.sdk.data

data class EditorResponseV2(val v: Float)
