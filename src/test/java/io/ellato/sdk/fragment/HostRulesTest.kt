/*
 * Checks SDK rules outside the full host flow. It covers how Navigation is found from a context,
 * when ActivityIntentRegistry passes an incoming intent to a registered contract, and how editor
 * rows and layer cell previews are built from the bundled editor. Tests that need the SDK start it
 * through TestEnv and close the server with use.
 */
package io.ellato.sdk.fragment

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import io.ellato.sdk.EllaTo
import io.ellato.sdk.EllaToActivity
import io.ellato.sdk.TestEnv
import io.ellato.sdk.TestEnv.app
import io.ellato.sdk.api.Layers
import io.ellato.sdk.fragment.editor.list.adapter.EditorAdapter
import io.ellato.sdk.fragment.editor.list.holder.EditorLayerHolder
import io.ellato.sdk.fragment.editor.list.item.Item
import io.ellato.sdk.intent.ActivityIntentRegistry
import io.ellato.sdk.intent.ActivityIntentResultCallback
import io.ellato.sdk.intent.ActivityIntentResultContract
import io.ellato.stubs.render.RenderPageShadow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostRulesTest {

    @Test
    fun navigationIsFoundThroughContextWrappersOnly() {
        TestEnv.start().use {
            val activity = Robolectric.buildActivity(EllaToActivity::class.java).setup().get()
            // from unwraps nested ContextWrappers down to the activity; the application context
            // and null both give null.
            assertSame(activity, Navigation.from(ContextWrapper(ContextWrapper(activity))))
            assertNull(Navigation.from(app))
            assertNull(Navigation.from(null))
        }
    }

    @Test
    fun registryDispatchesToStartedOwnersWhoseContractAccepts() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // A LifecycleOwner whose state the test sets directly; createUnsafe leaves out the
        // main-thread checks of LifecycleRegistry.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry.createUnsafe(this)
            override fun getLifecycle(): Lifecycle = registry
        }
        val results = mutableListOf<String>()
        val contract = object : ActivityIntentResultContract<String, String>() {
            override fun createIntent(context: Context, input: String?) = Intent(Intent.ACTION_VIEW, Uri.parse("app://open/$input"))
            override fun parseResult(intent: Intent) = intent.data!!.lastPathSegment!!
            override fun hasSupportIntent(intent: Intent) = intent.data?.host == "back"
        }
        val registry = ActivityIntentRegistry(activity)
        val launcher = registry.register(owner, contract, object : ActivityIntentResultCallback<String> {
            override fun onIntentResult(result: String) { results += result }
        })
        fun back(value: String) = registry.dispatchIntent(Intent(Intent.ACTION_VIEW, Uri.parse("app://back/$value")))

        launcher.launch("x")
        assertEquals(Uri.parse("app://open/x"), shadowOf(activity).nextStartedActivity.data)
        // Dispatch returns true only while the owner is RESUMED, the contract accepts the intent
        // and the launcher is still registered. CREATED, another host, unregister and DESTROYED
        // all give false, so only one and two reach the callback.
        owner.registry.currentState = Lifecycle.State.CREATED
        assertFalse(back("early"))
        owner.registry.currentState = Lifecycle.State.RESUMED
        assertFalse(registry.dispatchIntent(Intent(Intent.ACTION_VIEW, Uri.parse("app://other/1"))))
        assertTrue(back("one"))
        owner.registry.currentState = Lifecycle.State.CREATED
        assertFalse(back("stopped"))
        owner.registry.currentState = Lifecycle.State.RESUMED
        assertTrue(back("two"))
        launcher.unregister()
        assertFalse(back("unregistered"))
        owner.registry.currentState = Lifecycle.State.DESTROYED
        assertFalse(back("gone"))
        assertEquals(listOf("one", "two"), results)
    }

    @Test
    fun editorRowsFollowTheSubsectionKinds() {
        TestEnv.start().use {
            val editor = EllaTo.getEditor()
            // Builds an adapter over one section with no-op callbacks and lists the view type of
            // each row.
            fun rows(section: Int) = EditorAdapter(app, editor.prices, editor.sections[section], {}, {}, {}).let { adapter ->
                (0 until adapter.itemCount).map { adapter.getItemViewType(it) }
            }
            val (title, colors, layer, background, cloth, empty) = listOf(Item.TITLE_TYPE, Item.COLORS_TYPE, Item.LAYER_TYPE, Item.BACKGROUND_TYPE, Item.CLOTH_TYPE, Item.EMPTY_TYPE)
            // face: head and eyes with colours, mouth, glasses with "0" and a priced 42.
            assertEquals(listOf(title, colors, title, layer, layer, title, colors, title, layer, layer, layer,
                title, layer, layer, title, layer, empty), rows(0))
            // style: background without the priced 340, then clothing with its colours.
            assertEquals(listOf(background, background, title, colors, title, cloth, cloth, cloth), rows(1))
        }
    }

    /**
     * Adds the sixth destructuring component used above, which the standard library does not
     * define for List.
     */
    private operator fun <T> List<T>.component6() = this[5]

    @Test
    fun layerCellsPreviewTheLayerWithoutWhatHidesIt() {
        TestEnv.start().use {
            // Binding eyes layer 5 over 1;2;3;83;338;41;50 must render 2;83;5: 5 takes the place
            // of 3 at the end, and 1, 338, 41 and 50 are left out of the cell's render script.
            val holder = EditorLayerHolder(FrameLayout(app)) {}
            holder.onBind(Item.Layer(Layers("5"), "eyes"), Layers("1;2;3;83;338;41;50"), false)
            TestEnv.idle()
            assertTrue(RenderPageShadow.scripts.any { it.startsWith("renderPNG(\"2;83;5\",") })
        }
    }
}
