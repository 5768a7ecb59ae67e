package info.magnolia.livecopy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import info.magnolia.commands.CommandsManager;
import info.magnolia.context.MgnlContext;
import info.magnolia.event.EventBus;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.objectfactory.Components;
import info.magnolia.rendering.template.TemplateDefinition;
import info.magnolia.rendering.template.registry.TemplateDefinitionRegistry;
import info.magnolia.standin.MagnoliaStandIn;
import info.magnolia.ui.dialog.definition.FormDialogDefinition;
import info.magnolia.ui.dialog.registry.DialogDefinitionRegistry;
import info.magnolia.ui.form.field.definition.ConfiguredFieldDefinition;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.jcr.Value;

import org.kie.api.runtime.process.WorkItem;

/**
 * The stand-in host booted once per run, and what the tests do with it.
 */
public final class TestHost {

    /**
     * Shared suffix counter so site names never collide within a run, e.g. "master" becomes
     * master1, then master2.
     */
    private static final AtomicInteger sites = new AtomicInteger();

    private TestHost() {
    }

    /**
     * Boots the host if needed before the repository is touched.
     */
    public static Session session() throws Exception {
        MagnoliaStandIn.get();
        return MgnlContext.getJCRSession("website");
    }

    /**
     * Same boot step as session(), so a component can be fetched before anything else has run.
     */
    public static <T> T component(Class<T> type) throws Exception {
        MagnoliaStandIn.get();
        return Components.getComponent(type);
    }

    /**
     * Registers a component template whose dialog has one tab of the given fields, and returns the dialog.
     */
    public static FormDialogDefinition registerTemplate(String templateId, ConfiguredFieldDefinition... fields) throws Exception {
        // All fields go on a single tab.
        FormDialogDefinition.Tab tab = new FormDialogDefinition.Tab();
        tab.getFields().addAll(List.of(fields));
        FormDialogDefinition dialog = new FormDialogDefinition();
        dialog.getForm().getTabs().add(tab);
        // The dialog is registered as templateId + "Dialog", e.g. "test:link" gives
        // "test:linkDialog". Templates and area definitions refer to it by that name.
        component(DialogDefinitionRegistry.class).register(templateId + "Dialog", dialog);
        TemplateDefinition template = new TemplateDefinition();
        template.setDialog(templateId + "Dialog");
        component(TemplateDefinitionRegistry.class).register(templateId, template);
        return dialog;
    }

    /**
     * A new site root page with a name no other test uses.
     */
    public static Node site(String name) throws Exception {
        // Saved at once so commands and listeners that read the repository can see the new site.
        Node site = session().getRootNode().addNode(name + sites.incrementAndGet(), "mgnl:page");
        session().save();
        return site;
    }

    /**
     * Adds a node of the given type with the given properties (name, value, ...) and saves.
     */
    public static Node add(Node parent, String name, String type, String... properties) throws Exception {
        Node node = parent.addNode(name, type);
        // Properties come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < properties.length; i += 2) {
            node.setProperty(properties[i], properties[i + 1]);
        }
        // Saves every pending change of the session, not only this node.
        node.getSession().save();
        return node;
    }

    /**
     * Copies the master under the targets with the createLiveCopy command, as the module's action does.
     */
    public static void createLiveCopy(Node master, String... targets) throws Exception {
        // Same parameters the module's action passes; selectedItemsIds holds the paths of the
        // target parents.
        Map<String, Object> params = new HashMap<>();
        params.put("repository", "website");
        params.put("path", master.getPath());
        params.put("uuid", master.getIdentifier());
        params.put("selectedItemsIds", Set.of(targets));
        // The command answers true only on success, so a failed copy fails the calling test here.
        assertTrue(component(CommandsManager.class).executeCommand(null, "createLiveCopy", params));
    }

    /**
     * The values of a multi-value property.
     */
    public static List<String> values(Node node, String name) throws Exception {
        List<String> values = new ArrayList<>();
        for (Value value : node.getProperty(name).getValues()) {
            values.add(value.getString());
        }
        return values;
    }

    /**
     * Copies the site root under the root, where the n-th copy is named after it with n appended, and returns the copy.
     */
    public static Node copyUnderRoot(Node site, int n) throws Exception {
        // Copies of a site under "/" are numbered from 0. Copying /master3 twice gives /master30,
        // then /master31, and n must match how many copies were made before.
        createLiveCopy(site, "/");
        return session().getNode("/" + site.getName() + n);
    }

    /**
     * Creates a class of the module through the host's component provider, offering the parameters.
     */
    public static <T> T create(Class<T> type, Object... parameters) throws Exception {
        // The given parameters fill the constructor arguments the provider cannot supply itself,
        // such as definitions and items.
        return component(ComponentProvider.class).newInstance(type, parameters);
    }

    /**
     * The events fired on the named event bus from now on.
     */
    public static List<Object> events(String bus) throws Exception {
        List<Object> events = new ArrayList<>();
        // A handler for Object.class receives every event. The list is live and holds only events
        // fired after this call.
        component(Injector.class).getInstance(Key.get(EventBus.class, Names.named(bus))).addHandler(Object.class, events::add);
        return events;
    }

    /**
     * A work item of a workflow with the given parameters; its results can be added to.
     */
    public static WorkItem workItem(Map<String, Object> parameters) {
        Map<String, Object> results = new HashMap<>();
        // getParameter reads the given map, and getResults always returns the same mutable map.
        // Every other method answers 7L, which only suits long results.
        return (WorkItem) Proxy.newProxyInstance(WorkItem.class.getClassLoader(), new Class<?>[]{WorkItem.class}, (proxy, method, args) ->
                method.getName().equals("getParameter") ? parameters.get(args[0]) : method.getName().equals("getResults") ? results : 7L);
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // 100 tries of 50 ms give the 5 seconds in the message. The condition is called once more
        // at the end, so it must have no side effects.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call(), "condition not met within 5 seconds");
    }

    /**
     * The caption of the last error notification shown in the current UI, or null.
     */
    public static String lastError() {
        // Shown notifications are kept as extensions of the UI; reduce keeps the last matching
        // one.
        return UI.getCurrent().getExtensions().stream()
                .filter(extension -> extension instanceof Notification && "error".equals(((Notification) extension).getStyleName()))
                .map(extension -> ((Notification) extension).getCaption()).reduce((first, second) -> second).orElse(null);
    }

    /**
     * The first component of the given type inside the component, or null.
     */
    public static <T> T find(Component component, Class<T> type) {
        // Depth-first search, checking the component itself before its children.
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof HasComponents) {
            for (Component child : (HasComponents) component) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the button with the given caption inside the component.
     */
    public static void click(Component component, String caption) {
        // Walks the whole tree and clicks every matching button, not just the first.
        if (component instanceof Button && caption.equals(component.getCaption())) {
            ((Button) component).click();
        } else if (component instanceof HasComponents) {
            ((HasComponents) component).forEach(child -> click(child, caption));
        }
    }
}
