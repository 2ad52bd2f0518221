/*
 * Welcome screen with a terms link and a Go button. Go replaces the root with the camera screen
 * when EllaTo reports a linked wallet, and with the connect screen otherwise.
 */
package io.ellato.sdk.fragment.welcome

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import io.ellato.sdk.R
import io.ellato.sdk.EllaTo
import io.ellato.sdk.fragment.BaseMvpFragment
import io.ellato.sdk.fragment.camera.CameraFragment
import io.ellato.sdk.fragment.connect.ConnectFragment

class WelcomeFragment : BaseMvpFragment<WelcomeContract.Presenter>(R.layout.fragment_welcome),
    WelcomeContract.View {
    companion object {
        fun newInstance() = WelcomeFragment()
    }

    private lateinit var slideView: android.view.View
    private lateinit var termsView: TextView
    private lateinit var goButton: Button

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        slideView = findViewById(R.id.slide)

        termsView = findViewById(R.id.terms)
        termsView.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://vendor.example/policy")
            // Starts the policy viewer as a new task, apart from the host activity's stack.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        goButton = findViewById(R.id.go)
        goButton.setOnClickListener { next() }

        // The presenter has no behaviour of its own and is built only to fill the base class's
        // presenter slot.
        presenter = WelcomePresenter(this)
    }

    private fun next() {
        // A true result skips the wallet connection step and goes straight to the camera flow.
        if (EllaTo.linkedWallet) {
            setRoot(CameraFragment.newInstanceByPermission(requireContext(), false))
        } else {
            setRoot(ConnectFragment.newInstance())
        }
    }
}
