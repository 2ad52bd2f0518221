/*
 * MVP contract with no members, pairing the welcome screen with its presenter.
 */
package io.ellato.sdk.fragment.welcome

import io.ellato.sdk.fragment.Contract

interface WelcomeContract {
    interface View : Contract.View<Presenter>
    interface Presenter : Contract.Presenter
}
