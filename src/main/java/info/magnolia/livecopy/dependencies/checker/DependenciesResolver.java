package info.magnolia.livecopy.dependencies.checker;

import java.util.Collection;

import javax.jcr.Node;

/**
 * Finds the dependencies of a node; implementations decide which nodes count.
 */
public interface DependenciesResolver {

    /**
     * Returns dependencies for a given node.
     */
    Collection<Dependency> resolve(Node node);
}
