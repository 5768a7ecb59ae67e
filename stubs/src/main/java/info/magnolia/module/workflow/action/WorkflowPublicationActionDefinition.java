// Stand-in for the Magnolia type info.magnolia.module.workflow.action.WorkflowPublicationActionDefinition: the
// commit action of a publication dialog.
package info.magnolia.module.workflow.action;

import info.magnolia.ui.api.action.CommandActionDefinition;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WorkflowPublicationActionDefinition extends CommandActionDefinition {

    private boolean recursive;

    public WorkflowPublicationActionDefinition() {
        setImplementationClass(WorkflowPublicationAction.class);
    }
}
