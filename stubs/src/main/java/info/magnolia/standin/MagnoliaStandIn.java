// Stand-in for the Magnolia host: boots an author instance (in-memory repository, contexts, container, current UI)
// and installs the Live Copy module as Magnolia does from the module's configuration. Its main is the README's
// example.
package info.magnolia.standin;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import info.magnolia.cms.beans.config.ServerConfiguration;
import info.magnolia.commands.CommandsManager;
import info.magnolia.commands.MgnlCommand;
import info.magnolia.context.Context;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.SystemContext;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.license.License;
import info.magnolia.livecopy.LiveCopyModule;
import info.magnolia.livecopy.command.CreateLiveCopyCommand;
import info.magnolia.livecopy.command.GetLinkedResourcesCommand;
import info.magnolia.livecopy.command.PropagateMasterContentChangesCommand;
import info.magnolia.livecopy.dependencies.checker.DefaultDependenciesResolver;
import info.magnolia.livecopy.dependencies.checker.DependenciesResolver;
import info.magnolia.livecopy.editor.LiveCopyAwareFormDialogPresenter;
import info.magnolia.livecopy.editor.LiveCopyAwareResurfaceFormViewImpl;
import info.magnolia.livecopy.field.CreateLiveCopyFieldDefinition;
import info.magnolia.livecopy.field.CreateLiveCopyFieldFactory;
import info.magnolia.livecopy.field.ReferencedPagesFieldDefinition;
import info.magnolia.livecopy.field.ReferencedPagesFieldFactory;
import info.magnolia.module.ModuleLifecycleContext;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.objectfactory.Components;
import info.magnolia.objectfactory.guice.GuiceComponentProvider;
import info.magnolia.personalization.ui.pages.dialog.ComponentFormDialogPresenter;
import info.magnolia.ui.AlertBuilder;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.overlay.ConfirmationCallback;
import info.magnolia.ui.dialog.formdialog.FormView;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.jcr.Node;
import javax.jcr.Session;

