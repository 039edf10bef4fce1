package geth;

/**
 * Callback that is given each message that reaches a subscription.
 */
public interface NewMessageHandler {
    /**
     * Runs for each matching message until unsubscribe; later posts never reach it.
     */
    public void onNewMessage(Message message);
}
