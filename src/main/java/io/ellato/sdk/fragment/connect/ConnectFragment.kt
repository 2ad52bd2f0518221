/*
 * Wallet connect screen: the login button starts the TON API sign-in through the presenter, and
 * next() opens the camera flow, as the welcome screen does for a linked wallet.
 */
package io.ellato.sdk.fragment.connect

import android.os.Bundle
import android.widget.Button
import io.ellato.sdk.R
import io.ellato.sdk.fragment.BaseMvpFragment
import io.ellato.sdk.fragment.camera.CameraFragment

internal class ConnectFragment : BaseMvpFragment<ConnectContract.Presenter>(R.layout.fragment_connect),
    ConnectContract.View {
    companion object {
        fun newInstance() = ConnectFragment()
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter = ConnectPresenter(this)

        findViewById<Button>(R.id.login).setOnClickListener { presenter?.login() }
    }

    override fun next() {
        setRoot(CameraFragment.newInstanceByPermission(requireContext(), false))
    }
}
