/*
 * Holds one RenderAction in a read-only property.
 */
package io.ellato.sdk.render

internal class RenderRunnable(val action: RenderAction)
