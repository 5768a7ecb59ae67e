/*
 * Finds what must go along with a master content node: every live copy node that references it,
 * each preceded by its chain of never-activated ancestors. Every entry is a Dependency of
 * identifier, workspace name and path. A repository error is logged and the entries gathered up to
 * that point are returned.
 */
package info.magnolia.livecopy.dependencies.checker;

import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.livecopy.jcr.LiveCopyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDependenciesResolver implements DependenciesResolver {

    private static final Logger log = LoggerFactory.getLogger(DefaultDependenciesResolver.class);

    @Override
    public Collection<Dependency> resolve(Node node) {
        final List<Dependency> dependencies = new ArrayList<Dependency>();
        try {
            // Nodes without masterContent set to true get an empty collection.
            if (PropertyUtil.getBoolean(node, "masterContent", false)) {
                NodeIterator referencedNodes = LiveCopyUtils.getReferencedLiveCopyNodes(node);
                while (referencedNodes.hasNext()) {
                    dependencies.addAll(resolveReferencedNode(referencedNodes.nextNode()));
                }
            }
        } catch (RepositoryException e) {
            log.error("Failed to process the related nodes.", e);
        }
        return dependencies;
    }

    /**
     * Recurses upward before adding the node itself, so ancestors come first. Example: for /a/b/c
     * where /a/b has status 0 but /a does not, the result is [/a/b, /a/b/c]; the walk stops at the
     * first activated ancestor or the root.
     */
    protected List<Dependency> resolveReferencedNode(Node node) throws RepositoryException {
        final List<Dependency> dependencies = new ArrayList<Dependency>();
        Node parent = node.getParent();
        if (!isRoot(parent) && isNew(parent)) {
            dependencies.addAll(resolveReferencedNode(parent));
        }
        dependencies.add(dependency(node));
        return dependencies;
    }

    // dependency of referenced/related node
    private Dependency dependency(Node node) throws RepositoryException {
        // Workspace name comes from the node's own session, so entries from other workspaces are
        // told apart.
        return new Dependency(node.getIdentifier(), node.getSession().getWorkspace().getName(), node.getPath());
    }

    /**
     * Activation status 0 is what this resolver treats as new; the root path never counts.
     */
    private boolean isNew(Node node) throws RepositoryException {
        return node != null && !"/".equals(node.getPath()) && NodeTypes.Activatable.getActivationStatus(node) == 0;
    }

    private boolean isRoot(Node node) throws RepositoryException {
        return node != null && "/".equals(node.getPath());
    }
}
