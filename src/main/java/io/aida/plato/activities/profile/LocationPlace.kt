/*
 * Wraps a NamedLocation as a Places Place so it can go wherever a Place is expected. getLatLng
 * builds a new LatLng from the stored lat and lng on every call, and every other getter returns
 * fixed empty values.
 */
package io.aida.plato.activities.profile

import android.net.Uri
import android.os.Parcel
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.OpeningHours
import com.google.android.libraries.places.api.model.PhotoMetadata
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.PlusCode
import io.aida.plato.models.NamedLocation

/**
 * Adapts a stored NamedLocation to the Places Place type so it can be passed wherever a Place is
 * expected. Only the coordinates carry data; every other field is empty or null.
 */
class LocationPlace(private val location: NamedLocation) : Place() {
    override fun describeContents(): Int = -1

    override fun getAddressComponents(): AddressComponents? = null

    override fun getId(): String? = null

    override fun getName(): String = ""

    override fun getOpeningHours(): OpeningHours? = null

    override fun getPhoneNumber(): String? = null

    override fun getPlusCode(): PlusCode? = null


    override fun getPriceLevel(): Int? = null

    override fun getRating(): Double? = null

    override fun getUserRatingsTotal(): Int? = null

    override fun getUtcOffsetMinutes(): Int? = null

    override fun getViewport(): LatLngBounds? = null

    override fun getWebsiteUri(): Uri? = null

    /**
     * Each list getter creates a new list per call, so adding to a returned mutable list doesn't
     * change what later calls return.
     */
    override fun getAttributions(): MutableList<String> = arrayListOf()

    override fun getPhotoMetadatas(): List<PhotoMetadata> = arrayListOf()

    override fun getTypes(): MutableList<Place.Type> = arrayListOf()

    override fun getAddress(): String? = null
    /**
     * The return type is nullable, but this never returns null; it reflects the wrapped location's
     * current lat and lng.
     */
    override fun getLatLng(): LatLng? {
        return LatLng(location.lat, location.lng)
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {

    }


}
