// Stand-in for the Magnolia type info.magnolia.templating.elements.attribute.ElementAttribute: a value the page
// editor adds to an element.
package info.magnolia.templating.elements.attribute;

import java.util.Optional;

public interface ElementAttribute<E> {

    Optional<String> getValue(E element);
}
