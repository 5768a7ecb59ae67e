// Stand-in for the Magnolia type info.magnolia.personalization.variant.VariantManager: personalized variants of
// a page, kept under its variants node.
package info.magnolia.personalization.variant;

import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public interface VariantManager {

    boolean hasVariant(Node page) throws RepositoryException;

    List<Node> getAllVariants(Node page) throws RepositoryException;

    void deleteVariant(Node variant) throws RepositoryException;
}
