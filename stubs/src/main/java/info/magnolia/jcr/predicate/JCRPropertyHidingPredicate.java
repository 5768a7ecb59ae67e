// Stand-in for the Magnolia type info.magnolia.jcr.predicate.JCRPropertyHidingPredicate: hides jcr: properties.
package info.magnolia.jcr.predicate;

import javax.jcr.Property;
import javax.jcr.RepositoryException;

import org.apache.jackrabbit.commons.predicate.Predicate;

public class JCRPropertyHidingPredicate implements Predicate {

    @Override
    public boolean evaluate(Object object) {
        return object instanceof Property && evaluateTyped((Property) object);
    }

    public boolean evaluateTyped(Property property) {
        try {
            return !property.getName().startsWith("jcr:");
        } catch (RepositoryException e) {
            throw new RuntimeException(e);
        }
    }
}
