// Stand-in for the Magnolia type info.magnolia.jcr.util.NodeUtil: tree navigation, ordering and moves on JCR nodes.
package info.magnolia.jcr.util;

import info.magnolia.context.MgnlContext;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.nodetype.NodeType;

import org.apache.commons.lang3.StringUtils;
import org.apache.jackrabbit.commons.predicate.Predicate;

public final class NodeUtil {

    private NodeUtil() {
    }

    /**
     * The nearest ancestor (not the node itself) of the given type, or null.
     */
    public static Node getNearestAncestorOfType(Node node, String nodeType) throws RepositoryException {
        Node current = node;
        while (current.getDepth() > 0) {
            current = current.getParent();
            if (current.isNodeType(nodeType)) {
                return current;
            }
        }
        return null;
    }

    public static boolean hasMixin(Node node, String mixinName) throws RepositoryException {
        for (NodeType mixin : node.getMixinNodeTypes()) {
            if (mixin.getName().equals(mixinName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * All descendants, depth first, parents before their children.
     */
    public static Iterable<Node> collectAllChildren(Node node) throws RepositoryException {
        return collectAllChildren(node, object -> true);
    }

    /**
     * The descendants at any depth that match the predicate.
     */
    public static Iterable<Node> collectAllChildren(Node node, Predicate predicate) throws RepositoryException {
        List<Node> nodes = new ArrayList<>();
        collect(node, predicate, nodes);
        return nodes;
    }

    private static void collect(Node node, Predicate predicate, List<Node> nodes) throws RepositoryException {
        NodeIterator children = node.getNodes();
        while (children.hasNext()) {
            Node child = children.nextNode();
            if (predicate.evaluate(child)) {
                nodes.add(child);
            }
            collect(child, predicate, nodes);
        }
    }

    /**
     * Creates the missing nodes of the path below the parent (a leading slash is relative to it) with the given type.
     */
    public static Node createPath(Node parent, String path, String nodeType) throws RepositoryException {
        Node current = parent;
        for (String name : StringUtils.split(path, '/')) {
            current = current.hasNode(name) ? current.getNode(name) : current.addNode(name, nodeType);
        }
        return current;
    }

    /**
     * Renames the node, keeping its place among its siblings.
     */
    public static void renameNode(Node node, String newName) throws RepositoryException {
        Node parent = node.getParent();
        Node next = getSiblingAfter(node);
        node.getSession().move(node.getPath(), childPath(parent, newName));
        if (next != null) {
            parent.orderBefore(newName, next.getName());
        }
    }

    public static void moveNode(Node node, Node newParent) throws RepositoryException {
        node.getSession().move(node.getPath(), childPath(newParent, node.getName()));
    }

    public static void moveNodeAfter(Node nodeToMove, Node target) throws RepositoryException {
        Node targetParent = target.getParent();
        if (!isSame(nodeToMove.getParent(), targetParent)) {
            moveNode(nodeToMove, targetParent);
        }
        orderAfter(nodeToMove, target.getName());
    }

    public static void orderBefore(Node node, String siblingName) throws RepositoryException {
        node.getParent().orderBefore(node.getName(), siblingName);
    }

    /**
     * A null sibling name fails at getNode here, while Magnolia's NodeUtil orders the node first
     * in that case.
     */
    public static void orderAfter(Node node, String siblingName) throws RepositoryException {
        Node sibling = node.getParent().getNode(siblingName);
        Node next = getSiblingAfter(sibling);
        if (next != null && isSame(next, node)) {
            return;
        }
        node.getParent().orderBefore(node.getName(), next == null ? null : next.getName());
    }

    public static void orderFirst(Node node) throws RepositoryException {
        Node first = node.getParent().getNodes().nextNode();
        if (!isSame(first, node)) {
            orderBefore(node, first.getName());
        }
    }

    public static boolean isFirstSibling(Node node) throws RepositoryException {
        return getSiblingBefore(node) == null;
    }

    public static Node getSiblingBefore(Node node) throws RepositoryException {
        Node before = null;
        NodeIterator siblings = node.getParent().getNodes();
        while (siblings.hasNext()) {
            Node sibling = siblings.nextNode();
            if (isSame(sibling, node)) {
                return before;
            }
            before = sibling;
        }
        return null;
    }

    private static Node getSiblingAfter(Node node) throws RepositoryException {
        NodeIterator siblings = node.getParent().getNodes();
        while (siblings.hasNext()) {
            if (isSame(siblings.nextNode(), node)) {
                return siblings.hasNext() ? siblings.nextNode() : null;
            }
        }
        return null;
    }

    /**
     * The other children of the node's parent that match the predicate.
     */
    public static Iterable<Node> getSiblings(Node node, Predicate predicate) throws RepositoryException {
        List<Node> siblings = new ArrayList<>();
        NodeIterator children = node.getParent().getNodes();
        while (children.hasNext()) {
            Node sibling = children.nextNode();
            if (!isSame(sibling, node) && predicate.evaluate(sibling)) {
                siblings.add(sibling);
            }
        }
        return siblings;
    }

    public static boolean isSame(Node first, Node second) throws RepositoryException {
        return first.getIdentifier().equals(second.getIdentifier());
    }

    /**
     * A null workspace or identifier is passed straight on here, while Magnolia's NodeUtil returns
     * null for either.
     */
    public static Node getNodeByIdentifier(String workspace, String identifier) throws RepositoryException {
        return MgnlContext.getJCRSession(workspace).getNodeByIdentifier(identifier);
    }

    public static String getPathIfPossible(Node node) {
        try {
            return node == null ? null : node.getPath();
        } catch (RepositoryException e) {
            return "<not available>";
        }
    }

    private static String childPath(Node parent, String name) throws RepositoryException {
        return parent.getDepth() == 0 ? "/" + name : parent.getPath() + "/" + name;
    }
}
