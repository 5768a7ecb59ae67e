// Stand-in for the Magnolia type info.magnolia.personalization.variant.CopyVariantManager: a page has variants
// when it has a variants child; they are that node's children.
package info.magnolia.personalization.variant;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

public class CopyVariantManager implements VariantManager {

    private static final String VARIANTS = "variants";

    @Override
    public boolean hasVariant(Node page) throws RepositoryException {
        return page.hasNode(VARIANTS);
    }

    @Override
    public List<Node> getAllVariants(Node page) throws RepositoryException {
        List<Node> variants = new ArrayList<>();
        if (hasVariant(page)) {
            NodeIterator children = page.getNode(VARIANTS).getNodes();
            while (children.hasNext()) {
                variants.add(children.nextNode());
            }
        }
        return variants;
    }

    @Override
    public void deleteVariant(Node variant) throws RepositoryException {
        variant.remove();
    }
}
