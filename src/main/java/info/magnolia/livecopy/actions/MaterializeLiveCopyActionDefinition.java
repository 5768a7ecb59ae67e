/*
 * An action definition that binds MaterializeLiveCopyAction as the implementation to run.
 */
package info.magnolia.livecopy.actions;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

public class MaterializeLiveCopyActionDefinition extends ConfiguredActionDefinition {

    public MaterializeLiveCopyActionDefinition() {
        setImplementationClass(MaterializeLiveCopyAction.class);
    }

}
