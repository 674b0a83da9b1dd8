package com.renlalio.trident.app.repository;

/**
 * Interface for listening to progress updates.
 */
public interface ProgressListener {
    /**
     * Called to report progress.
     *
     * @param percent Progress value
     */
    void onProgress(int percent);
}
