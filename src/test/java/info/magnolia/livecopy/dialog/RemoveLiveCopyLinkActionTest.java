/*
 * Checks that removing the live-copy link from a copied component drops only that node's
 * masterContentIdentifier property and mgnl:isLiveCopy mixin, and leaves the copied page above it
 * linked.
 */
package info.magnolia.livecopy.dialog;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.jcr.Node;

import org.junit.jupiter.api.Test;

class RemoveLiveCopyLinkActionTest {

    @Test
    void removesTheLinkOfThatNodeOnly() throws Exception {
        Node site = site("master");
        // Builds page, area and component in one nesting, so the copy holds a component two levels
        // below its page.
        add(add(add(site, "page", "mgnl:page"), "main", "mgnl:area"), "teaser", "mgnl:component");
        Node copyPage = copyUnderRoot(site, 0).getNode("page");
        Node copiedComponent = copyPage.getNode("main/teaser");

        // The action is created with its definition and an adapter of the copied component, and
        // only that node is passed to it.
        create(RemoveLiveCopyLinkAction.class, new RemoveLiveCopyLinkActionDefinition(), new JcrNodeAdapter(copiedComponent)).removeLiveCopyLink();

        assertFalse(copiedComponent.hasProperty("masterContentIdentifier"));
        assertFalse(copiedComponent.isNodeType("mgnl:isLiveCopy"));
        assertTrue(copyPage.hasProperty("masterContentIdentifier"));
        assertTrue(copyPage.isNodeType("mgnl:isLiveCopy"));
    }
}
