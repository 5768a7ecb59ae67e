/*
 * Tags nodes added under master pages on the author instance, and answers the enterprise license
 * checks. start registers a listener on the whole website workspace, but only when isAdmin() is
 * true. For each NODE_ADDED event, the listener loads the node through a system context session
 * and passes it to markNewMasterNode. That method sets masterContent="true" on a page, area,
 * component or variants node whose nearest page ancestor already carries masterContent. stop
 * removes the listener through the stored handle. isLicenseValid asks LicenseManager about the
 * "livecopy" module; the live copy actions call it before they do any work.
 */
package info.magnolia.livecopy;

import info.magnolia.cms.beans.config.ServerConfiguration;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.SystemContext;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.license.EnterpriseLicensedModule;
import info.magnolia.license.License;
import info.magnolia.license.LicenseManager;
import info.magnolia.license.LicenseStatus;
import info.magnolia.module.ModuleLifecycle;
import info.magnolia.module.ModuleLifecycleContext;
import info.magnolia.objectfactory.Components;
import info.magnolia.observation.WorkspaceEventListenerRegistration;
import info.magnolia.observation.WorkspaceEventListenerRegistration.Handle;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.observation.Event;
import javax.jcr.observation.EventIterator;
import javax.jcr.observation.EventListener;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The livecopy module.
 */
public class LiveCopyModule implements ModuleLifecycle, EnterpriseLicensedModule{
    private static final Logger log = LoggerFactory.getLogger(LiveCopyModule.class);
    /**
     * Key passed to LicenseManager.isLicenseValid; the license checks in this class depend only on
     * the verdict for this name.
     */
    private static final String MODULE_NAME = "livecopy";

    private String homeTemplate;
    /**
     * Set by start only when registration succeeds on an admin instance; otherwise it stays null,
     * and stop checks for that.
     */
    private Handle listenerRegistration;
    private boolean propagatePageNameChanges = false;
    private final LicenseManager licenseManager;
    /**
     * A provider, so the system context is fetched when each event is handled, not when the module
     * is constructed.
     */
    private final Provider<SystemContext> systemContextProvider;
    private final ServerConfiguration serverConfiguration;

    @Inject
    public LiveCopyModule(LicenseManager licenseManager, Provider<SystemContext> systemContextProvider, ServerConfiguration serverConfiguration) {
        this.licenseManager = licenseManager;
        this.systemContextProvider = systemContextProvider;
        this.serverConfiguration = serverConfiguration;
    }

    @Deprecated
    public LiveCopyModule(LicenseManager licenseManager) {
        // Resolves ServerConfiguration at once, but defers the SystemContext lookup until the
        // provider's get is called inside the listener.
        this(licenseManager, () -> Components.getComponent(SystemContext.class), Components.getComponent(ServerConfiguration.class));
    }

    @Override
    public void start(final ModuleLifecycleContext moduleLifecycleContext) {
        // the listener is only registered on the author instance
        try {
            // On an instance where isAdmin() is false, no listener exists, so nodes added there
            // are never tagged.
            if (serverConfiguration.isAdmin()) {
                // Observes from "/" with sub-nodes, so additions at any depth of the website
                // workspace reach the listener. Delivery is delayed by withDelay, so onEvent must
                // walk every event in the iterator it receives.
                listenerRegistration = WorkspaceEventListenerRegistration
                        .observe(LiveCopyConstants.WEBSITE, "/", instantiateEventListener())
                        .withSubNodes(true)
                        .withDelay(1000L, 5000L)
                        .register();
            }
        } catch (RepositoryException e) {
            // A failed registration only logs a warning: the module still starts, without tagging,
            // and listenerRegistration stays null.
            log.warn("Error occurred during registration of an event listener", e);
        }
    }

