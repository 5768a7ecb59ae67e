/*
 * Binds the publish handler as implementation class and defaults it to the "activate" command in
 * the "versioned" catalog; the inherited setters can replace both.
 */
package info.magnolia.livecopy.workflow.workitem;

public class PublishLinkedResourcesWorkItemHandlerDefinition extends AbstractLinkedResourcesWorkItemHandlerDefinition {

    private final static String DEFAULT_COMMAND_NAME = "activate";
    private final static String DEFAULT_COMMAND_CATALOG = "versioned";

    public PublishLinkedResourcesWorkItemHandlerDefinition() {
        this.setImplementationClass(PublishLinkedResourcesWorkItemHandler.class);
        this.setCommandName(DEFAULT_COMMAND_NAME);
        this.setCatalog(DEFAULT_COMMAND_CATALOG);
    }
}
