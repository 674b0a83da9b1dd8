package sensor;

import featuregate.Libre3FeatureGate;

/**
 * The step of the agreements update flow that the app is in, and its sub-step.
 */
public interface SensorPhysicalData {
    Libre3FeatureGate.AnalyticsEvent getAnalyticsEvent();

    void setAnalyticsEvent(Libre3FeatureGate.AnalyticsEvent analyticsEvent);

    Libre3FeatureGate.SensorSubState getSubState();

    void setSubState(Libre3FeatureGate.SensorSubState subState);
}
