/*
 * Tests the actions on a single live copy node: break, reattach and materialize, and how break
 * behaves without a licence or after the copy is removed. copySite runs before each test and
 * copies a fresh master page, with an area and a component, under the root. The copied page is
 * held in copyPage, and the tests record the events the actions fire on the named buses.
 */
package info.magnolia.livecopy.actions;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.vaadin.ui.UI;

import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.util.List;

import javax.jcr.Node;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LiveCopyLinkActionsTest {

    private Node page;
    private Node copyPage;

    @BeforeEach
    void copySite() throws Exception {
        Node site = site("master");
        page = add(site, "page", "mgnl:page", "title", "Page");
        add(add(page, "main", "mgnl:area"), "teaser", "mgnl:component");
        // The copy of the site is named after it with 0 appended, and the page's copy lies under
        // it.
        copyPage = copyUnderRoot(site, 0).getNode("page");
    }

    /**
     * Each recorded event is cast to ContentChangedEvent, so any other event type on the buses
     * would fail the test here.
     */
    private Object itemIdOf(Object event) {
        return ((ContentChangedEvent) event).getItemId();
    }

    @Test
    void breakDropsTheReferenceAndPropagationLeavesTheCopyAlone() throws Exception {
        // events only records what is fired after the handler is added, so the setup's own changes
        // are not in the lists.
        List<Object> admincentral = events("admincentral");
        List<Object> subapp = events("subapp");
        Node copiedComponent = copyPage.getNode("main/teaser");

        // A break on the page reports on the admincentral bus and a break on the component reports
        // on the subapp bus, one event each, as the assertions below expect.
        create(BreakLiveCopyAction.class, new BreakLiveCopyActionDefinition(), new JcrNodeAdapter(copyPage)).executeAfterConfirmation();
        create(BreakLiveCopyAction.class, new BreakLiveCopyActionDefinition(), new JcrNodeAdapter(copiedComponent)).executeAfterConfirmation();

        // Breaking sets a flag on the copy instead of removing it.
        assertTrue(copyPage.getProperty("liveCopyReferenceDropped").getBoolean());
        assertEquals(List.of(JcrItemUtil.getItemId(copyPage)), admincentral.stream().map(this::itemIdOf).toList());
        assertEquals(List.of(JcrItemUtil.getItemId(copiedComponent)), subapp.stream().map(this::itemIdOf).toList());
        page.setProperty("title", "Changed");
        session().save();
        // Propagation is run on the master through the helper, and the flagged copy keeps its old
        // title.
        component(PropagateMasterContentChangesHelper.class).performMasterContentPropagation(page);
        assertEquals("Page", copyPage.getProperty("title").getString());
    }

    @Test
    void breakIsRefusedWithoutLicence() throws Exception {
        int windows = UI.getCurrent().getWindows().size();
        // execute goes through the licence check; the other tests call executeAfterConfirmation
        // and succeed on the same host, where the licence is refused.
        create(BreakLiveCopyAction.class, new BreakLiveCopyActionDefinition(), new JcrNodeAdapter(copyPage)).execute();
        assertEquals(component(SimpleTranslator.class).translate("license.invalid.error.message"), lastError());
        assertEquals(windows, UI.getCurrent().getWindows().size());
        assertFalse(copyPage.hasProperty("liveCopyReferenceDropped"));
    }

    @Test
    void reattachRemovesTheFlagAndRestoresTheMixin() throws Exception {
        // The broken state is built by hand: the flag is set and the live copy mixin removed.
        copyPage.setProperty("liveCopyReferenceDropped", true);
        copyPage.removeMixin("mgnl:isLiveCopy");
        session().save();
        List<Object> admincentral = events("admincentral");

        create(ReattachLiveCopyAction.class, new ReattachLiveCopyActionDefinition(), new JcrNodeAdapter(copyPage)).executeAfterConfirmation();

        assertFalse(copyPage.hasProperty("liveCopyReferenceDropped"));
        assertTrue(copyPage.isNodeType("mgnl:isLiveCopy"));
        assertEquals(List.of(JcrItemUtil.getItemId(copyPage)), admincentral.stream().map(this::itemIdOf).toList());
    }

    @Test
    void breakAndReattachFailWhenTheCopyIsGone() throws Exception {
        // The adapter is created before the node is removed, so it still points at the missing
        // copy.
        JcrNodeAdapter item = new JcrNodeAdapter(copyPage);
        copyPage.remove();
        session().save();
        assertThrows(RuntimeException.class, () -> create(BreakLiveCopyAction.class, new BreakLiveCopyActionDefinition(), item).executeAfterConfirmation());
        assertThrows(RuntimeException.class, () -> create(ReattachLiveCopyAction.class, new ReattachLiveCopyActionDefinition(), item).executeAfterConfirmation());
    }

    @Test
    void materializeRemovesTheMasterReferencesOfTheWholeTree() throws Exception {
        JcrNodeAdapter item = new JcrNodeAdapter(copyPage);
        create(MaterializeLiveCopyAction.class, new MaterializeLiveCopyActionDefinition(), item).onExecute(item);

        // All three levels of the copied tree are checked, and the node path serves as the failure
        // message.
        for (Node node : List.of(copyPage, copyPage.getNode("main"), copyPage.getNode("main/teaser"))) {
            assertFalse(node.hasProperty("masterContentIdentifier"), node.getPath());
        }
    }
}
