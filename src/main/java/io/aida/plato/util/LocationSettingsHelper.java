package io.aida.plato.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import io.aida.plato.base.LocalizedStringProvider;
import io.nlopez.smartlocation.OnLocationUpdatedListener;

/** Location settings and one-off location fixes for the attendance and job forms. */
public final class LocationSettingsHelper {

    private LocationSettingsHelper() {
    }

    /** Asks the user to switch on GPS, opening the location settings when they agree. */
    public static void promptEnableGps(final Activity activity, LocalizedStringProvider localiser) {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(localiser.getString("attendance.message.enable_gps"))
                .setPositiveButton(localiser.getString("global.labels.ok"),
                        (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(localiser.getString("global.labels.cancel"), null)
                .show();
    }

    /**
     * Gets one location fix (GPS, else network) and hands it to the listener; asks to switch on
     * GPS when no provider is on. The location permission must be granted already.
     */
    @SuppressLint("MissingPermission")
    public static void requestLocation(Activity activity, LocalizedStringProvider localiser, final OnLocationUpdatedListener listener) {
        if (activity == null) {
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            promptEnableGps(activity, localiser);
            return;
        }
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationUpdated(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
