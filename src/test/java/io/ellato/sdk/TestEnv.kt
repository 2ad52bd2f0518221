package io.ellato.sdk

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import io.ellato.sdk.api.EllaToApi
import io.ellato.sdk.core.Ellato
import io.ellato.sdk.core.impl.EllatoImpl
import io.ellato.sdk.nft.impl.NFTManagerImpl
import io.ellato.stubs.render.RenderPageShadow
import io.ellato.stubs.server.StandInServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Starts the SDK as a host does, against a fresh stand-in server. Robolectric keeps statics
 * between tests, so the SDK's singletons of an earlier test's application are dropped first.
 */
object TestEnv {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun start(server: StandInServer = StandInServer()): StandInServer {
        EllaToApi.origin = server.origin
        RenderPageShadow.scripts.clear()
        listOf(EllatoImpl::class.java, NFTManagerImpl::class.java).forEach {
            it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        EllaTo::class.java.getDeclaredField("editorResponse").apply { isAccessible = true }.set(EllaTo, null)
        Ellato.initialize(app)
        idle()
        return server
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds; background work runs on its own threads. */
    fun idleUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            assertTrue("condition not met in $timeoutMs ms", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }
}
