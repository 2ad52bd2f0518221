/*
 * Holds avatar layer sets in memory and publishes the whole list as an event after each addition.
 */
package io.ellato.sdk.nft

import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.flow.Event

object AvatarNFTManager {
    fun addItem(layers: Layers) {
        memory.add(Item(layers))
        // Passes the backing list itself to the event.
        EllaTo.publishEvent(Event.NFTAvatars(memory))
    }

    fun hasLayers(layers: Layers): Boolean = memory.indexOfFirst { it.layers == layers } >= 0

    private val memory: ArrayList<Item> = ArrayList()
    /**
     * Returns the same mutable list, so callers can modify it directly.
     */
    val avatars: ArrayList<Item>
        get() = memory

    data class Item(val layers: Layers)
}
