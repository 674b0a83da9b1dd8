package app.rollout;

import com.google.firebase.remoteconfig.interop.rollouts.f_2;

public interface RolloutListener {
    /**
     * Receives a rollout id together with its scope for each reported update.
     */
    void onRolloutUpdate(String rolloutId, f_2 scope);
}
