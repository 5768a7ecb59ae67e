/*
 * Tests the action that points a copied site's links at its own pages instead of the master's.
 * copySite registers a component template with each kind of link field: a plain link, rich text, a
 * multi-value link, a multi-value composite stored as sub nodes, a composite and a switchable
 * field. It adds a site with German locale, a page whose area uses the same dialog, and a
 * component linking to a page inside the site and to one outside it. rewire opens the action's
 * dialog, sets the protect checkbox and confirms.
 */
package info.magnolia.livecopy.actions;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.common.collect.Iterables;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.livecopy.editor.component.ConfirmDialogCheckBox;
import info.magnolia.module.site.Site;
import info.magnolia.module.site.SiteManager;
import info.magnolia.rendering.template.AreaDefinition;
import info.magnolia.rendering.template.TemplateDefinition;
import info.magnolia.rendering.template.registry.TemplateDefinitionRegistry;
import info.magnolia.ui.form.field.definition.CompositeFieldDefinition;
import info.magnolia.ui.form.field.definition.ConfiguredFieldDefinition;
import info.magnolia.ui.form.field.definition.LinkFieldDefinition;
import info.magnolia.ui.form.field.definition.MultiValueFieldDefinition;
import info.magnolia.ui.form.field.definition.RichTextFieldDefinition;
import info.magnolia.ui.form.field.definition.SwitchableFieldDefinition;
import info.magnolia.ui.form.field.transformer.multi.MultiValueSubChildrenNodePropertiesTransformer;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.jcr.Node;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RewirePageLinksActionTest {

    private Node target;
    private Node external;
    private Node copySite;

    /**
     * Names the field, and has link fields target the website workspace so their values are read
     * as page identifiers.
     */
    private static <T extends ConfiguredFieldDefinition> T field(T field, String name) {
        field.setName(name);
        if (field instanceof LinkFieldDefinition) {
            ((LinkFieldDefinition) field).setTargetWorkspace("website");
        }
        return field;
    }

    /** A component of a master site links with each kind of field to a page of the site and to a page outside it. */
    @BeforeEach
    void copySite() throws Exception {
        MultiValueFieldDefinition links = field(new MultiValueFieldDefinition(), "links");
        links.setField(field(new LinkFieldDefinition(), "link"));
        CompositeFieldDefinition teaser = field(new CompositeFieldDefinition(), "teaser");
        teaser.getFields().addAll(List.of(field(new LinkFieldDefinition(), "target"), field(new ConfiguredFieldDefinition(), "caption")));
        MultiValueFieldDefinition teasers = field(new MultiValueFieldDefinition(), "teasers");
        teasers.setField(teaser);
        // With this transformer the teasers are stored as numbered sub nodes, which is why the
        // component gets a "teasers/0" node below.
        teasers.setTransformerClass(MultiValueSubChildrenNodePropertiesTransformer.class);
        CompositeFieldDefinition cta = field(new CompositeFieldDefinition(), "cta");
        cta.getFields().add(field(new LinkFieldDefinition(), "link"));
        SwitchableFieldDefinition switchable = field(new SwitchableFieldDefinition(), "switch");
        switchable.getFields().add(field(new LinkFieldDefinition(), "page"));
        registerTemplate("test:allLinks", field(new LinkFieldDefinition(), "link"), field(new RichTextFieldDefinition(), "text"), links, teasers, cta, switchable);
        // The page template's "main" area uses the component's dialog, so the area's own link
        // property is rewired too.
        AreaDefinition area = new AreaDefinition();
        area.setDialog("test:allLinksDialog");
        TemplateDefinition pageTemplate = new TemplateDefinition();
        pageTemplate.getAreas().put("main", area);
        component(TemplateDefinitionRegistry.class).register("test:areaPage", pageTemplate);

        Node site = site("master");
        // A site definition with a German locale makes "link_de" a localized variant of "link".
        Site siteDefinition = new Site();
        siteDefinition.setRoot(site.getPath());
        siteDefinition.getI18n().setLocales(List.of(Locale.GERMAN));
        component(SiteManager.class).addSite(siteDefinition);
        target = add(site, "target", "mgnl:page");
        external = site("external");
        String id = target.getIdentifier();
        Node links1 = add(add(site, "page", "mgnl:page", "mgnl:template", "test:areaPage"), "main", "mgnl:area", "link", id);
        // Composite and switchable values are stored as the field name followed by the child field
        // name, as in "ctalink" and "switchpage"; the rich text holds one link into the site and
        // one out of it.
        Node linking = add(links1, "linking", "mgnl:component", "mgnl:template", "test:allLinks", "link", id, "link_de", id, "ctalink", id, "switchpage", id,
                "text", "<a href=\"{link:{uuid:{" + id + "},repository:{website},path:{" + target.getPath() + "}}}\">in</a>"
                        + "<a href=\"{link:{uuid:{" + external.getIdentifier() + "},repository:{website},path:{" + external.getPath() + "}}}\">out</a>");
        linking.setProperty("links", new String[]{id, external.getIdentifier()});
        add(add(linking, "teasers", "mgnl:contentNode"), "0", "mgnl:contentNode", "target", id, "caption", "Read");
        copySite = copyUnderRoot(site, 0);
    }

    /**
     * onExecute opens the confirmation dialog as the last window of the current UI; the checkbox
     * decides whether fields are protected, and the dialog's button is found by its translated
     * caption.
     */
    private Node rewire(boolean protect) throws Exception {
        RewirePageLinksAction action = create(RewirePageLinksAction.class, new RewirePageLinksActionDefinition(), new JcrNodeAdapter(copySite));
        action.onExecute(null);
        Window dialog = Iterables.getLast(UI.getCurrent().getWindows());
        find(dialog, ConfirmDialogCheckBox.class).setValue(protect);
        click(dialog, component(SimpleTranslator.class).translate("rewirePageLinksAction.actions.confirmText"));
        return copySite.getNode("page/main/linking");
    }

    @Test
    void rewiresEveryKindOfLinkFieldAndProtectsTheFields() throws Exception {
        Node linking = rewire(true);

        String copyId = copySite.getNode("target").getIdentifier();
        for (String name : List.of("link", "link_de", "ctalink", "switchpage")) {
            assertEquals(copyId, linking.getProperty(name).getString(), name);
        }
        assertEquals(copyId, linking.getNode("teasers/0").getProperty("target").getString());
        assertEquals(copyId, linking.getParent().getProperty("link").getString());
        // In the multi-value property only the identifier inside the site changes; the external
        // one keeps its value and position.
        assertEquals(List.of(copyId, external.getIdentifier()), values(linking, "links"));
        String text = linking.getProperty("text").getString();
        // The rich text link into the site is rewritten with the copy's identifier and path, while
        // the external link is left as it was.
        assertTrue(text.contains("{link:{uuid:{" + copyId + "},repository:{website},path:{" + copySite.getPath() + "/target}}}"), text);
        assertTrue(text.contains("{link:{uuid:{" + external.getIdentifier() + "},repository:{website},path:{" + external.getPath() + "}}}"), text);

        // With protection on, the test expects exactly these names in propertiesToIgnore and also
        // expects the component to be flagged as dropped.
        assertEquals(Set.of("link", "ctalink", "switchpage", "links", "text"), Set.copyOf(values(linking, "propertiesToIgnore")));
        assertTrue(linking.getProperty("liveCopyReferenceDropped").getBoolean());
    }

    @Test
    void leavesTheFieldsUnprotectedWhenNotAsked() throws Exception {
        Node linking = rewire(false);

        assertEquals(copySite.getNode("target").getIdentifier(), linking.getProperty("link").getString());
        // Without protection the links are still rewired, but neither the ignore list nor the flag
        // is written.
        assertFalse(linking.hasProperty("propertiesToIgnore"));
        assertFalse(linking.hasProperty("liveCopyReferenceDropped"));
    }
}
