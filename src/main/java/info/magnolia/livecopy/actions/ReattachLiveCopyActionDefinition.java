package info.magnolia.livecopy.actions;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

/**
 * Action definition for the reattach live copy action.
 */
public class ReattachLiveCopyActionDefinition extends ConfiguredActionDefinition {
    /**
     * There are no options; this only binds the definition to ReattachLiveCopyAction.
     */
    public ReattachLiveCopyActionDefinition() {
        setImplementationClass(ReattachLiveCopyAction.class);
    }
}
