package io.ellato.sdk

import io.ellato.sdk.api.EllaToApi

/**
 * Fetches the editor and ignores any failure, so syncEditorV2 still runs.
 */
internal suspend fun syncEditors() {
  runCatching {
    val editor = EllaToApi.getEditor()
    EllaTo.setEditor(editor.toString())
  }
  EllaTo.syncEditorV2()
}
