/*
 * Declares a contract that builds a string key from a size.
 */
package io.ellato.sdk.render

internal interface CacheKey {
    fun key(size: Int): String
}
