package io.ellato.sdk.extensions

/**
 * A new list without the elements that match the predicate; the receiver is left as it is.
 */
internal fun List<String>.copyWithRemove(predicate: (String) -> Boolean): List<String> {
    return filterNot(predicate)
}
