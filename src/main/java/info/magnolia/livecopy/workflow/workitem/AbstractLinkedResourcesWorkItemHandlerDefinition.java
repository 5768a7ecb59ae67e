package info.magnolia.livecopy.workflow.workitem;

import info.magnolia.module.workflow.jbpm.workitem.handler.definition.ConfiguredWorkItemHandlerDefinition;

/**
 * Holds the catalog and command name a handler uses to look up its command through the
 * CommandsManager. Subclasses set the defaults in their constructors.
 */
public abstract class AbstractLinkedResourcesWorkItemHandlerDefinition extends ConfiguredWorkItemHandlerDefinition {

    private String catalog;
    private String commandName;

    /**
     * @return the catalog
     */
    public String getCatalog() {
        return catalog;
    }

    /**
     * @return the commandName
     */
    public String getCommandName() {
        return commandName;
    }

    /**
     * @param catalog the catalog to set
     */
    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    /**
     * @param commandName the commandName to set
     */
    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }
}
