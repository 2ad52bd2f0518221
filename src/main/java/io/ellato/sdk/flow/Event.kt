/*
 * A closed set of flow events: one marker object, plus data classes that carry a balance, a list
 * of avatars or the minted layers.
 */
package io.ellato.sdk.flow

import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.AvatarNFTData

import java.util.ArrayList

sealed class Event {

    object TonKeeperAuthState : Event()

    data class TonBalance(val balance: Float) : Event()

    data class NFTAvatars(val list: ArrayList<AvatarNFTData>) : Event()

    data class NFTAvatarMinted(val layers: Layers) : Event()
}
