/*
 * Drives the Pages app edit dialog on a copied text component to check its per-field protect
 * toggles. Toggling a field and committing records its name in the copy's propertiesToIgnore. A
 * later propagation from the master then leaves that field alone, and toggling it again clears the
 * list. The setup registers a dialog with title and text fields for one template, builds a master
 * site with one component of that template, and copies the site. A master, and a presenter started
 * directly instead of through the edit action, show no toggles.
 */
package info.magnolia.livecopy.editor;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.common.collect.Iterables;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import info.magnolia.livecopy.actions.PropagateMasterContentChangesHelper;
import info.magnolia.livecopy.editor.component.ProtectFieldButton;
import info.magnolia.pages.app.action.EditElementAction;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.definition.FormDialogDefinition;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.form.field.definition.ConfiguredFieldDefinition;
import info.magnolia.ui.vaadin.form.FormSection;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.util.List;

import javax.jcr.Node;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LiveCopyAwareFormDialogPresenterTest {

    /**
     * The dialog definition registered for the test:text template; the second test reuses it to
     * start the presenter directly.
     */
    private FormDialogDefinition dialog;
    private Node master;
    private Node copy;

    @BeforeEach
    void copySite() throws Exception {
        ConfiguredFieldDefinition title = new ConfiguredFieldDefinition();
        title.setName("title");
        ConfiguredFieldDefinition text = new ConfiguredFieldDefinition();
        text.setName("text");
        dialog = registerTemplate("test:text", title, text);
        Node site = site("master");
        Node page = add(site, "page", "mgnl:page");
        // The component carries the template id that links it to the registered dialog, plus
        // starting values for both dialog fields.
        master = add(add(page, "main", "mgnl:area"), "text", "mgnl:component", "mgnl:template", "test:text", "title", "Title", "text", "Text");
        copy = copyUnderRoot(site, 0).getNode("page/main/text");
    }

    /** Edits the node's component in the Pages app, with the action the host creates, and answers the dialog it opens. */
    private Window edit(Node node) throws Exception {
        create(EditElementAction.class, new JcrNodeAdapter(node)).execute();
        // The newest window of the current UI is taken as the dialog that the action just opened.
        return Iterables.getLast(UI.getCurrent().getWindows());
    }

    /**
     * Looks up the protect button in the form row captioned with the field name; returns null when
     * no row carries that caption, which the second test checks for.
     */
    private ProtectFieldButton toggle(Window dialog, String field) {
        for (Component row : find(dialog, FormSection.class)) {
            if (field.equals(row.getCaption())) {
                return find(row, ProtectFieldButton.class);
            }
        }
        return null;
    }

    @Test
    void protectsTheToggledFieldsOfACopyFromPropagation() throws Exception {
        Window dialog = edit(copy);
        toggle(dialog, "title").click();
        click(dialog, "commit");
        assertEquals(List.of("title"), values(copy, "propertiesToIgnore"));

        master.setProperty("title", "New title");
        master.setProperty("text", "New text");
        session().save();
        // Propagation starts from the page two levels above the component, after the master's new
        // values have been saved.
        component(PropagateMasterContentChangesHelper.class).performMasterContentPropagation(master.getParent().getParent());
        assertEquals("Title", copy.getProperty("title").getString());
        assertEquals("New text", copy.getProperty("text").getString());

        // A second toggle on the same field removes it again, leaving an empty list.
        dialog = edit(copy);
        toggle(dialog, "title").click();
        click(dialog, "commit");
        assertEquals(List.of(), values(copy, "propertiesToIgnore"));
    }

    @Test
    void offersNoTogglesForMastersOrOtherActions() throws Exception {
        assertNull(toggle(edit(master), "title"));
        // Starting the presenter directly, outside the edit action, must show no toggle even for a
        // copy.
        LiveCopyAwareFormDialogPresenter presenter = create(LiveCopyAwareFormDialogPresenter.class);
        presenter.start(new JcrNodeAdapter(copy), dialog, component(UiContext.class), new EditorCallback() {
            @Override
            public void onSuccess(String actionName) {
            }

            @Override
            public void onCancel() {
            }
        });
        assertNull(toggle(Iterables.getLast(UI.getCurrent().getWindows()), "title"));
    }
}
