/*
 * Looks up the resources linked to the node named by a work item's "mgnlData" parameter and
 * returns them to the process as "dependencies". executeWorkItem copies the repository, path and
 * recursive entries into a map. executeCommand runs the definition's command on that map in a
 * fresh context and reads "dependencies" back out of it. The work item is completed in every case,
 * with a null "dependencies" entry when nothing could be found.
 */
package info.magnolia.livecopy.workflow.workitem;

import info.magnolia.commands.CommandsManager;
import info.magnolia.commands.chain.Command;
import info.magnolia.context.Context;
import info.magnolia.livecopy.dependencies.checker.Dependency;
import info.magnolia.livecopy.jcr.LiveCopyUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.collections4.MapUtils;
import org.kie.api.runtime.process.WorkItem;
import org.kie.api.runtime.process.WorkItemHandler;
import org.kie.api.runtime.process.WorkItemManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListLinkedResourcesWorkItemHandler implements WorkItemHandler {

    private static final Logger log = LoggerFactory.getLogger(ListLinkedResourcesWorkItemHandler.class);

    private final CommandsManager commandManager;
    private final ListLinkedResourcesWorkItemHandlerDefinition definition;

    @Inject
    public ListLinkedResourcesWorkItemHandler(ListLinkedResourcesWorkItemHandlerDefinition definition, CommandsManager commandManager) {
        this.definition = definition;
        this.commandManager = commandManager;
    }

    @Override
    public void executeWorkItem(WorkItem workItem, WorkItemManager manager) {
        // Stays null unless the command ran, so an absent or empty mgnlData completes with a null
        // result.
        Collection<Dependency> dependencies = null;
        try {
            Map<String, Object> mgnlData = (Map<String, Object>) workItem.getParameter("mgnlData");

            // Only these three keys are forwarded, and a missing one is put as null.
            if (MapUtils.isNotEmpty(mgnlData)) {
                Map<String, Object> params = new HashMap<>();
                params.put("repository", mgnlData.get("repository"));
                params.put("path", mgnlData.get("path"));
                params.put("recursive", mgnlData.get("recursive"));

                dependencies = executeCommand(params);
                workItem.getResults().put("dependencies", dependencies);
            }
        } finally {
            // Runs even when an exception escapes the block above, so the work item is never left
            // open.
            manager.completeWorkItem(workItem.getId(), generateResults(dependencies));
        }
    }

    /**
     * Returns null instead of throwing when the lookup or execution fails or no context is
     * created; failures are only logged.
     */
    protected Collection<Dependency> executeCommand(Map<String, Object> params) {
        Collection<Dependency> dependencies = null;

        try {
            Command command = commandManager.getCommand(definition.getCatalog(), definition.getCommandName());
            Context context = LiveCopyUtils.createContext();
            if (context != null) {
                context.putAll(params);
                command.execute(context);
                // The command must leave its result under "dependencies" in the same context it
                // was given.
                dependencies = (Collection<Dependency>) context.get("dependencies");
            }
        } catch (Exception e) {
            log.error(String.format("An error occurred while executing the command '%s'", definition.getCommandName()), e);
        }
        return dependencies;
    }

    private Map<String, Object> generateResults(Collection<Dependency> dependencies) {
        Map<String, Object> results = new HashMap<>();
        results.put("dependencies", dependencies);
        return results;
    }

    @Override
    public void abortWorkItem(WorkItem workItem, WorkItemManager manager) {
        manager.abortWorkItem(workItem.getId());
    }
}
