/*
 * Checks that the negated live-copy availability rule accepts a templated page of a master site
 * and rejects the copied page and the site root.
 */
package info.magnolia.livecopy.availabilityRules;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;

import javax.jcr.Node;

import org.junit.jupiter.api.Test;

class IsLiveCopyRuleNegateTest {

    @Test
    void isAvailableForTemplatedPagesThatAreNoCopies() throws Exception {
        IsLiveCopyRuleNegate rule = create(IsLiveCopyRuleNegate.class);
        Node site = site("master");
        Node page = add(site, "page", "mgnl:page", "mgnl:template", "test:page");
        Node copy = copyUnderRoot(site, 0).getNode("page");

        assertTrue(rule.isAvailableForItem(JcrItemUtil.getItemId(page)));
        assertFalse(rule.isAvailableForItem(JcrItemUtil.getItemId(copy)));
        // The site root is no copy but has no template, and it is still rejected.
        assertFalse(rule.isAvailableForItem(JcrItemUtil.getItemId(site)));
        // Property ids are checked too: the copy's template property is expected to be available,
        // unlike the copy node that holds it.
        assertTrue(rule.isAvailableForItem(JcrItemUtil.getItemId(copy.getProperty("mgnl:template"))));
    }
}
