// Stand-in for the Magnolia type info.magnolia.jcr.predicate.NodeTypePredicate: accepts nodes of the given type.
package info.magnolia.jcr.predicate;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.jackrabbit.commons.predicate.Predicate;

public class NodeTypePredicate implements Predicate {

    private final String nodeType;

    public NodeTypePredicate(String nodeType) {
        this.nodeType = nodeType;
    }

    @Override
    public boolean evaluate(Object object) {
        try {
            // Subtypes and mixins also match here, through isNodeType; Magnolia's one-argument
            // predicate checks only the primary type.
            return object instanceof Node && ((Node) object).isNodeType(nodeType);
        } catch (RepositoryException e) {
            return false;
        }
    }
}