    private EventListener instantiateEventListener() {
        return new EventListener() {
            @Override
            public void onEvent(EventIterator eventIterator) {
                while (eventIterator.hasNext()) {
                    Event event = eventIterator.nextEvent();
                    // The try sits inside the loop, so a RepositoryException on one event is
                    // logged and the remaining events in the batch are still handled.
                    try {
                        // Only node additions are handled. The masterContent property written by
                        // markNewMasterNode is a property event, so saving it does not feed back
                        // into this branch.
                        if (event.getType() == Event.NODE_ADDED) {
                            // Reads through the system context session rather than the editor's.
                            // If the node is gone by the time the delayed event is handled,
                            // getNode throws PathNotFoundException, which the catch below logs.
                            final Node eventNode = systemContextProvider.get()
                                    .getJCRSession(LiveCopyConstants.WEBSITE).getNode(event.getPath());
                            markNewMasterNode(eventNode);
                        }
                    } catch (RepositoryException e) {
                        log.error("Error while tagging new master node", e);
                    }
                }
            }
        };
    }

    protected void markNewMasterNode(final Node eventNode) throws RepositoryException {
        // Nodes of any other type are ignored even under a master page. For example, a new
        // mgnl:component inside an area of a page that has masterContent passes this check.
        if (eventNode.isNodeType("mgnl:area") || eventNode.isNodeType("mgnl:component") || eventNode.isNodeType("mgnl:variants") || eventNode.isNodeType("mgnl:page")) {
            // If there is no page ancestor, parentPage is null and nothing is tagged.
            final Node parentPage = NodeUtil.getNearestAncestorOfType(eventNode, "mgnl:page");
            // Only the presence of masterContent on the page is tested, not its value. The node's
            // own property check means an already tagged node is never rewritten.
            if (parentPage != null && parentPage.hasProperty(LiveCopyConstants.MASTER_CONTENT) && !eventNode.hasProperty(LiveCopyConstants.MASTER_CONTENT)) {
                // tag the new node of a master page as master content
                MgnlContext.doInSystemContext(new MgnlContext.RepositoryOp() {
                    @Override
                    public void doExec() throws RepositoryException {
                        // The value is the string "true", not a boolean.
                        eventNode.setProperty(LiveCopyConstants.MASTER_CONTENT, "true");
                        // Session.save persists every pending change in the node's session, not
                        // only this property.
                        eventNode.getSession().save();
                    }
                }, true);
            }
        }
    }

    @Override
    public void stop(ModuleLifecycleContext moduleLifecycleContext) {
        // The handle is null when start ran on a non-admin instance or when registration failed;
        // in that case there is nothing to remove.
        if (listenerRegistration != null) {
            try {
                listenerRegistration.unregister();
            } catch (RepositoryException e) {
                log.error("Unable to remove event listener from workspace {}", LiveCopyConstants.WEBSITE, e);
            }
        }
    }

    @Override
    public String[] getSupportedEditions() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    @Override
    public boolean isDemoAllowed() {
        return true;
    }

    @Override
    public boolean isForceCheck() {
        return false;
    }

    @Override
    public LicenseStatus checkLicense(final License license) {
        // The status code depends only on isLicenseValid(); the license argument is passed through
        // into the LicenseStatus unchanged.
        if (isLicenseValid()) {
            return new LicenseStatus(0, "", license);
        } else {
            return new LicenseStatus(2, "", license);
        }
    }

    /**
     * Used as a guard at the start of the break, bulk and materialize actions' execute.
     */
    public boolean isLicenseValid() {
        return licenseManager.isLicenseValid(MODULE_NAME);
    }

    public String getHomeTemplate() {
        return homeTemplate;
    }

    public Handle getListenerRegistration() {
        return listenerRegistration;
    }

    public boolean isPropagatePageNameChanges() {
        return propagatePageNameChanges;
    }

    public LicenseManager getLicenseManager() {
        return licenseManager;
    }

    public Provider<SystemContext> getSystemContextProvider() {
        return systemContextProvider;
    }

    public ServerConfiguration getServerConfiguration() {
        return serverConfiguration;
    }

    public void setHomeTemplate(final String homeTemplate) {
        this.homeTemplate = homeTemplate;
    }

    public void setListenerRegistration(Handle listenerRegistration) {
        this.listenerRegistration = listenerRegistration;
    }

    public void setPropagatePageNameChanges(boolean propagatePageNameChanges) {
        this.propagatePageNameChanges = propagatePageNameChanges;
    }
}
