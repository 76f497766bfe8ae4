/*
 * Holds the caller's own Set reference, uncopied, so later changes to that set show through.
 */
package com.zalvono.moments.viewmodel.event;

import java.util.Set;

public class InitializeDefaultSourceFoldersTaskFinishedEvent {
    public final Set<String> externalSourceFolders;
    public InitializeDefaultSourceFoldersTaskFinishedEvent(Set<String> folders) {
        this.externalSourceFolders = folders;
    }
}
