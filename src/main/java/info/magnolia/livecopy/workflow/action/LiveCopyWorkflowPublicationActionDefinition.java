/*
 * Publication action definition whose default implementation class is
 * LiveCopyWorkflowPublicationAction, so actions built from it run the live-copy variant.
 */
package info.magnolia.livecopy.workflow.action;

import info.magnolia.module.workflow.action.WorkflowPublicationActionDefinition;

public class LiveCopyWorkflowPublicationActionDefinition extends WorkflowPublicationActionDefinition {

    public LiveCopyWorkflowPublicationActionDefinition() {
        setImplementationClass(LiveCopyWorkflowPublicationAction.class);
    }
}
