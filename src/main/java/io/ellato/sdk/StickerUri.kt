/*
 * Holds the scheme, authority and path segment constants for sticker URIs.
 */
package io.ellato.sdk

object StickerUri {
  const val SCHEME_HTTP = "https"
  const val AUTHORITY = "media.example"
  const val PATH0 = "api"
  const val PATH1 = "png"
  const val PATH1_SVG = "svg"
}
