/*
 * Names the three mint status strings as shared constants.
 */
package io.ellato.sdk.data

object MintStatus {

    const val NEW = "NEW"
    const val PAID = "PAID"
    const val SUCCESS = "SUCCESS"

}
