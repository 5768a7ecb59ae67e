package info.magnolia.livecopy.actions;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.vaadin.ui.HasComponents;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.Field;
import com.vaadin.v7.ui.Table;

import info.magnolia.commands.CommandsManager;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.livecopy.LiveCopyModule;
import info.magnolia.livecopy.field.CreateLiveCopyFieldDefinition;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.app.ChooseDialogCallback;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jcr.Node;

import org.junit.jupiter.api.Test;

class BulkLiveCopyActionTest {

    private BulkLiveCopyAction action(Node master) throws Exception {
        return create(BulkLiveCopyAction.class, new BulkLiveCopyActionDefinition(), new JcrNodeAdapter(master));
    }

    private Table targetsField(Node master) throws Exception {
        Field<?> field = component(FieldFactoryFactory.class)
                .createFieldFactory(new CreateLiveCopyFieldDefinition(), component(ComponentProvider.class), new JcrNodeAdapter(master)).createField();
        return (Table) ((HasComponents) field).iterator().next();
    }

    /**
     * Both copies are made before the news page exists, so the page is new to each and each one is
     * offered as a target beside "/".
     */
    @Test
    void copiesTheMasterUnderTheChosenTargets() throws Exception {
        Node site = site("master");
        // copyUnderRoot names the n-th copy after the site with n appended, so a site "master3"
        // gives "/master30" here and "/master31" on the next line.
        Node copyA = copyUnderRoot(site, 0);
        Node copyB = copyUnderRoot(site, 1);
        Node master = add(site, "news", "mgnl:page", "title", "News");
        Node component = add(add(master, "main", "mgnl:area"), "teaser", "mgnl:component", "text", "Hello");
        // The mixin is added after the save that add performs, so the session has to be saved
        // again.
        component.addMixin("mgnl:hasVariant");
        component.getSession().save();

        Table table = targetsField(master);
        assertEquals(Set.of(copyA.getPath(), copyB.getPath(), "/"), Set.copyOf(table.getItemIds()));
        table.setValue(Set.of(copyA.getPath(), copyB.getPath()));
        // The callback is reached through reflection with setAccessible, so the copy is made from
        // the table's selection without opening the dialog; onItemChosen with "commit" runs it.
        Method dialogCallback = BulkLiveCopyAction.class.getDeclaredMethod("dialogCallback");
        dialogCallback.setAccessible(true);
        ((ChooseDialogCallback) dialogCallback.invoke(action(master))).onItemChosen("commit", table.getValue());

        // The master side is marked with masterContent on the page and on its component, while
        // each copy gets masterContentIdentifier naming its master node and keeps the node types,
        // mixins and properties of the original.
        assertEquals("true", master.getProperty("masterContent").getString());
        assertEquals("true", component.getProperty("masterContent").getString());
        for (Node target : List.of(copyA, copyB)) {
            Node copy = target.getNode("news");
            assertEquals(master.getIdentifier(), copy.getProperty("masterContentIdentifier").getString());
            assertTrue(copy.isNodeType("mgnl:isLiveCopy"));
            assertEquals("News", copy.getProperty("title").getString());
            assertFalse(copy.hasProperty("masterContent"));
            Node copiedComponent = copy.getNode("main/teaser");
            assertEquals("mgnl:area", copy.getNode("main").getPrimaryNodeType().getName());
            assertEquals("mgnl:component", copiedComponent.getPrimaryNodeType().getName());
            assertEquals(component.getIdentifier(), copiedComponent.getProperty("masterContentIdentifier").getString());
            assertTrue(copiedComponent.isNodeType("mgnl:hasVariant"));
            assertEquals("Hello", copiedComponent.getProperty("text").getString());
        }
    }

    /**
     * Copies of the master's parent are offered as targets unless they already hold a child with
     * the page's name.
     */
    @Test
    void leavesOutCopiesOfTheParentThatHoldThePageAlready() throws Exception {
        Node site = site("master");
        Node copy = copyUnderRoot(site, 0);
        Node master = add(site, "news", "mgnl:page");
        add(copy, "news", "mgnl:page");
        // The only copy of the parent already has a "news" child, so just "/" is left.
        assertEquals(List.of("/"), List.copyOf(targetsField(master).getItemIds()));
        // The command still accepts that target when called directly, and names the new node
        // "news0" to avoid the clash.
        createLiveCopy(master, copy.getPath());
        assertEquals(master.getIdentifier(), copy.getNode("news0").getProperty("masterContentIdentifier").getString());
    }

    @Test
    void listsTheHomePagesOfTheTemplateWhenOneIsSet() throws Exception {
        LiveCopyModule module = component(LiveCopyModule.class);
        Node site = site("master");
        Node parentCopy = copyUnderRoot(site, 0);
        Node master = add(site, "news", "mgnl:page");
        // The template id includes the site name, which no other test uses, so only these two
        // pages match it.
        Node home = add(site("home"), "home", "mgnl:page", "mgnl:template", "test:home" + site.getName());
        Node homeWithCopy = add(home.getParent(), "homepage", "mgnl:page", "mgnl:template", "test:home" + site.getName());
        // homeWithCopy receives a copy of the master before the template is set, so it is expected
        // to be left out of the list.
        createLiveCopy(master, homeWithCopy.getPath());
        // The home template is set on the shared module component and reset in finally; otherwise
        // later tests would see home pages among their targets.
        module.setHomeTemplate("test:home" + site.getName());
        try {
            assertEquals(Set.of(home.getPath(), parentCopy.getPath(), "/"), Set.copyOf(targetsField(master).getItemIds()));
        } finally {
            module.setHomeTemplate(null);
        }
    }

    @Test
    void answersFalseForATargetThatDoesNotExist() throws Exception {
        Node master = site("master");
        Map<String, Object> params = new HashMap<>(Map.of("repository", "website", "path", master.getPath(), "uuid", master.getIdentifier()));
        params.put("selectedItemsIds", Set.of("/missing"));
        // A target path that does not exist makes the command return false rather than throw.
        assertFalse(component(CommandsManager.class).executeCommand(null, "createLiveCopy", params));
        // With an nt:folder child under the master, the test expects the copy to an existing
        // target to fail too.
        add(master, "files", "nt:folder");
        params.put("selectedItemsIds", Set.of(site("target").getPath()));
        boolean copied = component(CommandsManager.class).executeCommand(null, "createLiveCopy", params);
        session().refresh(false); // as the end of the request drops what the failed copy left unsaved
        assertFalse(copied);
    }

    @Test
    void refusesWithoutLicence() throws Exception {
        Node master = add(site("master"), "news", "mgnl:page");
        // The window count is taken first so the test can show that a refused licence opens no
        // dialog.
        int windows = UI.getCurrent().getWindows().size();
        action(master).execute();
        assertEquals(component(SimpleTranslator.class).translate("license.invalid.error.message"), lastError());
        assertEquals(windows, UI.getCurrent().getWindows().size());
        assertFalse(master.hasProperty("masterContent"));
    }
}
