// Stand-in for the push topic service (shaped like Firebase Cloud Messaging's topic calls), which is not to be had here.
package messaging;

/** There is no push service here: subscribing and unsubscribing change nothing. */
public class TopicMessaging {

    private static final TopicMessaging INSTANCE = new TopicMessaging();

    private TopicMessaging() {
    }

    public static TopicMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }

    public void unsubscribeFromTopic(String topic) {
    }
}
