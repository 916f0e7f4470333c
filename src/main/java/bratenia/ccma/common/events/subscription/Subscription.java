package bratenia.ccma.common.events.subscription;

/**
 * Hears the new value of a setting it subscribed to.
 */
@FunctionalInterface
public interface Subscription {
    void changed(Object value);
}
