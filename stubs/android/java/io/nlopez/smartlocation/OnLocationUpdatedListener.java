// Stand-in for Smart Location Library, io.nlopez.smartlocation (not served by any registry here): only the members this app calls.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
