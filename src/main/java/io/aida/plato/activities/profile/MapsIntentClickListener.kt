/*
 * Opens a maps directions view to fixed coordinates when the bound view is clicked.
 */
package io.aida.plato.activities.profile

import android.content.Intent
import android.net.Uri
import android.view.View

internal class MapsIntentClickListener(private val latitude: Double, private val longitude: Double, private val fragment: EditProfileFragment): View.OnClickListener {
    override fun onClick(v: View) {
        // For example, 12.5 and 77.25 give daddr=12.5,77.25.
        val mapsIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?daddr=$latitude,$longitude"))
        fragment.startActivity(mapsIntent)
    }
}