import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.apache.jackrabbit.core.RepositoryImpl;
import org.apache.jackrabbit.core.config.RepositoryConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MagnoliaStandIn {

    private static final Logger log = LoggerFactory.getLogger(MagnoliaStandIn.class);

    private static MagnoliaStandIn running;
    /** The UI of the stand-in admin central; Vaadin keeps the current UI only weakly. */
    private static UI ui;

    private final Path home;
    private final RepositoryImpl repository;
    private final SystemContext systemContext;
    private final Injector injector;

    private MagnoliaStandIn() throws Exception {
        home = Files.createTempDirectory("magnolia-standin");
        try (InputStream config = MagnoliaStandIn.class.getResourceAsStream("/standin-repository.xml")) {
            // The repository lives in a fresh temporary directory that shutdown deletes, so no
            // content survives between runs, unlike Magnolia's repository under its configured
            // home.
            repository = RepositoryImpl.create(RepositoryConfig.create(config, home.toString()));
        }
        systemContext = new SystemContext(repository);
        MgnlContext.setInstance(systemContext);
        registerNodeTypes("mgnl-nodetypes/magnolia-nodetypes.cnd");
        // The container is a Guice injector wired in code, whereas Magnolia assembles its
        // components from the module descriptors.
        injector = Guice.createInjector(binder -> {
            binder.bind(SystemContext.class).toInstance(systemContext);
            binder.bind(Context.class).toInstance(systemContext);
            binder.bind(ComponentProvider.class).toProvider(Components::getComponentProvider);
            binder.bind(ServerConfiguration.class).toInstance(new ServerConfiguration());
            for (String name : new String[]{"admincentral", "app", "subapp"}) {
                binder.bind(EventBus.class).annotatedWith(Names.named(name)).toInstance(new EventBus());
            }
            binder.bind(UiContext.class).to(StandInUiContext.class);
            binder.bind(SubAppContext.class).to(StandInUiContext.class);
        });
        Components.setComponentProvider(new GuiceComponentProvider(injector));
        setCurrentUi();
    }

    /**
     * Boots the author instance.
     */
    public static MagnoliaStandIn boot() throws Exception {
        return new MagnoliaStandIn();
    }

    /**
     * The instance booted once for this run with Live Copy installed, as tests use it.
     */
    public static synchronized MagnoliaStandIn get() throws Exception {
        if (running == null) {
            MagnoliaStandIn host = boot();
            host.installLiveCopy();
            Runtime.getRuntime().addShutdownHook(new Thread(host::shutdown));
            running = host;
        }
        setCurrentUi();
        return running;
    }

    private static void setCurrentUi() {
        if (ui == null) {
            ui = new UI() {
                @Override
                protected void init(VaadinRequest request) {
                }
            };
        }
        UI.setCurrent(ui);
    }

    /**
     * Does for Live Copy what Magnolia reads from the module's configuration.
     */
    public void installLiveCopy() throws Exception {
        registerNodeTypes("mgnl-nodetypes/livecopy-nodetypes.cnd");
        Injector moduleInjector = injector.createChildInjector(binder -> {
            binder.bind(LiveCopyModule.class).in(Singleton.class);
            binder.bind(DependenciesResolver.class).to(DefaultDependenciesResolver.class);
            binder.bind(FormView.class).to(LiveCopyAwareResurfaceFormViewImpl.class);
            binder.bind(ComponentFormDialogPresenter.class).to(LiveCopyAwareFormDialogPresenter.class);
        });
        Components.setComponentProvider(new GuiceComponentProvider(moduleInjector));
        Components.getComponent(SimpleTranslator.class).addBundle("mgnl-i18n/module-livecopy-messages_en.properties");
        CommandsManager commandsManager = Components.getComponent(CommandsManager.class);
        commandsManager.register(null, "createLiveCopy", CreateLiveCopyCommand.class);
        commandsManager.register(null, "publishPropagatedContent", PropagateMasterContentChangesCommand.class);
        commandsManager.register("workflow", "getLinkedResources", GetLinkedResourcesCommand.class);
        commandsManager.register("versioned", "activate", ActivateCommand.class);
        FieldFactoryFactory fieldFactories = Components.getComponent(FieldFactoryFactory.class);
        fieldFactories.register(CreateLiveCopyFieldDefinition.class, CreateLiveCopyFieldFactory.class);
        fieldFactories.register(ReferencedPagesFieldDefinition.class, ReferencedPagesFieldFactory.class);
    }

    private void registerNodeTypes(String resource) throws Exception {
        try (InputStream cnd = MagnoliaStandIn.class.getClassLoader().getResourceAsStream(resource)) {
            CndImporter.registerNodeTypes(new InputStreamReader(cnd, StandardCharsets.UTF_8), systemContext.getJCRSession("website"));
        }
    }

    public void shutdown() {
        repository.shutdown();
        try (Stream<Path> files = Files.walk(home)) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            log.warn("Could not delete {}", home, e);
        }
    }

    /**
     * The example: starts Live Copy on the author instance, adds a component to a master page, stops the module.
     */
    public static void main(String[] args) throws Exception {
        MagnoliaStandIn host = boot();
        host.installLiveCopy();
        LiveCopyModule module = Components.getComponent(LiveCopyModule.class);
        module.start(new ModuleLifecycleContext());
        System.out.println("Live Copy started; listener on workspace website: " + (module.getListenerRegistration() != null ? "registered" : "none"));
        System.out.println("Licence valid: " + module.isLicenseValid() + " (status " + module.checkLicense(new License()).getStatus() + ")");

        Session session = MgnlContext.getJCRSession("website");
        Node page = session.getRootNode().addNode("en", NodeTypes.Page.NAME);
        page.setProperty("masterContent", "true");
        session.save();
        Node component = page.addNode("main", "mgnl:area").addNode("teaser", "mgnl:component");
        session.save();
        for (int i = 0; i < 50 && !component.hasProperty("masterContent"); i++) {
            Thread.sleep(100);
        }
        System.out.println("New component " + component.getPath() + " under a master page tagged masterContent: " + component.hasProperty("masterContent"));

        module.stop(new ModuleLifecycleContext());
        System.out.println("Live Copy stopped");
        host.shutdown();
    }

    /**
     * The UI context of the stand-in admin central: notifications and confirmations in the current UI.
     */
    public static class StandInUiContext implements SubAppContext {

        @Override
        public void openNotification(MessageStyleTypeEnum type, boolean doesTimeout, String title) {
            // doesTimeout is ignored, so how long the message stays follows Vaadin's default for
            // the chosen notification type; Magnolia keeps a message open when doesTimeout is
            // false.
            Notification.show(title, type == MessageStyleTypeEnum.ERROR ? Notification.Type.ERROR_MESSAGE
                    : type == MessageStyleTypeEnum.WARNING ? Notification.Type.WARNING_MESSAGE : Notification.Type.HUMANIZED_MESSAGE);
        }

        @Override
        public void openConfirmation(MessageStyleTypeEnum type, String title, String body, String confirmButtonText, String cancelButtonText,
                                     boolean cancelIsDefault, ConfirmationCallback callback) {
            // Only confirming reaches the callback: declining just closes the dialog without
            // calling onCancel, which Magnolia's admin central calls.
            AlertBuilder.confirmDialog(title).withBody(body).withConfirmButtonCaption(confirmButtonText)
                    .withDeclineButtonCaption(cancelButtonText).withConfirmationHandler(callback::onSuccess).buildAndOpen();
        }
    }

    /**
     * The host's publishing command (catalog versioned): marks the node, and with recursive its descendants, published.
     */
    public static class ActivateCommand extends MgnlCommand {

        @Override
        public boolean execute(Context context) throws Exception {
            Session session = context.getJCRSession((String) context.getAttribute("repository"));
            String uuid = (String) context.getAttribute("uuid");
            Node node = uuid != null ? session.getNodeByIdentifier(uuid) : session.getNode((String) context.getAttribute("path"));
            // Publishing here only stamps mgnl:lastActivated on the author nodes and sends nothing
            // anywhere; Magnolia's activation transfers the content to the public instances.
            node.setProperty(NodeTypes.Activatable.LAST_ACTIVATED, Calendar.getInstance());
            if (Boolean.parseBoolean(String.valueOf(context.getAttribute("recursive")))) {
                for (Node descendant : NodeUtil.collectAllChildren(node)) {
                    descendant.setProperty(NodeTypes.Activatable.LAST_ACTIVATED, Calendar.getInstance());
                }
            }
            session.save();
            log.info("Published {}", node.getPath());
            return true;
        }
    }
}
