/*
 * An example host app, run by README's start command under Robolectric (the SDK's host here). It
 * does the host's part only: starts the stand-in server and points EllaToApi at it, initializes
 * the SDK, launches EllaToActivity through EllaToForResult from its own activity (with the layers
 * of --layers, else none), prints the screen reached, renders one avatar with EllaTo.getBitmap and
 * writes target/example-screen.png and target/example-avatar.png.
 */
package io.ellato.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import io.ellato.sdk.EllaTo
import io.ellato.sdk.EllaToActivity
import io.ellato.sdk.api.EllaToApi
import io.ellato.sdk.api.Layers
import io.ellato.sdk.core.Ellato
import io.ellato.sdk.render.RenderRequest
import io.ellato.sdk.result.EllaToForResult
import io.ellato.sdk.result.EllaToParams
import io.ellato.stubs.server.StandInServer
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Robolectric runs this class with a 360×720 dp screen, so the captured screen has that size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class ExampleHost {

    /**
     * The launcher is registered in onCreate, which AndroidX requires before the activity is
     * started. The layers returned by the SDK are printed as they arrive.
     */
    class HostActivity : ComponentActivity() {
        lateinit var launcher: ActivityResultLauncher<EllaToParams>

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            launcher = registerForActivityResult(EllaToForResult()) { layers -> println("result: $layers") }
        }
    }

    /**
     * Each round advances the main looper by 50 ms and then sleeps 25 ms of real time, so work on
     * other threads can post back. The 20 rounds together cover one second of looper time.
     */
    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(25)
    }

    @Test
    fun host() {
        // The value is empty when --layers is absent, and this picks EllaToParams.empty() below.
        val layers = System.getProperty(LAYERS_PROPERTY).orEmpty()
        // use closes the server at the end, even when a step throws.
        StandInServer().use { server ->
            EllaToApi.origin = server.origin
            val app = RuntimeEnvironment.getApplication()
            Ellato.initialize(app)

            // setup() runs the activity through create, start and resume, so launcher is
            // registered before launch.
            val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
            val params = if (layers.isEmpty()) EllaToParams.empty() else EllaToParams.Builder().setLayers(layers).build()
            host.launcher.launch(params)
            // Robolectric does not start the activity itself. It only records the intent, and the
            // next line builds EllaToActivity from that intent.
            val intent = shadowOf(host).nextStartedActivityForResult.intent
            val activity = Robolectric.buildActivity(EllaToActivity::class.java, intent).setup().get()
            settle()
            // last() throws if EllaToActivity has no fragment yet.
            println("screen: " + activity.supportFragmentManager.fragments.last().javaClass.simpleName)

            val screen = activity.window.decorView
            write("example-screen.png", Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
                .also { screen.draw(Canvas(it)) })

            var avatar: Bitmap? = null
            // Without --layers, the avatar uses a fixed set of layers.
            val avatarLayers = Layers(layers.ifEmpty { "1;2;3;83;338" })
            EllaTo.launchUI { avatar = EllaTo.getBitmap(app, RenderRequest.Builder(avatarLayers).setSize(512).circle().setRGB565(false).build()) }
            // The loop keeps settling until the callback inside launchUI sets avatar.
            while (avatar == null) settle()
            println("avatar: ${avatar!!.width}x${avatar!!.height} of $avatarLayers")
            write("example-avatar.png", avatar!!)
        }
    }

    /**
     * The target directory must already exist, or outputStream throws.
     */
    private fun write(name: String, bitmap: Bitmap) {
        val file = File("target", name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${file.path}")
    }

    companion object {
        private const val LAYERS_PROPERTY = "ellato.example.layers"

        @JvmStatic
        fun main(args: Array<String>) {
            // If --layers is the last argument, the layers property is set to an empty string.
            val index = args.indexOf("--layers")
            System.setProperty(LAYERS_PROPERTY, if (index >= 0) args.getOrElse(index + 1) { "" } else "")
            // JUnitCore runs the host test. Each failure's trace is printed, and the exit code is
            // 0 only when every test passes.
            val result = JUnitCore.runClasses(ExampleHost::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
