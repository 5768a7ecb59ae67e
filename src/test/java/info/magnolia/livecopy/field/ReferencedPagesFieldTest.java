/*
 * Checks the field that lists a page's master and its live copies in a page dialog. Built through
 * the field factory without a licence, the field shows an empty layout and reports the licence
 * error. To test the listing anyway, a helper sets the field's private node and calls its private
 * reference lookup and grid fill by reflection, then reads the table that results. The tests check
 * the row order, the icons, the status colours, the location a click opens, and the single
 * no-references row.
 */
package info.magnolia.livecopy.field;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.vaadin.ui.CssLayout;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;

import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.location.Location;
import info.magnolia.ui.api.location.LocationChangedEvent;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import javax.jcr.Node;

import org.junit.jupiter.api.Test;

class ReferencedPagesFieldTest {

    /** The field of a page dialog, placed in the dialog's layout, with the content it shows without licence. */
    private ReferencedPagesField field(Node page) throws Exception {
        ReferencedPagesField field = (ReferencedPagesField) component(FieldFactoryFactory.class)
                .createFieldFactory(new ReferencedPagesFieldDefinition(), component(ComponentProvider.class), new JcrNodeAdapter(page)).createField();
        // Places the field in a layout the way a dialog would; the layout itself is not kept.
        new VerticalLayout(field);
        // The field's first child is a CssLayout, and it must stay empty without a licence.
        assertEquals(0, ((CssLayout) ((HasComponents) field).iterator().next()).getComponentCount());
        return field;
    }

    /** The listing behind the licence check. */
    private Table listing(Node page) throws Exception {
        ReferencedPagesField field = field(page);
        // Reflection sets the private node field and calls the private getReferences and
        // addReferencesToGrid, the listing that sits behind the licence check.
        Field node = ReferencedPagesField.class.getDeclaredField("node");
        node.setAccessible(true);
        node.set(field, page);
        Method getReferences = ReferencedPagesField.class.getDeclaredMethod("getReferences");
        Method addReferencesToGrid = ReferencedPagesField.class.getDeclaredMethod("addReferencesToGrid", Set.class);
        getReferences.setAccessible(true);
        addReferencesToGrid.setAccessible(true);
        // The result of getReferences is passed straight to addReferencesToGrid, which takes a
        // Set.
        addReferencesToGrid.invoke(field, getReferences.invoke(field));
        return find((HasComponents) field, Table.class);
    }

    private List<String> column(Table table, String property) {
        List<String> values = new ArrayList<>();
        // Each cell holds a Label, so a column's values are the labels' texts in the table's item
        // order.
        table.getItemIds().forEach(id -> values.add(((Label) table.getItem(id).getItemProperty(property).getValue()).getValue()));
        return values;
    }

    @Test
    void listsTheMasterThenItsCopiesAndOpensTheClickedOne() throws Exception {
        Node page = add(site("master"), "page", "mgnl:page");
        Node later = site("b");
        Node earlier = site("a");
        createLiveCopy(page, later.getPath());
        // The short pause gives the two copies different creation times. The assertion below
        // expects the copy under site b, made first, before the one under site a.
        Thread.sleep(5);
        createLiveCopy(page, earlier.getPath());
        // The first copy gets a lastActivated date and the second is marked as dropped; this
        // yields the green status and the disable_updates icon checked below.
        later.getNode("page").setProperty("mgnl:lastActivated", Calendar.getInstance());
        earlier.getNode("page").setProperty("liveCopyReferenceDropped", true);
        session().save();
        List<Object> events = events("admincentral");

        Table table = listing(page);

        assertEquals(List.of(page.getPath(), later.getPath() + "/page", earlier.getPath() + "/page"), column(table, "path"));
        assertEquals(List.of("icon-livecopy_master", "icon-livecopy_slave", "icon-disable_updates"),
                column(table, "icon").stream().map(html -> html.replaceAll(".*class=\"([^\"]*)\".*", "$1")).toList());
        assertTrue(column(table, "status").get(0).contains("color-red"));
        assertTrue(column(table, "status").get(1).contains("color-green"));
        // Clicking the second row, the copy under site b, must post a location change on the
        // admincentral events to the pages browser with that copy's path.
        Object row = new ArrayList<>(table.getItemIds()).get(1);
        table.getListeners(ItemClickEvent.class).forEach(listener -> ((ItemClickEvent.ItemClickListener) listener)
                .itemClick(new ItemClickEvent(table, table.getItem(row), row, "path", null)));
        Location location = ((LocationChangedEvent) events.get(0)).getNewLocation();
        assertEquals(List.of("pages", "browser", later.getPath() + "/page"), List.of(location.getAppName(), location.getSubAppId(), location.getParameter()));
    }

    @Test
    void saysNoReferencesForAPageWithoutCopies() throws Exception {
        Node site = site("master");
        Node page = add(site, "page", "mgnl:page");
        // The page has a copy, but the sub-page added after copying has none, so its listing is
        // one row with the translated no-references text.
        createLiveCopy(page, site("copy").getPath());
        Node subPage = add(page, "sub", "mgnl:page");

        assertEquals(List.of(component(SimpleTranslator.class).translate("contentreferences.controls.noReferences")), column(listing(subPage), "noReferences"));
    }

    @Test
    void showsNothingWithoutLicence() throws Exception {
        field(add(site("master"), "page", "mgnl:page"));
        // Without a licence, the field reports the translated licence error.
        assertEquals(component(SimpleTranslator.class).translate("license.invalid.error.message"), lastError());
    }
}
