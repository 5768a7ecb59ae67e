/*
 * Action definition whose implementation class is set to RemoveLiveCopyLinkAction.
 */
package info.magnolia.livecopy.dialog;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

public class RemoveLiveCopyLinkActionDefinition extends ConfiguredActionDefinition {

    public RemoveLiveCopyLinkActionDefinition() {
        setImplementationClass(RemoveLiveCopyLinkAction.class);
    }
}
