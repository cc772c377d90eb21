/*
 * A shared do-nothing listener for dialog buttons, so pressing the button only closes the dialog.
 */
package io.aida.plato.activities.workforce;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
   public static final CancelClickListener INSTANCE = new CancelClickListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
