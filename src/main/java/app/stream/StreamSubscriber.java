package app.stream;

/**
 * Receives the items of a stream subscription.
 *
 * @param <T> The type of the stream items.
 * @see StreamSubscription
 */
public interface StreamSubscriber<T> {

    /**
     * Passes the {@link StreamSubscription} through which data is requested.
     *
     * @param subscription The subscription for the stream.
     */
    void onSubscribe(StreamSubscription subscription);

    /**
     * Passes the data to the subscriber.
     *
     * @param data The data to pass.
     */
    void onNext(T data);

    /**
     * Indicates that the subscription has terminated with an error.
     *
     * @param throwable The Throwable that terminated the subscription.
     */
    void onError(Throwable throwable);

    /**
     * Indicates that the subscription has terminated with success.
     */
    void onComplete();

}
