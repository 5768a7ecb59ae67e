/*
 * Checks the work-item handlers that list a master page's live copies as dependencies and then
 * publish them. A proxied work-item manager records the result of every call. A proxied process
 * context feeds a dependency collection to the condition that decides whether there is anything to
 * publish. The listing must include an unpublished copy's parent before the copy and leave out
 * parents already published. Publishing must activate each listed dependency while passing over
 * one whose path does not exist.
 */
package info.magnolia.livecopy.workflow.workitem;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.commands.CommandsManager;
import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.livecopy.dependencies.checker.Dependency;
import info.magnolia.livecopy.workflow.workitem.condition.IsDependenciesCondition;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;

import org.junit.jupiter.api.Test;
import org.kie.api.runtime.process.ProcessContext;
import org.kie.api.runtime.process.WorkItemHandler;
import org.kie.api.runtime.process.WorkItemManager;

class LinkedResourcesWorkItemHandlersTest {

    /**
     * The results of calls on the manager, in call order; a null result map is recorded as an
     * empty one.
     */
    private final List<Map<String, Object>> completed = new ArrayList<>();

    /**
     * Records the second argument of each call, the results map of completeWorkItem.
     */
    private final WorkItemManager manager = (WorkItemManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WorkItemManager.class},
            (proxy, method, args) -> completed.add(args[1] == null ? new HashMap<>() : (Map<String, Object>) args[1]));

    private void run(AbstractLinkedResourcesWorkItemHandlerDefinition definition, Map<String, Object> parameters) throws Exception {
        ((WorkItemHandler) create(definition.getImplementationClass(), definition)).executeWorkItem(workItem(parameters), manager);
    }

    private Collection<Dependency> linkedResources(Node node) throws Exception {
        run(new ListLinkedResourcesWorkItemHandlerDefinition(), Map.of("mgnlData", Map.of("repository", "website", "path", node.getPath())));
        // Reads the dependencies from the most recent completion.
        return (Collection<Dependency>) completed.get(completed.size() - 1).get("dependencies");
    }

    private boolean hasDependencies(Collection<Dependency> dependencies) {
        // The proxied context answers every call with the given collection, so the condition sees
        // it whatever it asks for.
        return new IsDependenciesCondition().check((ProcessContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ProcessContext.class},
                (proxy, method, args) -> dependencies));
    }

    @Test
    void listsTheCopiesOfAMasterWithTheirUnpublishedParentsAndPublishesThem() throws Exception {
        Node page = add(site("master"), "page", "mgnl:page");
        Node newSite = site("new");
        // This section already has a lastActivated date, so as the parent of a copy it must not be
        // listed.
        Node publishedSite = add(site("published"), "section", "mgnl:page", NodeTypes.Activatable.LAST_ACTIVATED, "2026-01-01T00:00:00.000Z");
        createLiveCopy(page, newSite.getPath());
        createLiveCopy(page, publishedSite.getPath());

        Collection<Dependency> dependencies = linkedResources(page);

        List<String> paths = dependencies.stream().map(Dependency::getPath).toList();
        assertTrue(paths.containsAll(List.of(newSite.getPath(), newSite.getPath() + "/page", publishedSite.getPath() + "/page")), paths.toString());
        assertTrue(paths.indexOf(newSite.getPath()) < paths.indexOf(newSite.getPath() + "/page"));
        // Worked count: the unpublished new site root, its copied page, and the copied page under
        // the published section make three entries.
        assertEquals(3, paths.size());
        // The first dependency must be the new site's root, matched by JCR identifier.
        assertEquals(newSite.getIdentifier(), dependencies.iterator().next().getJcrId());
        assertTrue(hasDependencies(dependencies));

        // A dependency whose path does not exist goes first. Publishing still completes once,
        // making two completions with the listing, and activates the rest.
        List<Dependency> toPublish = new ArrayList<>(List.of(new Dependency("missing", "website", "/missing")));
        toPublish.addAll(dependencies);
        run(new PublishLinkedResourcesWorkItemHandlerDefinition(), Map.of("dependencies", toPublish, "mgnlData", Map.of("recursive", false)));
        assertEquals(2, completed.size());
        for (Dependency dependency : dependencies) {
            // Each listed node must reach activation status 2.
            assertEquals(2, NodeTypes.Activatable.getActivationStatus(session().getNode(dependency.getPath())), dependency.getPath());
        }
    }

    @Test
    void findsNothingToPublishForAPageWithoutCopies() throws Exception {
        // Even with a masterContent property, a page without copies yields an empty list, and the
        // condition answers false.
        Collection<Dependency> dependencies = linkedResources(add(site("master"), "page", "mgnl:page", "masterContent", "true"));
        assertEquals(List.of(), dependencies);
        assertFalse(hasDependencies(dependencies));
    }

    @Test
    void refusesToListWithoutWorkspaceOrPath() throws Exception {
        // The listing command throws IllegalArgumentException without a path. The handler without
        // a workspace still completes, with no dependencies.
        assertThrows(IllegalArgumentException.class,
                () -> component(CommandsManager.class).executeCommand("workflow", "getLinkedResources", Map.of("repository", "website")));
        run(new ListLinkedResourcesWorkItemHandlerDefinition(), Map.of("mgnlData", Map.of("path", "/en")));
        assertNull(completed.get(0).get("dependencies"));
    }
}
