/*
 * Keeps the process-wide list of avatar NFTs and publishes it as an event after each change. The
 * list is built on an IO coroutine from the fetched avatar collection and from pending mints.
 * Pending mints are kept in shared preferences as process id to layers value. On each load they
 * are checked, and a minted one is dropped and announced while an unminted one stays at the front
 * of the list. The loader writes from the IO thread, so every list access is wrapped in
 * synchronized(list). initialize must be called before getInstance, or the lateinit access throws.
 */
package io.ellato.sdk.nft.impl

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import io.ellato.sdk.EllaTo
import io.ellato.sdk.api.Layers
import io.ellato.sdk.api.method.MintAvatarStatusMethod
import io.ellato.sdk.data.AvatarNFTData
import io.ellato.sdk.data.MintAvatarStatusData
import io.ellato.sdk.flow.Event
import io.ellato.sdk.nft.NFTManager
import io.ellato.sdk.tonapi.TonApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NFTManagerImpl private constructor(
    context: Context,
    tonApiClient: TonApiClient
) : NFTManager(context, tonApiClient) {

    companion object
    {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private lateinit var instance: NFTManagerImpl

        fun initialize(context: Context, tonApiClient: TonApiClient)
        {
            synchronized(this)
            {
                // Only the first call builds the instance, and later calls with another client are
                // ignored.
                if (!::instance.isInitialized)
                {
                    // The application context is kept so the static field does not hold an
                    // Activity.
                    instance = NFTManagerImpl(context.applicationContext, tonApiClient)
                }
            }
        }

        fun getInstance(): NFTManagerImpl
        {
            synchronized(this)
            {
                return instance
            }
        }
    }

    private val scope = CoroutineScope(Dispatchers.IO)
    private val list = ArrayList<AvatarNFTData>()
    private var job: Job? = null

    private val processNFTPrefs: SharedPreferences

    init
    {
        processNFTPrefs = context.getSharedPreferences("processNFT", Context.MODE_PRIVATE)

        loadAvatars()
    }

    override fun loadAvatars()
    {
        // Loads only while the list is empty and no job is running, so a repeated call during or
        // after a non-empty load does nothing; a load that ends empty allows a retry.
        if (list.isEmpty() && (job == null || job?.isActive == false))
        {
            job = scope.launch {

                synchronized(list) { list.clear() }

                val collection = EllaTo.getEditorV2().nft.avatarCollection

                tonApiClient.getNFTAvatars(collection).let { synchronized(list) { list.addAll(it) } }

                //Check unminted data
                processNFTPrefs.all.forEach { entry ->
                    val processId = entry.key

                    // One blocking status request per pending entry, run one after another on the
                    // IO thread.
                    val minted = updateStatus(processId)
                    val layers = Layers(entry.value.toString())

                    if (!minted)
                    {
                        // Inserted with an empty address, the same form addAvatar persists as
                        // unminted, so pending items lead the list.
                        synchronized(list) { list.add(0, AvatarNFTData("", layers, processId, 0)) }
                    }
                    else
                    {
                        EllaTo.publishEvent(Event.NFTAvatarMinted(layers))
                    }
                }

                notifyList()
            }
        }
    }

    @WorkerThread
    private fun updateStatus(processId: String): Boolean
    {
        // Any failure, network errors included, counts as not minted, so the entry stays for the
        // next load.
        return try{
            val mintAvatarStatusData = MintAvatarStatusMethod(processId).execute()
            if (mintAvatarStatusData.status == MintAvatarStatusData.StatusSuccess)
            {
                // The record is removed only on success, so each minted process is announced once.
                val editor = processNFTPrefs.edit()
                editor.remove(processId)
                editor.apply()

                true
            }
            else
            {
                false
            }
        }catch (ignored: Throwable)
        {
            false
        }
    }

    /**
     * A copy: the list is filled on the IO thread while callers read it on theirs.
     */
    override fun avatars(): ArrayList<AvatarNFTData> = synchronized(list) { ArrayList(list) }

    override fun hasLayers(layers: Layers): Boolean = synchronized(list) { list.firstOrNull { it.layers == layers } != null }

    override fun addAvatar(data: AvatarNFTData)
    {
        //Save unminted data
        if (data.address.isEmpty() && !data.mintProcessId.isNullOrEmpty())
        {
            val editor = processNFTPrefs.edit()
            editor.putString(data.mintProcessId!!, data.layers.value)
            editor.apply()
        }

        // Index 0 keeps the newest avatar first.
        synchronized(list) { list.add(0, data) }
        notifyList()
    }

    private fun notifyList()
    {
        EllaTo.publishEvent(Event.NFTAvatars(avatars()))
    }
}
