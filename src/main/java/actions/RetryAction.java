package actions;

/**
 * What the loading view runs when the user asks to retry a failed load.
 */
public interface RetryAction {
    void run();
}
