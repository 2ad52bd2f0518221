/*
 * Hosts the SDK screens in one FragmentContainerView and returns edited layers to the caller.
 * Callers build the launch Intent with createIntent and read the result with handleResult.
 * handleIntent reads EllaToParams to seed EllaTo's current layers and set cameraOnly, which
 * onCreate uses to pick the first fragment. setRoot clears the back stack, while showFragment and
 * hideFragment add and remove overlays that onBackPressed unwinds. When EditorFragment posts its
 * result, resultLayers returns EllaTo's current layers with RESULT_OK and finishes.
 */
package io.ellato.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager

import io.ellato.sdk.api.Layers
import io.ellato.sdk.api.Layers.Companion.isEmpty
import io.ellato.sdk.fragment.BaseMvpFragment
import io.ellato.sdk.fragment.Navigation
import io.ellato.sdk.fragment.camera.CameraFragment
import io.ellato.sdk.fragment.editor.EditorFragment
import io.ellato.sdk.fragment.welcome.WelcomeFragment
import io.ellato.sdk.intent.ActivityIntentRegistry
import io.ellato.sdk.result.EllaToParams

/**
 * A Activity class wrap [EditorFragment].
 */
class EllaToActivity : AppCompatActivity(), Navigation {
  companion object {
    const val PARAMS_KEY = "sf_params"
    const val RESULT_LAYERS_KEY = "sf_layers"
    /**
     * Generated once per process, so a recreated activity reuses the same container id and its
     * restored fragments find their container.
     */
    private val containerId = ViewCompat.generateViewId()

    /**
     * You can use result of [EllaToActivity] with [ActivityResultContracts.StartActivityForResult]!
     * e.g.
     * ```
     * val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
     *   val result = EllaToActivity.handleResult(it.data)
     * }
     * ```
     */
    fun handleResult(intent: Intent?) =
        intent?.getParcelableExtra<Layers>(RESULT_LAYERS_KEY)

    /**
     * The function creates an [Intent] that will start the [EllaToActivity].
     * ```
     * val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
     *   val layers = EllaToActivity.handleResult(it.data)
     * }
     * launcher.launch(EllaToActivity.createIntent(context))
     * ```
     */
    fun createIntent(context: Context, params: EllaToParams? = null) = Intent(
        context,
        EllaToActivity::class.java
    ).apply {
      // Without params no extra is set, so handleIntent returns early and onCreate picks the root
      // from the login state.
      if (params != null) {
        putExtra(PARAMS_KEY, params)
      }
    }
  }

  override val activityIntentRegistry: ActivityIntentRegistry = ActivityIntentRegistry(this)

  private var cameraOnly = false

  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(R.style.Ellato)
    super.onCreate(savedInstanceState)
    setContentView(FragmentContainerView(this).apply {
      id = containerId
    })

    // Must run before the root choice below, because it sets cameraOnly from the launch params.
    intent.let(::handleIntent)
    // On recreation the FragmentManager restores its own fragments, so a root is set only on first
    // creation.
    if (savedInstanceState == null) {
      if (cameraOnly) {
        setRoot(CameraFragment.newInstanceByPermission(this, true))
      } else {
        if (!EllaTo.isLogin()) {
          setRoot(WelcomeFragment.newInstance())
        } else {
          setRoot(EditorFragment.newInstance(false, false))
        }
      }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Toggle dark status bar icons
      window.decorView.let {
        // xor flips the flag: it is added if absent and cleared if already set.
        it.systemUiVisibility =
          it.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      }
    }

    supportFragmentManager.setFragmentResultListener(EditorFragment.RESULT_KEY, this) { _, _ ->
      resultLayers()
    }
  }

  override fun setRoot(fragment: Fragment) {
    // Popping every entry inclusively leaves the new root with no back-stack entries, and
    // commitNow applies the replace synchronously.
    if (supportFragmentManager.backStackEntryCount > 0) {
      supportFragmentManager.popBackStackImmediate(
          null,
          FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
    supportFragmentManager.beginTransaction()
        .replace(containerId, fragment)
        .commitNow()
  }

  override fun showFragment(fragment: Fragment, callback: ((Bundle) -> Unit)?) {
    supportFragmentManager.beginTransaction()
        .add(containerId, fragment)
        .commit()
  }

  override fun hideFragment(fragment: Fragment) {
    supportFragmentManager.beginTransaction()
        .remove(fragment)
        .commit()
  }

  override fun onBackPressed() {
    val last = supportFragmentManager.fragments.last()
    // Only fragments above the root are intercepted; when backPressed returns false, the press is
    // consumed without removing anything.
    if (last is BaseMvpFragment<*> && 1 < supportFragmentManager
            .fragments.size
    ) {
      if (last.backPressed()) {
        hideFragment(last)
      }
    } else {
      super.onBackPressed()
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // This updates the layers and cameraOnly for the new intent but does not change the fragment
    // being shown.
    handleIntent(intent)
    activityIntentRegistry.dispatchIntent(intent)
  }

  private fun handleIntent(intent: Intent) {
    val params = intent.getParcelableExtra<EllaToParams>(PARAMS_KEY) ?: return
    // Empty layers keep the current EllaTo layers, so only non-empty input overwrites them.
    if (params.layers.isEmpty().not()) {
      EllaTo.setCurrentLayers(params.layers!!)
    }
    cameraOnly = params.cameraOnly
  }

  /**
   * Runs when EditorFragment posts RESULT_KEY; callers read the layers back through handleResult.
   */
  fun resultLayers() = Intent().let {
    it.putExtra(RESULT_LAYERS_KEY, EllaTo.getCurrentLayers())
    setResult(Activity.RESULT_OK, it)
    finish()
  }
}
