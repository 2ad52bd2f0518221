/*
 * Pairs a login action on the presenter with the view's next step.
 */
package io.ellato.sdk.fragment.connect

import io.ellato.sdk.fragment.Contract

interface ConnectContract {

  interface Presenter : Contract.Presenter {
    fun login()
  }

  interface View : Contract.View<Presenter> {
    fun next()
  }
}
