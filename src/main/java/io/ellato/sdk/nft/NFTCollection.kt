/*
 * Immutable value that holds one collection string, with data-class equality and copy.
 */
package io.ellato.sdk.nft

data class NFTCollection(
    val collection: String,
)
