/*
 * Reads a workspace name and a node path from the context attributes repository and path, resolves
 * that node's dependencies with the injected DependenciesResolver and stores the collection in the
 * context's local scope under dependencies. A missing or empty input throws
 * IllegalArgumentException, while a repository error is logged and turned into a false result.
 */
package info.magnolia.livecopy.command;

import info.magnolia.commands.MgnlCommand;
import info.magnolia.context.Context;
import info.magnolia.context.MgnlContext;
import info.magnolia.livecopy.dependencies.checker.DependenciesResolver;
import info.magnolia.livecopy.dependencies.checker.Dependency;

import java.util.Collection;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.commons.lang3.StringUtils;

/**
 * This command lists dependencies of the node provided in the context with the attributes {@code repository} and
 * {@code path}. The dependencies are stored in the context under the attribute {@code dependencies}.
 */
public class GetLinkedResourcesCommand extends MgnlCommand {

    public final static String ATTRIBUTE_DEPENDENCIES = "dependencies";

    private final DependenciesResolver resolver;

    @Inject
    GetLinkedResourcesCommand(DependenciesResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public boolean execute(Context context) throws Exception {
        boolean result = true;

        String workspace = (String) context.getAttribute("repository");
        String path = (String) context.getAttribute("path");

        if (!StringUtils.isEmpty(workspace) && !StringUtils.isEmpty(path)) {
            try {
                // getNode returns null when no Magnolia context instance exists, and that null is
                // handed to the resolver as it is.
                Node node = getNode(workspace, path);
                Collection<Dependency> dependencies = resolver.resolve(node);
                context.setAttribute(ATTRIBUTE_DEPENDENCIES, dependencies, Context.LOCAL_SCOPE);

            } catch (RepositoryException e) {
                result = false;
                log.error(String.format("An error occurred while getting the linked resources for '%s' in the workspace '%s'", path, workspace), e);
            }
        } else {
            throw new IllegalArgumentException("The workspace and the node path are mandatory");
        }

        return result;
    }

    protected Node getNode(String workspace, String path) throws RepositoryException {
        if (MgnlContext.hasInstance()) {
            // An unknown path makes Session.getNode throw PathNotFoundException, a
            // RepositoryException, which execute turns into a false result.
            return MgnlContext.getJCRSession(workspace).getNode(path);
        } else {
            return null;
        }
    }
}
