// Stand-in for the Magnolia type info.magnolia.templating.elements.AbstractContentTemplatingElement: a page
// editor element rendered for a content node.
package info.magnolia.templating.elements;

import javax.jcr.Node;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class AbstractContentTemplatingElement {

    private Node content;
}
