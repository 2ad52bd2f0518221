/*
 * Abstract API over avatar NFT data, whose companion forwards initialization and instance access
 * to NFTManagerImpl.
 */
package io.ellato.sdk.nft

import android.content.Context
import io.ellato.sdk.api.Layers
import io.ellato.sdk.data.AvatarNFTData
import io.ellato.sdk.nft.impl.NFTManagerImpl
import io.ellato.sdk.tonapi.TonApiClient

/**
 * context and tonApiClient are vars, so any holder can reassign them after construction.
 */
abstract class NFTManager(
    var context: Context,
    var tonApiClient: TonApiClient,
) {
    abstract fun avatars(): List<AvatarNFTData>
    abstract fun hasLayers(layers: Layers): Boolean
    abstract fun addAvatar(data: AvatarNFTData)
    abstract fun loadAvatars()

    companion object {
        fun initialize(context: Context, tonApiClient: TonApiClient) {
            NFTManagerImpl.initialize(context, tonApiClient)
        }

        // Returns the concrete NFTManagerImpl type, so callers also see members beyond this
        // abstract API.
        fun getInstance(): NFTManagerImpl {
            return NFTManagerImpl.getInstance()
        }
    }
}
