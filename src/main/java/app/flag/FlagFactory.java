package app.flag;

/**
 * Holds whether the new flow is on, as the rollout listener hands it over; null when unknown.
 */
public final class FlagFactory {
    private final Boolean newFlow;

    public FlagFactory(Boolean newFlow) {
        this.newFlow = newFlow;
    }
}
