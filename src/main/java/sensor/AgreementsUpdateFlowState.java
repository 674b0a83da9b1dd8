/*
 * Getters and setters for the update step and sub-step, both typed by the enums nested in
 * Libre3FeatureGate, which also implements this interface.
 */
package sensor;

import featuregate.Libre3FeatureGate;

/**
 * The step of the agreements update flow that the app is in, and its sub-step.
 */
public interface AgreementsUpdateFlowState {
    Libre3FeatureGate.AgreementsUpdateStep getUpdateStep();

    void setUpdateStep(Libre3FeatureGate.AgreementsUpdateStep updateStep);

    Libre3FeatureGate.AgreementsUpdateSubStep getSubState();

    void setSubState(Libre3FeatureGate.AgreementsUpdateSubStep subState);
}
