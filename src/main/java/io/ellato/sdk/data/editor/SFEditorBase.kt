package io.ellato.sdk.data.editor

import android.os.Parcelable
import io.ellato.sdk.data.BaseData
import org.json.JSONObject

/**
 * Base of the editor data classes: each is Parcelable and writes itself back as the JSON it was
 * parsed from.
 */
abstract class SFEditorBase : BaseData(), Parcelable {

    abstract fun toJSON(): JSONObject

    override fun describeContents() = 0
}
