/*
 * Pairs the avatar view with its presenter through the shared Contract base types and adds no
 * members.
 */
package io.ellato.sdk.fragment.avatar

import io.ellato.sdk.fragment.Contract

interface AvatarContract {
    interface View : Contract.View<Presenter>

    interface Presenter : Contract.Presenter
}
