// Stand-in for the Magnolia type info.magnolia.jcr.decoration.NodePredicateContentDecorator: wraps nodes so that
// the properties its predicate refuses are hidden, in the node and in the children and parent reached from it.
package info.magnolia.jcr.decoration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;

import org.apache.jackrabbit.commons.iterator.NodeIteratorAdapter;
import org.apache.jackrabbit.commons.iterator.PropertyIteratorAdapter;
import org.apache.jackrabbit.commons.predicate.Predicate;

public class NodePredicateContentDecorator {

    private Predicate propertyPredicate = object -> true;

    public void setPropertyPredicate(Predicate propertyPredicate) {
        this.propertyPredicate = propertyPredicate;
    }

    public boolean evaluateProperty(Property property) {
        return propertyPredicate.evaluate(property);
    }

    public Node wrapNode(Node node) {
        // Only the no-argument getProperties and getNodes are filtered or wrapped here; their
        // name-pattern overloads return the plain node's items unfiltered and unwrapped, unlike
        // Magnolia's decorated nodes, which apply the predicate to those too.
        return (Node) Proxy.newProxyInstance(Node.class.getClassLoader(), new Class<?>[]{Node.class}, (proxy, method, args) -> {
            String name = method.getName();
            int argCount = args == null ? 0 : args.length;
            if (name.equals("getProperties") && argCount == 0) {
                List<Property> visible = new ArrayList<>();
                PropertyIterator properties = node.getProperties();
                while (properties.hasNext()) {
                    Property property = properties.nextProperty();
                    if (evaluateProperty(property)) {
                        visible.add(property);
                    }
                }
                return new PropertyIteratorAdapter(visible);
            } else if (name.equals("hasProperty")) {
                return node.hasProperty((String) args[0]) && evaluateProperty(node.getProperty((String) args[0]));
            } else if (name.equals("getProperty")) {
                Property property = node.getProperty((String) args[0]);
                if (!evaluateProperty(property)) {
                    throw new PathNotFoundException(args[0] + " is hidden");
                }
                return property;
            } else if (name.equals("getNodes") && argCount == 0) {
                return wrapNodes(node.getNodes());
            } else if (name.equals("getNode") || name.equals("getParent")) {
                return wrapNode((Node) invoke(node, method, args));
            } else if (name.equals("toString")) {
                return node.toString();
            }
            return invoke(node, method, args);
        });
    }

    private NodeIterator wrapNodes(NodeIterator nodes) {
        List<Node> wrapped = new ArrayList<>();
        while (nodes.hasNext()) {
            wrapped.add(wrapNode(nodes.nextNode()));
        }
        return new NodeIteratorAdapter(wrapped);
    }

    private static Object invoke(Node node, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(node, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
