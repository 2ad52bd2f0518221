/*
 * Holds the avatar view as a presenter with no behaviour of its own.
 */
package io.ellato.sdk.fragment.avatar

class AvatarPresenter(
    val view: AvatarContract.View
) : AvatarContract.Presenter
