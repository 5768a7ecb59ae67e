/*
 * Decides whether an action is offered for a selected item: a node item passes only when the node
 * has a mgnl:template property and lacks the mgnl:isLiveCopy mixin, while property items and items
 * that are not JCR ids always pass.
 */
package info.magnolia.livecopy.availabilityRules;

import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.jcr.util.SessionUtil;
import info.magnolia.ui.api.availability.AbstractAvailabilityRule;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;
import info.magnolia.ui.vaadin.integration.jcr.JcrPropertyItemId;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Availability rule that is true for nodes carrying a template (pages) which are not live copies.
 */
public class IsLiveCopyRuleNegate extends AbstractAvailabilityRule{

    private static final Logger log = LoggerFactory.getLogger(IsLiveCopyRuleNegate.class);

    @Override
    public boolean isAvailableForItem(Object itemId) {
        // Property ids are JcrItemIds too, so they are excluded here and fall through to the final
        // true.
        if (itemId instanceof JcrItemId && !(itemId instanceof JcrPropertyItemId)) {
            JcrItemId jcrItemId = (JcrItemId) itemId;
            Node node = SessionUtil.getNodeByIdentifier(jcrItemId.getWorkspace(), jcrItemId.getUuid());
            try {
                return node != null && node.hasProperty("mgnl:template") && !NodeUtil.hasMixin(node, "mgnl:isLiveCopy");
            } catch (RepositoryException e) {
                // A repository error denies availability instead of propagating.
                log.warn("Error evaluating is live copy rule for node [{}], returning false: {}", NodeUtil.getPathIfPossible(node), e.getMessage());
                return false;
            }
        }
        return true;
    }
}
