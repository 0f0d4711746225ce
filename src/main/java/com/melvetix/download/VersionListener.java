package com.melvetix.download;

import com.melvetix.model.VersionModel;

/**
 * Answer of a version check (VersionTask).
 */
public interface VersionListener {

    /**
     * @param isNew        a newer version exists; versionModel describes it
     * @param isError      the check failed (network error)
     * @param versionModel the newer version, null unless isNew
     */
    void version(boolean isNew, boolean isError, VersionModel versionModel);
}
