/*
 * An action definition that reuses the edit-dialog definition type but binds BreakLiveCopyAction
 * as its implementation.
 */
package info.magnolia.livecopy.actions;

import info.magnolia.ui.framework.action.OpenEditDialogActionDefinition;

public class BreakLiveCopyActionDefinition extends OpenEditDialogActionDefinition {

    public BreakLiveCopyActionDefinition() {
        setImplementationClass(BreakLiveCopyAction.class);
    }
}
