// Stand-in for the ActionCable Java client, com.hosopy.actioncable (not served by any registry here): only the members this app calls.
package com.hosopy.actioncable;

import java.net.URI;

public class ActionCable {
    public static Consumer createConsumer(URI uri) {
        return new Consumer(uri, new Consumer.Options());
    }

    public static Consumer createConsumer(URI uri, Consumer.Options options) {
        return new Consumer(uri, options);
    }
}
