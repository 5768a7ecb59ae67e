/*
 * Command action definition that binds BulkLiveCopyAction to the "createLiveCopy" command.
 */
package info.magnolia.livecopy.actions;

import info.magnolia.ui.api.action.CommandActionDefinition;

public class BulkLiveCopyActionDefinition extends CommandActionDefinition{
    public BulkLiveCopyActionDefinition() {
        setImplementationClass(BulkLiveCopyAction.class);
        setCommand("createLiveCopy");
    }
}
