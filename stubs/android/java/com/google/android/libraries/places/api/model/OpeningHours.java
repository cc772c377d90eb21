// Stand-in for the Places SDK model, com.google.android.libraries.places.api.model (served only in versions whose Place has a different abstract API): only the members this app calls.
package com.google.android.libraries.places.api.model;

import android.os.Parcelable;

public abstract class OpeningHours implements Parcelable {
}
