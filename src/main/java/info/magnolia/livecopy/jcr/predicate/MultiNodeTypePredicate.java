package info.magnolia.livecopy.jcr.predicate;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.jackrabbit.commons.predicate.Predicate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accepts nodes whose primary type is one of the given node types; with {@code evaluateSubTypes} also nodes that are
 * of one of them through inheritance or a mixin.
 */
public class MultiNodeTypePredicate implements Predicate {

    private static final Logger log = LoggerFactory.getLogger(MultiNodeTypePredicate.class);

    private final String[] nodeTypes;
    private final boolean evaluateSubTypes;

    public MultiNodeTypePredicate(String[] nodeTypes, boolean evaluateSubTypes) {
        this.nodeTypes = nodeTypes;
        this.evaluateSubTypes = evaluateSubTypes;
    }

    @Override
    public boolean evaluate(Object object) {
        if (!(object instanceof Node)) {
            return false;
        }
        Node node = (Node) object;
        try {
            for (String nodeType : nodeTypes) {
                if (evaluateSubTypes ? node.isNodeType(nodeType) : node.getPrimaryNodeType().getName().equals(nodeType)) {
                    return true;
                }
            }
        } catch (RepositoryException e) {
            log.error("Can't read the node type of {}", node, e);
        }
        return false;
    }
}
