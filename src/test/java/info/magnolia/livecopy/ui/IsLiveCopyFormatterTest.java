/*
 * Checks the cell formatter of the live-copy column, built from its definition. A copy shows the
 * slave icon with its master's path as title, and a dropped copy shows the disable_updates icon. A
 * master shows the master icon, and a page with no live-copy role gets an empty cell.
 */
package info.magnolia.livecopy.ui;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.vaadin.v7.ui.Table;

import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;

import javax.jcr.Node;

import org.junit.jupiter.api.Test;

class IsLiveCopyFormatterTest {

    @Test
    void showsWhatANodeIsInTheLiveCopyColumn() throws Exception {
        IsLiveCopyDefinition definition = new IsLiveCopyDefinition();
        IsLiveCopyFormatter formatter = (IsLiveCopyFormatter) create(definition.getFormatterClass(), definition);
        Node site = site("master");
        Node master = add(site, "page", "mgnl:page");
        // The copied site root is the copy whose master is the site; the page inside it is then
        // marked as dropped.
        Node copy = copyUnderRoot(site, 0);
        Node dropped = copy.getNode("page");
        dropped.setProperty("liveCopyReferenceDropped", true);
        session().save();

        assertEquals("<span class=\"icon-livecopy_slave\" title=\"MasterContent: " + site.getPath() + "\"></span>", cell(formatter, copy));
        assertTrue(cell(formatter, dropped).contains("icon-disable_updates"));
        assertTrue(cell(formatter, site).contains("icon-livecopy_master"));
        assertEquals("", cell(formatter, add(master, "plain", "mgnl:page")));
    }

    private String cell(IsLiveCopyFormatter formatter, Node node) throws Exception {
        // The item id is passed with the column id isLiveCopy, and the generated component is read
        // as an IsLiveCopyLabel.
        return ((IsLiveCopyLabel) formatter.generateCell(new Table(), JcrItemUtil.getItemId(node), "isLiveCopy")).getValue();
    }
}
