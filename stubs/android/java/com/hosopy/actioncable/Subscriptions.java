// Stand-in for the ActionCable Java client, com.hosopy.actioncable (not served by any registry here): only the members this app calls.
package com.hosopy.actioncable;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscriptions of one consumer.
 */
public class Subscriptions {
    private final Consumer consumer;
    private final List<Subscription> subscriptions = new ArrayList<>();

    Subscriptions(Consumer consumer) {
        this.consumer = consumer;
    }

    /** Adds a subscription to the channel; it is sent to the server now if connected, else on connect. */
    public Subscription create(Channel channel) {
        Subscription subscription = new Subscription(consumer, channel);
        synchronized (this) {
            subscriptions.add(subscription);
        }
        consumer.send("subscribe", subscription.getIdentifier(), null);
        return subscription;
    }

    public void remove(Subscription subscription) {
        boolean removed;
        synchronized (this) {
            removed = subscriptions.remove(subscription);
        }
        if (removed) consumer.send("unsubscribe", subscription.getIdentifier(), null);
    }

    /** Drops a subscription the server rejected, without telling the server. */
    synchronized void forget(Subscription subscription) {
        subscriptions.remove(subscription);
    }

    synchronized List<Subscription> all() {
        return new ArrayList<>(subscriptions);
    }

    synchronized List<Subscription> find(String identifier) {
        List<Subscription> found = new ArrayList<>();
        for (Subscription subscription : subscriptions) {
            if (subscription.getIdentifier().equals(identifier)) found.add(subscription);
        }
        return found;
    }
}
