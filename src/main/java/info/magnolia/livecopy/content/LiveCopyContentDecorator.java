/*
 * Hides JCR properties of decorated nodes, letting only ordinary content properties and a few
 * allowed "mgnl:" properties through. The property predicate keeps a property only if three tests
 * pass: the inherited hiding predicate accepts it, its name is whitelisted or carries none of the
 * live copy markers, and the parent node's "propertiesToIgnore" list does not name it.
 */
package info.magnolia.livecopy.content;

import com.google.common.collect.ImmutableList;

import info.magnolia.jcr.decoration.NodePredicateContentDecorator;
import info.magnolia.jcr.predicate.JCRPropertyHidingPredicate;
import info.magnolia.jcr.util.PropertyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.RepositoryException;

public class LiveCopyContentDecorator extends NodePredicateContentDecorator {

    /**
     * Names kept visible even though they contain "mgnl:", which would otherwise hide them.
     */
    public static final List<String> WHITELISTED_PROPERTIES = ImmutableList.of("mgnl:template", "mgnl:assignedSegments", "mgnl:variantTitle", "mgnl:hideOriginal");

    public LiveCopyContentDecorator() {
        setPropertyPredicate(new JCRPropertyHidingPredicate() {
            @Override
            public boolean evaluateTyped(Property property) {
                try {
                    // Example: "title" stays unless listed in the parent's propertiesToIgnore,
                    // "mgnl:template" stays, while "mgnl:lastModified" and
                    // "masterContentIdentifier" are hidden.
                    return super.evaluateTyped(property) &&
                            (WHITELISTED_PROPERTIES.contains(property.getName()) ||
                                    !(property.getName().contains("mgnl:") ||
                                      property.getName().startsWith("masterContent") ||
                                      property.getName().startsWith("propertiesToIgnore"))) &&
                            !getPropertiesToIgnore(property.getParent()).contains(property.getName());
                } catch (RepositoryException e) {
                    // evaluateTyped cannot declare RepositoryException, so it is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }

            private List<String> getPropertiesToIgnore(Node node) {
                // Read again for every property checked; when the parent has no such property the
                // value is null and an empty list comes back, so nothing extra is hidden.
                List<String> propertiesToIgnore = (List<String>) PropertyUtil.getPropertyValueObject(node, "propertiesToIgnore");
                return Optional.ofNullable(propertiesToIgnore).orElse(new ArrayList<>());
            }
        });
    }
}
