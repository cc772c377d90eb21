/*
 * Wraps one Intent and writes each extra into it immediately, returning itself so calls can be
 * chained; many methods are further names for the same put operations. The level is stored as the
 * string from Level.toJson under the key "level". The closing methods do no work of their own:
 * each returns the same wrapped Intent.
 */
package io.aida.plato.util;

import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import io.aida.plato.Level;

/**
 * Puts extras into an Intent in a chain. The level goes in as its JSON under "level", which
 * every BaseActivity reads. The extras are written at once; build (or commit, apply, start) ends
 * the chain and gives the intent back.
 */
public class IntentBuilder {

    /**
     * This is the instance passed in, not a copy, so the caller's own reference sees every extra
     * written here.
     */
    private final Intent intent;

    public IntentBuilder(Intent intent) {
        this.intent = intent;
    }

    public IntentBuilder putString(String key, String value) {
        // Intent extras are keyed, so putting a key again replaces the earlier value, whatever its
        // type.
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder put(String key, String value) {
        return putString(key, value);
    }

    public IntentBuilder putExtra(String key, String value) {
        return putString(key, value);
    }

    /**
     * Overloads are picked by the static type of value. The boolean and int forms store primitive
     * extras, which must be read back with the matching getter.
     */
    public IntentBuilder putExtra(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putExtra(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putExtra(String key, String[] value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putExtra(String key, Parcelable value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putExtra(String key, Serializable value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder addExtra(String key, String value) {
        return putString(key, value);
    }

    public IntentBuilder withString(String key, String value) {
        return putString(key, value);
    }

    public IntentBuilder withExtra(String key, String value) {
        return putString(key, value);
    }

    public IntentBuilder putStringExtra(String key, String value) {
        return putString(key, value);
    }

    public IntentBuilder putStringArrayExtra(String key, String[] value) {
        return putStringArray(key, value);
    }

    /**
     * A Uri is Parcelable, so it is stored as a parcelable extra.
     */
    public IntentBuilder putUri(String key, android.net.Uri value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putParcelable(String key, Parcelable value) {
        intent.putExtra(key, value);
        return this;
    }

    /** Lets the opened app read and write the Uris given in the extras. */
    public IntentBuilder grantPermissions() {
        // The flags are OR-ed onto any already set, so calling this more than once changes nothing
        // further.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return this;
    }

    public IntentBuilder putBoolean(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putFlag(String key, boolean value) {
        return putBoolean(key, value);
    }

    public IntentBuilder putInt(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putStringArray(String key, String[] value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putStringList(String key, ArrayList<String> value) {
        // Takes an ArrayList, as putStringArrayListExtra requires; other List types must be copied
        // into one first.
        intent.putStringArrayListExtra(key, value);
        return this;
    }

    public IntentBuilder putLevel(Level level) {
        // A null level fails here with a NullPointerException rather than storing a missing value.
        intent.putExtra("level", level.toJson());
        return this;
    }

    public IntentBuilder setLevel(Level level) {
        return putLevel(level);
    }

    public IntentBuilder withLevel(Level level) {
        return putLevel(level);
    }

    public IntentBuilder addLevel(Level level) {
        return putLevel(level);
    }

    public IntentBuilder setAppSource(Level level) {
        return putLevel(level);
    }

    public IntentBuilder age(Level level) {
        return putLevel(level);
    }

    public IntentBuilder withUser(Level level) {
        return putLevel(level);
    }

    public IntentBuilder setStringParameter(String key, String value) {
        return putString(key, value);
    }

    public IntentBuilder setBooleanParameter(String key, boolean value) {
        return putBoolean(key, value);
    }

    /**
     * Returns the wrapped Intent itself. Calling this, or any other closing method, more than once
     * yields the same object, and puts made afterwards still change that Intent.
     */
    public Intent build() {
        return intent;
    }

    public Intent commit() {
        return intent;
    }

    public Intent apply() {
        return intent;
    }

    public Intent start() {
        return intent;
    }

    public Intent finish() {
        return intent;
    }

    public Intent applyExtras() {
        return intent;
    }

    public Intent addDefaults() {
        return intent;
    }
}
