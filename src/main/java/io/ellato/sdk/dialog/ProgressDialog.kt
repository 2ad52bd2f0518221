/*
 * Shows a full-screen dialog with the dialogs_progress layout. Back press and touches outside
 * cannot dismiss it, so whoever shows it must also dismiss it.
 */
package io.ellato.sdk.dialog

import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import android.widget.ProgressBar
import io.ellato.sdk.R

internal class ProgressDialog(context: Context) : Dialog(context, R.style.EllaTo_Dialog) {
    private val progressBar: ProgressBar

    init {
        setContentView(R.layout.dialogs_progress)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initAttributes()
        progressBar = findViewById(R.id.progress)
    }

    private fun initAttributes() {
        // Reassigning the attributes object, not only editing it, is what lets the window apply
        // the full-screen size.
        window?.let { wnd ->
            wnd.attributes = wnd.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun show() {
        super.show()
    }
}
