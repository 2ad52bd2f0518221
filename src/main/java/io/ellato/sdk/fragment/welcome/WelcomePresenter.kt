/*
 * Presenter with no behaviour of its own that only keeps a reference to its view.
 */
package io.ellato.sdk.fragment.welcome

class WelcomePresenter(val view: WelcomeContract.View) : WelcomeContract.Presenter
