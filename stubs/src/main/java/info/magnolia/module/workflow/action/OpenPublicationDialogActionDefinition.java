// Stand-in for the Magnolia type info.magnolia.module.workflow.action.OpenPublicationDialogActionDefinition: the
// publish action that opens the publication dialog, with the command it publishes with.
package info.magnolia.module.workflow.action;

import info.magnolia.ui.api.action.CommandActionDefinition;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OpenPublicationDialogActionDefinition extends CommandActionDefinition {

    private boolean recursive;
}
