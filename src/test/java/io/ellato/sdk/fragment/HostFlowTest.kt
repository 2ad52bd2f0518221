/*
 * Drives EllaToActivity the way a host app does, on a tall w400dp-h2400dp screen, against a
 * StandInServer started fresh before each test. launch builds and sets up the activity with
 * optional EllaToParams and drains the main looper. screen is the last fragment added, so
 * assertions read the current step of the flow. Each click is followed by an idle so the resulting
 * fragment transaction has run before the next check. Results are read the way a host reads them,
 * through EllaToForResult, and camera access is granted or denied through the shadow application.
 */
package io.ellato.sdk.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.camera.view.PreviewView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import io.ellato.sdk.EllaTo
import io.ellato.sdk.EllaToActivity
import io.ellato.sdk.R
import io.ellato.sdk.TestEnv
import io.ellato.sdk.TestEnv.app
import io.ellato.sdk.api.Layers
import io.ellato.sdk.extensions.resolveColor
import io.ellato.sdk.fragment.avatar.AvatarFragment
import io.ellato.sdk.fragment.camera.CameraFragment
import io.ellato.sdk.fragment.connect.ConnectFragment
import io.ellato.sdk.fragment.editor.EditorFragment
import io.ellato.sdk.fragment.editor.list.item.Item
import io.ellato.sdk.fragment.intro.IntroFragment
import io.ellato.sdk.fragment.welcome.WelcomeFragment
import io.ellato.sdk.result.EllaToForResult
import io.ellato.sdk.result.EllaToParams
import io.ellato.sdk.widget.CameraIndicatorView
import io.ellato.sdk.widget.EllaToView
import io.ellato.stubs.render.RenderPageShadow.Companion.colorOf
import io.ellato.stubs.server.StandInServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class HostFlowTest {
    private lateinit var server: StandInServer
    private lateinit var controller: ActivityController<EllaToActivity>

    @Before
    fun setUp() {
        server = TestEnv.start()
        // Registers the intro video with the media shadow, with a duration of 1000 ms and no
        // preparation delay, so the intro's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://vendor.example/intro.mp4"), ShadowMediaPlayer.MediaInfo(1000, 0))
    }

    @After
    fun tearDown() = server.close()

    private fun launch(params: EllaToParams? = null): EllaToActivity {
        // The controller is kept so tests can drive the lifecycle of the most recently launched
        // activity and send it new intents.
        controller = Robolectric.buildActivity(EllaToActivity::class.java, EllaToActivity.createIntent(app, params)).setup()
        TestEnv.idle()
        return controller.get()
    }

    /**
     * The fragment added most recently, taken as the visible step of the flow.
     */
    private val EllaToActivity.screen: Fragment get() = supportFragmentManager.fragments.last()

    private fun EllaToActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        TestEnv.idle()
    }

    /**
     * Requires the activity to be finishing with RESULT_OK, then parses its result intent into
     * Layers.
     */
    private fun EllaToActivity.result(): Layers? {
        assertTrue(isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        return EllaToForResult().parseResult(shadowOf(this).resultCode, shadowOf(this).resultIntent)
    }

    private fun grantCamera() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

    @Test
    fun launchPicksTheRootAndBackClosesIt() {
        val welcome = launch()
        // With no layers and no params the root is WelcomeFragment; stored layers make it
        // EditorFragment.
        assertTrue(welcome.screen is WelcomeFragment)
        assertTrue(welcome.findViewById<Button>(R.id.go).isShown)
        EllaTo.setCurrentLayers(Layers("1;2;3;83;338"))
        assertTrue(launch().screen is EditorFragment)
        EllaTo.logout()

        // cameraOnly starts at IntroFragment until the camera is granted, and at CameraFragment
        // after that.
        assertTrue(launch(EllaToParams.Builder().cameraOnly().build()).screen is IntroFragment)
        grantCamera()
        assertTrue(launch(EllaToParams.Builder().cameraOnly().build()).screen is CameraFragment)

        // setLayers opens the editor and also stores the layers as the current ones; back on that
        // root finishes the activity.
        val editor = launch(EllaToParams.Builder().setLayers("1;4;5;84;338").build())
        assertTrue(editor.screen is EditorFragment)
        assertEquals(Layers("1;4;5;84;338"), EllaTo.getCurrentLayers())
        editor.onBackPressed()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun welcomeShowsTermsAndGoesToConnectOrTheCameraFlow() {
        val activity = launch()
        // Terms opens the policy page in another app. go leads to ConnectFragment while no wallet
        // is linked and to IntroFragment once one is.
        activity.click(R.id.terms)
        assertEquals(Uri.parse("https://vendor.example/policy"), shadowOf(app).nextStartedActivity.data)
        activity.click(R.id.go)
        assertTrue(activity.screen is ConnectFragment)

        EllaTo.tonApiClient!!.bindToken("t")
        TestEnv.idleUntil { EllaTo.linkedWallet }
        val linked = launch()
        linked.click(R.id.go)
        assertTrue(linked.screen is IntroFragment)
    }

    @Test
    fun connectOpensTheSignInAndItsReturnLinksTheWallet() {
        val activity = launch()
        activity.click(R.id.go)
        activity.click(R.id.login)
        var started: Intent? = null
        // The sign-in intent starts only after the session request returns, so the test polls for
        // it.
        TestEnv.idleUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertTrue(started!!.data.toString().startsWith(server.origin + "/oauth?session="))

        // The sign-in return arrives as a new intent to the running activity; its auth_token links
        // the wallet and moves the flow on to IntroFragment.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("ellato://tonapi/auth?auth_token=abc")))
        TestEnv.idleUntil { EllaTo.linkedWallet }
        assertTrue(activity.screen is IntroFragment)
        assertEquals(server.addressFor("abc"), EllaTo.tonApiClient!!.address)
    }

    @Test
    fun introPlaysItsVideoAsksForTheCameraOrSkipsIt() {
        val activity = launch(EllaToParams.Builder().cameraOnly().build())
        val indicator = activity.findViewById<CameraIndicatorView>(R.id.indicator)
        // Advancing the clock by 1.5 s must change linesWidth, so the indicator animates with
        // time.
        val before = indicator.linesWidth
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertNotEquals(before, indicator.linesWidth)

        activity.click(R.id.allow)
        // allow asks for the camera permission alone. The test grants it and passes the result
        // back by hand, because Robolectric does not answer permission requests.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        grantCamera()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        TestEnv.idle()
        assertTrue(activity.screen is CameraFragment)

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val skipping = launch(EllaToParams.Builder().cameraOnly().build())
        // Skipping the camera shows AvatarFragment and sets 1;2;3;83;338 as the current layers.
        skipping.click(R.id.without_camera)
        assertTrue(skipping.screen is AvatarFragment)
        assertEquals(Layers("1;2;3;83;338"), EllaTo.getCurrentLayers())
    }

    @Test
    fun cameraSendsItsFrameToRecognitionAndReturnsTheLayers() {
        grantCamera()
        val activity = launch(EllaToParams.Builder().cameraOnly().build())
        val preview = activity.findViewById<PreviewView>(R.id.previewView)
        // While the activity is stopped, a capture does nothing and the button stays visible;
        // after restart the preview can give a bitmap.
        controller.pause().stop()
        activity.click(R.id.take_picture)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.take_picture).visibility)
        controller.restart().resume()
        assertNotNull(preview.bitmap)

        // A capture hides the button and sends the frame to recognition. In cameraOnly mode it
        // then finishes with the recognised layers as the result.
        activity.click(R.id.take_picture)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.take_picture).visibility)
        TestEnv.idleUntil { activity.isFinishing }
        assertEquals(Layers("1;2;5;83;338"), activity.result())
        // Stopping again leaves the preview without a bitmap, so stop releases the camera.
        controller.pause().stop()
        assertNull(preview.bitmap)

        val flow = launch()
        // Outside cameraOnly, CameraFragment.newInstance(false) goes on to AvatarFragment showing
        // the recognised layers, while skipping the camera shows 1;2;3;83;338.
        flow.setRootForTest(CameraFragment.newInstance(false))
        flow.click(R.id.take_picture)
        TestEnv.idleUntil { flow.screen is AvatarFragment }
        assertEquals(Layers("1;2;5;83;338"), flow.findViewById<EllaToView>(R.id.preview).getLayers())

        flow.setRootForTest(CameraFragment.newInstance(false))
        flow.click(R.id.without_camera)
        assertEquals(Layers("1;2;3;83;338"), flow.findViewById<EllaToView>(R.id.preview).getLayers())
    }

    /**
     * Replaces the root fragment and drains the looper so the new screen is in place before the
     * test touches it.
     */
    private fun EllaToActivity.setRootForTest(fragment: Fragment) {
        setRoot(fragment)
        TestEnv.idle()
    }

    @Test
    fun avatarShowsTheAvatarAndSavesItForTheEditor() {
        val layers = Layers("1;2;3;83;338")
        val activity = launch()
        activity.setRootForTest(AvatarFragment.newInstance(layers, false))

        val preview = activity.findViewById<EllaToView>(R.id.preview)
        // The condition is always true, so this is a single pass that advances the clock 200 ms
        // for the preview to render.
        TestEnv.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); true }
        val shot = Bitmap.createBitmap(preview.width, preview.height, Bitmap.Config.ARGB_8888).also { preview.draw(Canvas(it)) }
        // The drawn centre pixel must equal RenderPageShadow.colorOf for this layer string, which
        // ties what the preview draws to its layers.
        assertEquals(colorOf(layers.value), shot.getPixel(preview.width / 2, preview.height / 2))

        // save moves on to the editor, and new_avatar goes back to the camera.
        activity.click(R.id.save)
        assertTrue(activity.screen is EditorFragment)

        activity.setRootForTest(AvatarFragment.newInstance(layers, false))
        activity.click(R.id.new_avatar)
        assertTrue(activity.screen is CameraFragment)
    }

    @Test
    fun editorEditsTheLayersAndReturnsThem() {
        EllaTo.setCurrentLayers(Layers("1;2;3;83;41;338"))
        val activity = launch()
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        // The editor has two pages, face and style. save starts in the divider colour and turns to
        // the accent colour after the first change.
        assertEquals(listOf("face", "style"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        val save = activity.findViewById<Button>(R.id.save)
        assertEquals(activity.resolveColor(R.attr.sf_dividerColor), save.backgroundTintList!!.defaultColor)

        // The face page's RecyclerView is found by its tag, 0.
        val page = pager.findViewWithTag<RecyclerView>(0)
        // Lets the list lay out for 50 ms, then returns the holder at the first position that
        // matches item. It throws if no position matches or that row is not laid out.
        fun holderOf(item: (Int) -> Boolean): RecyclerView.ViewHolder {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            return page.findViewHolderForAdapterPosition((0 until page.adapter!!.itemCount).first(item))!!
        }
        fun current() = activity.findViewById<EllaToView>(R.id.preview).getLayers()!!.value

        // Picking eyes layer 5 removes 3 and appends 5: 1;2;3;83;41;338 becomes 1;2;83;41;338;5.
        holderOf { page.adapter!!.getItemId(it) == Item.Layer(Layers("5"), "eyes").id }.itemView.performClick()
        assertEquals("1;2;83;41;338;5", current())
        assertEquals(activity.resolveColor(R.attr.sf_accentColor), save.backgroundTintList!!.defaultColor)

        val colors = holderOf { page.adapter!!.getItemViewType(it) == Item.COLORS_TYPE }.itemView as RecyclerView
        // The second swatch removes 83 and appends 84: 1;2;83;41;338;5 becomes 1;2;41;338;5;84.
        colors.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("1;2;41;338;5;84", current())

        // The empty glasses cell removes 41, leaving 1;2;338;5;84.
        holderOf { page.adapter!!.getItemId(it) == Item.Empty("glasses").id }.itemView.performClick()
        assertEquals("1;2;338;5;84", current())

        val sex = activity.findViewById<ImageButton>(R.id.sex)
        // The sex toggle drops 1 and appends 0 and 25, and the button's icon becomes
        // ic_sex_female_24.
        activity.click(R.id.sex)
        assertEquals("2;338;5;84;0;25", current())
        assertEquals(R.drawable.ic_sex_female_24, shadowOf(sex.drawable).createdFromResId)

        // The saved layers are readable both through EllaToForResult and through
        // EllaToActivity.handleResult.
        activity.click(R.id.save)
        assertEquals(Layers("2;338;5;84;0;25"), activity.result())
        assertEquals(Layers("2;338;5;84;0;25"), EllaToActivity.handleResult(shadowOf(activity).resultIntent))
    }
}
