/*
 * Tests how changes to a master page are carried to its live copy. copySite builds a master site
 * with a page, two components using a template that has a link field, and two sub pages, and
 * copies it under the root. propagate runs the action on one node with its recursive and
 * autoRewire flags. The tests then compare the copy with the master after property, child, order,
 * name and variant changes, and also check copied nodes that are protected or flagged as dropped.
 */
package info.magnolia.livecopy.actions;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.livecopy.LiveCopyModule;
import info.magnolia.ui.form.field.definition.LinkFieldDefinition;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.Session;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PropagateMasterContentChangesActionTest {

    private Node site;
    private Node page;
    private Node main;
    private Node copySite;

    /** A master site holding a page with two components (with a link field) and two sub pages, copied under the root. */
    @BeforeEach
    void copySite() throws Exception {
        // The link field is registered as the dialog of the "test:link" template, so components
        // with that template have a link property to rewire.
        LinkFieldDefinition link = new LinkFieldDefinition();
        link.setName("link");
        link.setTargetWorkspace("website");
        registerTemplate("test:link", link);
        site = site("master");
        page = add(site, "page", "mgnl:page", "title", "Page", "keep", "master");
        main = add(page, "main", "mgnl:area");
        add(main, "first", "mgnl:component", "mgnl:template", "test:link", "text", "first");
        add(main, "second", "mgnl:component", "mgnl:template", "test:link", "text", "second");
        add(page, "sub1", "mgnl:page", "title", "Sub 1");
        add(page, "sub2", "mgnl:page");
        copySite = copyUnderRoot(site, 0);
    }

    /**
     * A new definition is built on each call, so the recursive and autoRewire flags never carry
     * over from one call to another.
     */
    private void propagate(Node node, boolean recursive, boolean autoRewire) throws Exception {
        PropagateMasterContentChangesActionDefinition definition = new PropagateMasterContentChangesActionDefinition();
        definition.setRecursive(recursive);
        definition.setAutoRewire(autoRewire);
        JcrItemAdapter item = new JcrNodeAdapter(node);
        create(PropagateMasterContentChangesAction.class, definition, List.of(item)).executeOnItem(item);
    }

    private Node copy(String relativePath) throws Exception {
        return copySite.getNode(relativePath);
    }

    /**
     * The name of each child is the text after the last '/' of its toString, in the order getNodes
     * returns.
     */
    private List<String> children(Node node) throws Exception {
        List<String> names = new ArrayList<>();
        node.getNodes().forEachRemaining(child -> names.add(child.toString().substring(child.toString().lastIndexOf('/') + 1)));
        return names;
    }

    @Test
    void carriesChangesOfTheMasterPageToItsCopies() throws Exception {
        page.setProperty("title", "New title");
        // Several changes are saved together: a property is changed, one component is removed and
        // another added, and a sub page is removed. An area is then added only to the copy.
        main.getNode("first").remove();
        Node added = main.addNode("third", "mgnl:component");
        added.setProperty("text", "third");
        page.getNode("sub1").remove();
        session().save();
        add(copy("page"), "local", "mgnl:area");

        propagate(page, false, false);

        assertEquals("New title", copy("page").getProperty("title").getString());
        // "first" is gone, and the new "third" follows "second" as it does in the master.
        assertEquals(List.of("second", "third"), children(copy("page/main")));
        // A node that exists only in the copy survives propagation.
        assertTrue(copy("page").hasNode("local"));
        Node third = copy("page/main/third");
        assertEquals(added.getIdentifier(), third.getProperty("masterContentIdentifier").getString());
        assertTrue(third.isNodeType("mgnl:isLiveCopy"));
        assertEquals("third", third.getProperty("text").getString());
    }

    @Test
    void copiesPropertiesButTheHiddenOnes() throws Exception {
        // The time is taken before the change, so the copy's mgnl:lastModified must not be earlier
        // than it.
        Calendar before = Calendar.getInstance();
        page.setProperty("subtitle", "added");
        page.getProperty("keep").remove();
        // mgnl:template is copied across, while mgnl:comment is kept off the copy.
        page.setProperty("mgnl:template", "test:article");
        page.setProperty("mgnl:comment", "not copied");
        session().save();

        propagate(page, false, false);

        Node copy = copy("page");
        assertEquals("added", copy.getProperty("subtitle").getString());
        assertFalse(copy.hasProperty("keep"));
        assertEquals("test:article", copy.getProperty("mgnl:template").getString());
        assertFalse(copy.hasProperty("mgnl:comment"));
        assertFalse(copy.getProperty("mgnl:lastModified").getDate().before(before));
        // Only the propagated page is touched; the copied site root gets no modification date.
        assertFalse(copySite.hasProperty("mgnl:lastModified"));
    }

    @Test
    void followsTheOrderMovesAndNamesOfTheMaster() throws Exception {
        // A second master page is copied into the same copy site, so a move under it has a
        // matching target in the copy.
        Node other = add(site, "other", "mgnl:page");
        createLiveCopy(other, copySite.getPath());
        Node news = add(page.getNode("sub1"), "news", "mgnl:page");
        main.orderBefore("second", "first");
        page.orderBefore("sub2", "sub1");
        session().move(page.getNode("sub1").getPath(), other.getPath() + "/sub1");
        session().save();
        // Page name propagation is switched on for the shared module and reset in finally, so
        // other tests keep the default.
        component(LiveCopyModule.class).setPropagatePageNameChanges(true);
        try {
            // Each changed master node is propagated on its own: the reordered page, the moved sub
            // page and the new page below it.
            propagate(page, false, false);
            propagate(other.getNode("sub1"), false, false);
            propagate(news, false, false);
            assertEquals(List.of("second", "first"), children(copy("page/main")));
            // sub1 has left the copied page, and main is now followed only by sub2.
            assertEquals(List.of("main", "sub2"), children(copy("page")));
            assertEquals(List.of("sub1"), children(copy("other")));

            // A move within the same parent renames the page, and the copy follows because page
            // name propagation is on.
            session().move(page.getPath(), site.getPath() + "/renamed");
            session().save();
            propagate(site.getNode("renamed"), false, false);
            assertTrue(copySite.hasNode("renamed"));
            assertFalse(copySite.hasNode("page"));
        } finally {
            component(LiveCopyModule.class).setPropagatePageNameChanges(false);
        }
    }

    @Test
    void leavesProtectedFieldsAndDroppedCopiesAlone() throws Exception {
        // propertiesToIgnore on the copy protects "keep", and liveCopyReferenceDropped on the
        // copied component keeps it from being updated.
        copy("page").setProperty("propertiesToIgnore", new String[]{"keep"});
        copy("page").setProperty("keep", "copy");
        copy("page/main/first").setProperty("liveCopyReferenceDropped", true);
        session().save();
        page.setProperty("keep", "changed");
        main.getNode("first").setProperty("text", "changed");
        session().save();

        propagate(page, false, false);

        assertEquals("copy", copy("page").getProperty("keep").getString());
        assertEquals("first", copy("page/main/first").getProperty("text").getString());
    }

    @Test
    void reachesSubPagesAndRewiresLinksOnRequest() throws Exception {
        // The new component links to sub2 by identifier and exists only in the master until it is
        // propagated.
        Node linking = add(main, "linking", "mgnl:component", "mgnl:template", "test:link", "link", page.getNode("sub2").getIdentifier());
        page.getNode("sub1").setProperty("title", "Changed");
        session().save();

        // recursive also reaches sub1, and autoRewire points the copied link at the copy of sub2
        // instead of the master page.
        propagate(page, true, true);

        assertEquals("Changed", copy("page/sub1").getProperty("title").getString());
        assertEquals(linking.getIdentifier(), copy("page/main/linking").getProperty("masterContentIdentifier").getString());
        assertEquals(copy("page/sub2").getIdentifier(), copy("page/main/linking").getProperty("link").getString());
    }

    @Test
    void copiesAndRemovesPersonalizedVariants() throws Exception {
        // A personalized variant is stored under a "variants" child and points back to its page
        // through mgnl:variationOf.
        page.addMixin("mgnl:hasVariant");
        Node variant = page.addNode("variants", "mgnl:variants").addNode("variant-0", "mgnl:page");
        variant.addMixin("mgnl:variant");
        variant.setProperty("mgnl:variationOf", page.getIdentifier());
        variant.setProperty("title", "Variant");
        session().save();

        propagate(page, false, false);

        Node copiedVariant = copy("page/variants/variant-0");
        assertTrue(copiedVariant.isNodeType("mgnl:variant"));
        assertEquals("Variant", copiedVariant.getProperty("title").getString());
        // The copied variant points at the copied page, not at the master.
        assertEquals(copy("page").getIdentifier(), copiedVariant.getProperty("mgnl:variationOf").getString());

        // Removing the variant in the master and propagating again removes it from the copy.
        variant.remove();
        session().save();
        propagate(page, false, false);
        assertFalse(copy("page/variants").hasNode("variant-0"));
    }
}
