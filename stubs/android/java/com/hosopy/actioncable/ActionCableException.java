// Stand-in for the ActionCable Java client, com.hosopy.actioncable (not served by any registry here): only the members this app calls.
package com.hosopy.actioncable;

public class ActionCableException extends Exception {
    public ActionCableException(Exception cause) {
        super(cause);
    }
}
