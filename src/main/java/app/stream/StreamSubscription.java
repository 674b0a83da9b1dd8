package app.stream;

/**
 * The link between a {@link StreamSubscriber} and the stream it subscribed to.
 *
 * @see StreamSubscriber
 */
public interface StreamSubscription {

    /**
     * Requests a number of items from the stream.
     *
     * @param count The number of items to request.
     */
    void request(long count);

    /**
     * Cancels the subscription.
     */
    void cancel();

}
