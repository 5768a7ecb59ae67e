/*
 * Binds the list handler as implementation class and defaults it to the "getLinkedResources"
 * command in the "workflow" catalog; the inherited setters can replace both.
 */
package info.magnolia.livecopy.workflow.workitem;

public class ListLinkedResourcesWorkItemHandlerDefinition extends AbstractLinkedResourcesWorkItemHandlerDefinition {

    private final static String DEFAULT_COMMAND_NAME = "getLinkedResources";
    private final static String DEFAULT_COMMAND_CATALOG = "workflow";

    public ListLinkedResourcesWorkItemHandlerDefinition() {
        this.setImplementationClass(ListLinkedResourcesWorkItemHandler.class);
        this.setCommandName(DEFAULT_COMMAND_NAME);
        this.setCatalog(DEFAULT_COMMAND_CATALOG);
    }
}
