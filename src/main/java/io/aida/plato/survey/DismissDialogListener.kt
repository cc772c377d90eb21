/*
 * Supplies a dialog button listener whose click handler does nothing.
 */
package io.aida.plato.survey

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {

    }
}
