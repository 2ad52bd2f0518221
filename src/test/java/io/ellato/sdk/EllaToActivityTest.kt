package io.ellato.sdk

import android.widget.Button
import io.ellato.sdk.api.Layers
import io.ellato.sdk.fragment.editor.EditorFragment
import io.ellato.sdk.fragment.welcome.WelcomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EllaToActivityTest {

    @Test
    fun startsOnWelcomeWithoutLayersAndOnEditorWithThem() {
        TestEnv.start().use {
            val welcome = Robolectric.buildActivity(EllaToActivity::class.java, EllaToActivity.createIntent(TestEnv.app)).setup().get()
            TestEnv.idle()
            assertTrue(welcome.supportFragmentManager.fragments.single() is WelcomeFragment)
            assertEquals("Go", welcome.findViewById<Button>(R.id.go).text.toString())

            EllaTo.setCurrentLayers(Layers("1;4;5;84;338"))
            val editor = Robolectric.buildActivity(EllaToActivity::class.java, EllaToActivity.createIntent(TestEnv.app)).setup().get()
            TestEnv.idle()
            assertTrue(editor.supportFragmentManager.fragments.single() is EditorFragment)
        }
    }
}
