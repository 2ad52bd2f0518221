/*
 * Holds a layer name, color flag, subsection and a mutable forWoman flag.
 */
package io.ellato.sdk.data.editor

data class SFLayerInfo(val layer: String, val hasColor: Boolean, val subsection: String, var forWoman: Boolean = false)
