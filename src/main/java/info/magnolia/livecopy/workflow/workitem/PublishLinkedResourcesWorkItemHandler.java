/*
 * Publishes each resource in a work item's "dependencies" parameter by running the definition's
 * command once per dependency. The command is looked up once. Each dependency then gets its own
 * context with its workspace, path, identifier, the shared recursive flag from "mgnlData" and the
 * modified-only flag. A failure on one dependency is logged and the loop moves on. The work item
 * is completed with no results either way.
 */
package info.magnolia.livecopy.workflow.workitem;

import info.magnolia.commands.CommandsManager;
import info.magnolia.commands.chain.Command;
import info.magnolia.context.Context;
import info.magnolia.livecopy.dependencies.checker.Dependency;
import info.magnolia.livecopy.jcr.LiveCopyUtils;

import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.kie.api.runtime.process.WorkItem;
import org.kie.api.runtime.process.WorkItemHandler;
import org.kie.api.runtime.process.WorkItemManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublishLinkedResourcesWorkItemHandler implements WorkItemHandler {

    private static final Logger log = LoggerFactory.getLogger(PublishLinkedResourcesWorkItemHandler.class);

    //Filter already activated resources
    private static final boolean MODIFIED_ONLY = true;

    private final CommandsManager commandManager;
    private final PublishLinkedResourcesWorkItemHandlerDefinition definition;

    @Inject
    public PublishLinkedResourcesWorkItemHandler(PublishLinkedResourcesWorkItemHandlerDefinition definition, CommandsManager commandManager) {
        this.definition = definition;
        this.commandManager = commandManager;
    }

    @Override
    public void executeWorkItem(WorkItem workItem, WorkItemManager manager) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        try {
            Map<String, Object> mgnlData = (Map<String, Object>) workItem.getParameter("mgnlData");
            Collection<Dependency> dependencies = (Collection<Dependency>) workItem.getParameter("dependencies");

            // An absent or empty collection publishes nothing but still completes the work item.
            if (CollectionUtils.isNotEmpty(dependencies)) {
                // Non-recursive when mgnlData is null or has no "recursive" key.
                Boolean recursive = false;
                if (mgnlData != null && mgnlData.containsKey("recursive")){
                    recursive = (Boolean) mgnlData.get("recursive");
                }

                // Looked up once and reused for every dependency.
                Command command = commandManager.getCommand(definition.getCatalog(), definition.getCommandName());

                for (Dependency dependency : dependencies) {
                    log.info("Publishing the linked resource {}:{}", dependency.getWorkspace(), dependency.getJcrId());
                    publishDependency(command, dependency, recursive);
                }
            }
        } finally {
            // In the finally block, so the work item is completed even if the lookup or a cast
            // above throws.
            manager.completeWorkItem(workItem.getId(), null);
        }
        // Skipped when an exception escapes, since it runs after the finally block.
        log.debug("executed in {} ms", stopWatch.getTime());
    }

    private void publishDependency(Command command, Dependency dependency, boolean recursive) {
        try {
            // A fresh context per dependency keeps one publication's attributes out of the next;
            // without a context the dependency is skipped silently.
            Context context = LiveCopyUtils.createContext();
            if (context != null) {
                context.setAttribute("repository", dependency.getWorkspace(), Context.LOCAL_SCOPE);
                context.setAttribute("path", dependency.getPath(), Context.LOCAL_SCOPE);
                context.setAttribute("uuid", dependency.getJcrId(), Context.LOCAL_SCOPE);
                context.setAttribute("recursive", recursive, Context.LOCAL_SCOPE);
                context.setAttribute("modifiedOnly", MODIFIED_ONLY, Context.LOCAL_SCOPE);
                command.execute(context);
            }
        } catch (Exception e) {
            log.error(String.format("An error occurred while publishing the dependency %s:%s", dependency.getWorkspace(), dependency.getJcrId()), e);
        }
    }

    @Override
    public void abortWorkItem(WorkItem workItem, WorkItemManager manager) {
        manager.abortWorkItem(workItem.getId());
    }
}
