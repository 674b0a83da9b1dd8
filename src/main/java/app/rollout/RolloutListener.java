/*
 * Declares one callback taking a rollout id and a Firebase rollouts-state subscriber.
 */
package app.rollout;

import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber;

public interface RolloutListener {
    void onRolloutUpdate(String rolloutId, RolloutsStateSubscriber scope);
}
