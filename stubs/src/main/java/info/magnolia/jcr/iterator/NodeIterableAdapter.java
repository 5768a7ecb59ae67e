// Stand-in for the Magnolia type info.magnolia.jcr.iterator.NodeIterableAdapter: a node iterator as an Iterable.
package info.magnolia.jcr.iterator;

import java.util.Iterator;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

public class NodeIterableAdapter implements Iterable<Node> {

    private final NodeIterator iterator;

    public NodeIterableAdapter(NodeIterator iterator) {
        this.iterator = iterator;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<Node> iterator() {
        return iterator;
    }
}
