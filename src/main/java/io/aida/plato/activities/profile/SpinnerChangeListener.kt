/*
 * Receives a MultiSpinner's selection results for one profile field and calls that field's
 * isDataTypeOne check on each change.
 */
package io.aida.plato.activities.profile

import io.aida.plato.components.dialogpinners.MultiSpinner
import io.aida.plato.models.ProfileField

internal class SpinnerChangeListener(private val profileField: ProfileField): MultiSpinner.SpinnerListener {
    override fun onItemsSelected(selected: BooleanArray) {
        profileField.isDataTypeOne()
    }
}
