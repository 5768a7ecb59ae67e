/*
 * Supplies a CSS class for a content templating element's editor bar. getValue yields
 * mgnlProtectEditorBar when the element's node is a live copy with protected properties, or when
 * its master node has been removed, and an empty Optional otherwise. Repository errors are logged
 * and treated as the empty case.
 */
package info.magnolia.livecopy.templating.styles;

import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.livecopy.jcr.LiveCopyUtils;
import info.magnolia.templating.elements.AbstractContentTemplatingElement;
import info.magnolia.templating.elements.attribute.ElementAttribute;

import java.util.Optional;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Attribute resolves style in case page is live copy and have protected fields,
 * or in case its master node was removed.
 */
public class LiveCopyWithProtectedFieldsStyle implements ElementAttribute<AbstractContentTemplatingElement> {

    private static final Logger log = LoggerFactory.getLogger(LiveCopyWithProtectedFieldsStyle.class);
    private static final String STYLE_PROTECT_BAR = "mgnlProtectEditorBar";


    @Override
    public Optional<String> getValue(AbstractContentTemplatingElement element) {
        try {
            Node node = element.getContent();
            // Java evaluates this as (masterContentIdentifier present and propertiesToIgnore
            // non-empty and the mgnl:isLiveCopy mixin) or master removed, so the removed-master
            // check on its own is enough to return the style.
            if (node.hasProperty("masterContentIdentifier") && hasPropertiesToIgnore(node) &&NodeUtil.hasMixin(node, "mgnl:isLiveCopy") || LiveCopyUtils.isMasterNodeRemoved(node) ) {
                return Optional.of(STYLE_PROTECT_BAR);
            }
        } catch (RepositoryException e) {
            log.error("Unable to resolve style in case live copy node have protected fields.", e);
        }
        return Optional.empty();
    }

    private boolean hasPropertiesToIgnore(Node node) throws RepositoryException {
        if (node.hasProperty("propertiesToIgnore")) {
            // True only when propertiesToIgnore exists and holds at least one value, so an
            // existing but empty multi-value property counts as no protected fields.
            return node.getProperty("propertiesToIgnore").getValues().length > 0;
        }
        return false;
    }
}
