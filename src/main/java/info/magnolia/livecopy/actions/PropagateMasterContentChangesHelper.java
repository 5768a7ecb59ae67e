/*
 * Copies changes made to a master page in the website workspace onto every live copy page that
 * points back to it through a masterContentIdentifier property. performMasterContentPropagation
 * finds the site roots holding copies and collects the master's content subnodes.
 * updateReferencedSites then removes copy content whose master is gone, copies properties and
 * mixins, creates missing copy nodes, moves copy pages whose master moved, and orders children to
 * match the master. The variants node and each variant of a master page go through the same method
 * recursively, and page renames are copied last when the module enables it. Every lookup runs a
 * JCR-SQL2 query on the current context's website session; many steps save that session as they
 * go.
 */
package info.magnolia.livecopy.actions;

import com.google.common.collect.Lists;

import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.util.NodeNameHelper;
import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.jcr.util.SessionUtil;
import info.magnolia.livecopy.LiveCopyModule;
import info.magnolia.livecopy.content.LiveCopyContentDecorator;
import info.magnolia.livecopy.jcr.LiveCopyUtils;
import info.magnolia.livecopy.jcr.predicate.MultiNodeTypePredicate;
import info.magnolia.module.site.Site;
import info.magnolia.module.site.SiteManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.variant.CopyVariantManager;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.templating.functions.TemplatingFunctions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.jcr.InvalidItemStateException;
import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.jcr.nodetype.NodeType;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.jackrabbit.commons.predicate.Predicate;
import org.apache.jackrabbit.value.WeakReferenceValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropagateMasterContentChangesHelper {

    private static final Logger log = LoggerFactory.getLogger(PropagateMasterContentChangesHelper.class);

    /**
     * Primary types handed to MultiNodeTypePredicate whenever the content nodes under a page are
     * collected. The same filter is used on master and copy pages, so the two collected lists can
     * be matched by masterContentIdentifier.
     */
    public static final String[] NODE_TYPES_TO_CONSIDER = new String[]{"mgnl:component", "mgnl:contentNode", "mgnl:variants", "mgnl:area", "mgnl:componentVariants"};

    private final SiteManager siteManager;
    private final VariantManager variantManager;
    private final LiveCopyModule liveCopyConfig;
    /**
     * Wraps the master node before it is queried and, through evaluateProperty, decides for each
     * property already on a copy node whether it is propagated.
     */
    private final LiveCopyContentDecorator liveCopyContentDecorator;

    /**
     * The variant manager is injected as CopyVariantManager but only used through the
     * VariantManager interface; the decorator is built here rather than injected.
     */
    @Inject
    PropagateMasterContentChangesHelper(SiteManager siteManager, CopyVariantManager variantManager, LiveCopyModule liveCopyConfig) {
        this.siteManager = siteManager;
        this.variantManager = variantManager;
        this.liveCopyConfig = liveCopyConfig;
        this.liveCopyContentDecorator = new LiveCopyContentDecorator();
    }

    @Deprecated
    PropagateMasterContentChangesHelper(SiteManager siteManager, CopyVariantManager variantManager, TemplatingFunctions templatingFunctions, LiveCopyModule liveCopyConfig) {
        this(siteManager, variantManager, liveCopyConfig);
    }

    /**
     * Entry point for one master node. The copy-page iterator fetched here is read twice: hasNext
     * and getSize only inspect it for the log line, and it is consumed only by the rename loop at
     * the end. Any exception is logged with the node and rethrown unchanged.
     */
    public void performMasterContentPropagation(Node node) throws RepositoryException {
        log.debug("performMasterContentPropagation on {}", node);
        try {
            Node masterPageNode = liveCopyContentDecorator.wrapNode(node);
            NodeIterator referencedLiveCopyPageNodes = LiveCopyUtils.getReferencedLiveCopyPages(masterPageNode);
            if (referencedLiveCopyPageNodes.hasNext()) {
                log.info("Propagate changes to: {} pages", referencedLiveCopyPageNodes.getSize());
            }
            // Site roots are deduplicated, so a site holding several copies of this master is
            // visited once per pass.
            List<Node> referencedSites = getReferencedSiteNodes(masterPageNode);

            // The master's content nodes are collected once, before any copy is touched, and the
            // same list drives the creation and update pass.
            List<Node> masterChildContentNodes = LiveCopyUtils.collectAllChildren(new ArrayList<>(), masterPageNode, new MultiNodeTypePredicate(NODE_TYPES_TO_CONSIDER, true));
            updateReferencedSites(masterPageNode, referencedSites, masterChildContentNodes);

            // The variants container and each variant are propagated as masters in their own
            // right. Each recursive call runs its own queries and saves.
            if (variantManager.hasVariant(masterPageNode)) {
                Node variantsNode = masterPageNode.getNode("variants");
                performMasterContentPropagation(variantsNode);
                for (Node variant : variantManager.getAllVariants(masterPageNode)) {
                    performMasterContentPropagation(variant);
                }
            }

            // Renaming runs after the content sync. It uses the unwrapped node's name and walks
            // the iterator fetched at the start.
            if (liveCopyConfig.isPropagatePageNameChanges()) {
                while (referencedLiveCopyPageNodes.hasNext()) {
                    Node referencePage = referencedLiveCopyPageNodes.nextNode();
                    syncContentNodeName(node, referencePage);
                }
            }
        } catch (Exception e) {
            log.error("Unexpected error in performMasterContentPropagation for " + node, e);
            throw e;
        }
    }

    /**
     * Copies master content node name of the given sub-tree to the reference content nodes if there is no name clash.
     *
     * @param masterNode    Master content node
     * @param referenceNode reference content node
     */
    protected void syncContentNodeName(Node masterNode, Node referenceNode) throws RepositoryException {
        // A copy at depth 1 or less, which is a site root, is never renamed. Example: master
        // /a/about renamed to about-us, copy /b/about. If /b already has an about-us child, only a
        // warning is logged; otherwise the copy is renamed and its session saved at once.
        if (!masterNode.getName().equals(referenceNode.getName()) && referenceNode.getDepth() > 1) {
            final Node parentNode = referenceNode.getParent();
            if (!parentNode.hasNode(masterNode.getName())) {
                NodeUtil.renameNode(referenceNode, masterNode.getName());
                referenceNode.getSession().save();
            }else{
                log.warn("A node with the same node already exists. This node can't be renamed. MasterNode: {} SlaveNode: {} ", masterNode.getPath(),referenceNode.getPath());
            }
        }
    }

    /**
     * Works in three passes whose order matters. First, for each site, stale copy nodes are
     * removed and the copy page's own properties and mixins updated. Then each master content node
     * is synced into every site. Last, copy pages are moved and their children ordered, so nodes
     * created in the second pass are placed too. A single save at the end covers changes the
     * earlier steps did not save.
     */
    private void updateReferencedSites(Node masterPageNode, List<Node> referencedSites, List<Node> masterChildContentNodes) throws RepositoryException {
        for (Node referencedSite : referencedSites) {
            final Node referencedLiveCopyPage = getReferencedLiveCopyNodeById(referencedSite.getPath(), masterPageNode);
            // Sites whose copy page carries liveCopyReferenceDropped are left out of the cleanup
            // and property update.
            if (referencedLiveCopyPage != null && !this.isPageUnreferenced(referencedLiveCopyPage)) {
                removeUnreferencedNodes(referencedLiveCopyPage);

                // Copy variants are checked too, so a variant whose master variant was deleted is
                // removed.
                if(variantManager.hasVariant(referencedLiveCopyPage)) {
                    // Remove any personalized variants that do not occur in the master.
                    for (Node variant : variantManager.getAllVariants(referencedLiveCopyPage)) {
                        removeUnreferencedNodes(variant);
                    }
                }

                updateReferencedProperties(masterPageNode, referencedLiveCopyPage);
                updateMixins(masterPageNode, referencedLiveCopyPage);
            }
        }

        for (Node masterChildContentNode : masterChildContentNodes) {
            // Page nodes in the collected list are synced only when they sit directly under a
            // mgnl:variants node; any other page found below the master is skipped here.
            if (masterChildContentNode.isNodeType("mgnl:page")) {
                Node parentNode = masterChildContentNode.getParent();
                if (!parentNode.isNodeType("mgnl:variants")) {
                    continue;
                }
            }
            syncContentNodes(referencedSites, masterChildContentNode);
        }

        for (Node referencedSite : referencedSites) {
            moveReferencePage(masterPageNode, referencedSite);
            // The copy page is looked up again by master identifier because moveReferencePage may
            // just have moved it to another parent.
            final Node referencedLiveCopyPage = getReferencedLiveCopyNodeById(referencedSite.getPath(), masterPageNode);
            if (referencedLiveCopyPage != null) {
                orderPageSubnodes(referencedLiveCopyPage);
                orderContentNodesForPage(masterPageNode, referencedLiveCopyPage);
            }
        }
        masterPageNode.getSession().save();
    }

    /**
     * iterate over all reference pages of the given master page and searches the referenced content node. If the
     * content node is not present it is copied from the master content node.
     *
     * @param referencedSites,       List of the all reference pages of this master page.
     * @param masterChildContentNode Master node for referenced node to be searched for.
     */
    protected void syncContentNodes(List<Node> referencedSites, Node masterChildContentNode) throws RepositoryException {
        // For each site, the copies of this master node are found by a descendant query. With
        // none, a new copy is created. Otherwise every match gets its properties updated, so
        // duplicate copies in one site are all kept in step.
        for (Node referencedSite : referencedSites) {
            NodeIterator referencedLiveCopyChildNodes = getReferencedLiveCopyChildNodes(referencedSite.getPath(), masterChildContentNode);
            if (!referencedLiveCopyChildNodes.hasNext()) {
                createLiveCopyNode(masterChildContentNode, referencedSite);
            } else {
                while (referencedLiveCopyChildNodes.hasNext()) {
                    Node referencedLiveCopyChildNode = referencedLiveCopyChildNodes.nextNode();
                    updateReferencedProperties(masterChildContentNode, referencedLiveCopyChildNode);
                }
            }

            // A variants container also brings in each variant of the master page. A variant that
            // already has a copy in this site is synced by a recursive call limited to this one
            // site, and a missing one is created.
            if (masterChildContentNode.getPrimaryNodeType().getName().equals("mgnl:variants")) {
                for (Node masterVariantNode : variantManager.getAllVariants(masterChildContentNode.getParent())) {
                    if (getReferencedLiveCopyChildNodes(referencedSite.getPath(), masterVariantNode).hasNext()) {
                        syncContentNodes(Lists.newArrayList(referencedSite), masterVariantNode);
                    } else {
                        createLiveCopyNode(masterVariantNode, referencedSite);
                    }
                }
            }
        }
    }

    /**
     * Copies the order of the master page subnodes to the subnodes of the given reference page.
     *
     * @param referencedLiveCopyPage reference page
     */
    private void orderPageSubnodes(final Node referencedLiveCopyPage) throws RepositoryException {
        // Each copy child is placed right after the copy of its master's previous sibling, or
        // first when the master child is first. Example: master children a, b, c and copy child
        // b'. Its master b has a before it, so b' is ordered after the sibling whose
        // masterContentIdentifier equals a's identifier. If no sibling matches, the iterable is
        // empty and b' keeps its place.
        final NodeIterator referencePageChildren = referencedLiveCopyPage.getNodes();

        while (referencePageChildren.hasNext()) {
            final Node referencePageChild = referencePageChildren.nextNode();
            final Node masterPageChild = LiveCopyUtils.getMasterNode(referencePageChild);
            if (masterPageChild == null) {
                // added in the copy, or its master is gone: nothing to take the order from
                continue;
            }
            final Node masterSiblingBefore = NodeUtil.getSiblingBefore(masterPageChild);
            if (masterSiblingBefore == null) {
                NodeUtil.orderFirst(referencePageChild);
            } else {
                // The predicate matches siblings whose masterContentIdentifier equals the
                // identifier of the master's previous sibling. A read failure is logged and counts
                // as no match.
                final Iterable<Node> slaveSiblingBefore = NodeUtil.getSiblings(referencePageChild, new Predicate() {
                    @Override
                    public boolean evaluate(Object object) {
                        Node node = (Node) object;
                        Property masterContentIdentifier = PropertyUtil.getPropertyOrNull(node, "masterContentIdentifier");
                        try {
                            if (masterContentIdentifier != null && StringUtils.equals(masterSiblingBefore.getIdentifier(), masterContentIdentifier.getString())) {
                                return true;
                            }
                        } catch (RepositoryException e) {
                            log.error("Error while getting node siblings.", e);
                        }
                        return false;
                    }
                });
                slaveSiblingBefore.forEach(sibling -> {
					try {
						NodeUtil.orderAfter(referencePageChild, sibling.getName());
					} catch (RepositoryException e) {
						log.error("Error while ordering node.", e);
					}
				});
            }
        }
    }

    /**
     * Iterates over the content nodes of the master page, finds the matching content nodes of the reference page
     * and copies the order of their children from the master.
     */
    protected void orderContentNodesForPage(Node masterPage, Node referencePage) throws RepositoryException {
        // Pairs every collected master content node with every collected copy node whose
        // masterContentIdentifier holds the master's identifier, so the cost grows with the
        // product of the two list sizes. Each matching pair has its children ordered, including
        // several copies of one master.
        List<Node> masterPageAreas = LiveCopyUtils.collectAllChildren(new ArrayList<>(), masterPage, new MultiNodeTypePredicate(NODE_TYPES_TO_CONSIDER, true));
        List<Node> referencePageAreas = LiveCopyUtils.collectAllChildren(new ArrayList<>(), referencePage, new MultiNodeTypePredicate(NODE_TYPES_TO_CONSIDER, true));

        for (Node masterPageArea : masterPageAreas) {
            for (Node referencePageArea : referencePageAreas) {
                if (referencePageArea.hasProperty("masterContentIdentifier")) {
                    if (referencePageArea.getProperty("masterContentIdentifier").getValue().getString().equals(masterPageArea.getIdentifier())) {
                        orderContentNodesInArea(masterPageArea, referencePageArea);
                    }
                }
            }
        }
    }

    /**
     * Orders content nodes inside the content area.
     *
     * @param masterContentArea     master's content area
     * @param referenceContentArea  reference's content area
     */
    protected void orderContentNodesInArea(Node masterContentArea, Node referenceContentArea) throws RepositoryException {
        // Children are reordered as a chain. The copy of the first master child is placed before
        // the first copy child that has a masterContentIdentifier, so nodes added only in the copy
        // stay ahead of it. Each following copy is then ordered right after the previous one.
        // Example: master x, y, z; copy L (local), z', x', y'. The chain gives L, x', z', y', then
        // L, x', y', z'.
        NodeIterator masterContentChildNodes = masterContentArea.getNodes();
        if (masterContentChildNodes.getSize() <= 1) {
            return;
        }
        Node masterContentChildNode = masterContentChildNodes.nextNode();
        // Copies are looked up only under the site root of the area being ordered, so copies in
        // other sites are never moved.
        Node referencedLiveCopyNode = getReferencedLiveCopyNodeById(getSiteRoot(referenceContentArea).getPath(), masterContentChildNode);
        if (referencedLiveCopyNode == null) {
            log.warn("Problems while ordering content. Master: {} ReferenceContentArea: {}", masterContentChildNode.getPath(), referenceContentArea.getPath());
            return;
        }
        final NodeIterator refIt = referenceContentArea.getNodes();
        while (refIt.hasNext()) {
            final Node child = refIt.nextNode();
            if (!child.hasProperty("masterContentIdentifier")) {
                continue;
            }
            if (!NodeUtil.isSame(referencedLiveCopyNode, child)) {
                NodeUtil.orderBefore(referencedLiveCopyNode, child.getName());
            }
            break;
        }
        Node previousNode = referencedLiveCopyNode;
        while (masterContentChildNodes.hasNext()) {
            try {
                masterContentChildNode = masterContentChildNodes.nextNode();
                referencedLiveCopyNode = getReferencedLiveCopyNodeById(getSiteRoot(referenceContentArea).getPath(), masterContentChildNode);
                // A master child with no copy is skipped. previousNode stays on the last copy
                // placed, so the next copy follows that one.
                if (referencedLiveCopyNode == null) {
                    log.warn("Problems while ordering nodes! MasterNode: {} Referenced area: {} ", masterContentChildNode.getPath(), referenceContentArea.getPath());
                    continue;
                }
                NodeUtil.orderAfter(referencedLiveCopyNode, previousNode.getName());
                previousNode = referencedLiveCopyNode;
            } catch (Exception e) {
                if (referencedLiveCopyNode != null) {
                    log.error("Error changing node order {} prev node: {}", new Object[]{referencedLiveCopyNode.getPath(), previousNode.getPath(), e.getCause()});
                    continue;
                }
                log.error("Referenced live copy node was null. Previous node is: {}", previousNode.getPath(), e.getCause());
            }
        }
    }

    /**
     * Each collected content descendant is checked, then the page itself. A descendant whose
     * ancestor was already removed earlier in the loop raises InvalidItemStateException when
     * accessed, and removeUnreferencedNode ignores that exception.
     */
    protected void removeUnreferencedNodes(Node referencedSlavePage) throws RepositoryException {
        log.info("Checking if childNodes for: {} should be deleted", referencedSlavePage.getPath());
        Iterable<Node> referencedPageSubNodes = LiveCopyUtils.collectAllChildren(new ArrayList<>(), referencedSlavePage, new MultiNodeTypePredicate(NODE_TYPES_TO_CONSIDER, true));
        for (Node subContentNode : referencedPageSubNodes) {
            removeUnreferencedNode(subContentNode);
        }
        removeUnreferencedNode(referencedSlavePage);
    }

    protected void removeUnreferencedNode(Node contentNode) throws RepositoryException {
        try {
            log.debug("Checking child node: {} for deletion", contentNode.getPath());
            // Nodes without masterContentIdentifier were added in the copy, and nodes with
            // liveCopyReferenceDropped are detached from their master; both kinds are kept.
            if (!contentNode.hasProperty("masterContentIdentifier") || contentNode.hasProperty("liveCopyReferenceDropped")) {
                return;
            }
            String masterContentIdentifier = contentNode.getProperty("masterContentIdentifier").getValue().getString();
            checkMasterAndDeleteVariant(contentNode, masterContentIdentifier);
        } catch (InvalidItemStateException ignored) {
        }
    }

    /**
     * Deletion happens only when looking the master identifier up in the website workspace throws
     * ItemNotFoundException; a found master leaves the node alone. A variant is deleted through
     * the variant manager, and its page is fetched first so its last-modified date can still be
     * updated. Removing a mgnl:variants container also drops mgnl:hasVariant from its parent.
     * Either branch saves at once.
     */
    private void checkMasterAndDeleteVariant(Node contentNode, String masterContentIdentifier) throws RepositoryException {
        try {
            NodeUtil.getNodeByIdentifier("website", masterContentIdentifier);
        } catch (ItemNotFoundException ex) {
            if (NodeUtil.hasMixin(contentNode, "mgnl:variant")) {
                log.info("Deleting detached variant: {}", contentNode.getPath());
                final Node mainSlavePage = NodeUtil.getNearestAncestorOfType(contentNode, NodeTypes.Page.NAME);
                variantManager.deleteVariant(contentNode);
                updateLastModifiedDate(mainSlavePage);
            } else {
                log.info("Deleting detached node: {}", contentNode.getPath());
                if (contentNode.getPrimaryNodeType().getName().equals("mgnl:variants")) {
                    final Node page = contentNode.getParent();
                    if (NodeUtil.hasMixin(page, "mgnl:hasVariant")) {
                        page.removeMixin("mgnl:hasVariant");
                    }
                }
                contentNode.remove();
            }
            contentNode.getSession().save();
        }
    }

    /**
     * Only masters at depth 2 or deeper have a parent to compare. Example: master /s/a/p moved to
     * /s/b/p, with copy /t/a2/p2 whose parent a2 references a. The identifiers differ, so the copy
     * of b in /t is looked up and p2 is moved under it.
     */
    protected void moveReferencePage(Node masterPage, Node referenceSite) throws RepositoryException {
        if (masterPage.getDepth() >= 2) {
            Node masterParentPage = masterPage.getParent();
            String masterParentIdentifier = masterParentPage.getIdentifier();
            NodeIterator referencedPageIterator = getReferencedLiveCopyChildNodes(referenceSite.getPath(), masterPage);
            // Anything other than exactly one copy of the page in this site is logged and the move
            // is skipped.
            if (referencedPageIterator.getSize() != 1) {
                log.error("Unable to find referenced page for: {} referenced site: {}", masterPage.getPath(), referenceSite.getPath());
                return;
            }
            Node referencedPage = referencedPageIterator.nextNode();
            Node referencedPageParent = referencedPage.getParent();

            // A copy parent that was created locally or whose page dropped its reference is never
            // used to detect a move.
            if (!referencedPageParent.hasProperty("masterContentIdentifier") || isPageUnreferenced(referencedPageParent)) {
                return;
            }
            String referenceParentIdentifier = referencedPageParent.getProperty("masterContentIdentifier").getValue().getString();

            if (!referenceParentIdentifier.equals(masterParentIdentifier)) {
                log.info("The master page was moved");
                Node newReferenceTargetPage = getReferencedLiveCopyNodeById(getSiteRoot(referencedPage).getPath(), masterParentPage);
                if (newReferenceTargetPage == null) {
                    log.error("Error finding matching reference for master parent content. Master page was: {} reference page was {}", masterPage.getPath(), referencedPage.getPath());
                    return;
                }
                NodeUtil.moveNode(referencedPage, newReferenceTargetPage);
            }
        }
    }

    /**
     * When the node has the property, the decorator alone decides, and propertiesToIgnore is not
     * read. Otherwise each propertiesToIgnore entry is matched only with a locale suffix. Example:
     * entry title and a site locale de exclude a missing title_de, but a missing plain title is
     * not excluded by this branch.
     */
    protected boolean isPropertyExcluded(Node node, String propertyName) throws RepositoryException {
        if (node.hasProperty(propertyName)) {
            return !liveCopyContentDecorator.evaluateProperty(node.getProperty(propertyName));
        } else if (node.hasProperty("propertiesToIgnore")) {
            Property property = node.getProperty("propertiesToIgnore");
            Value[] values = property.getValues();
            for (Value value : values) {
                if (checkPropertyLocales(propertyName, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds value plus underscore plus Locale.toString for every locale of every site that has
     * i18n settings. For example, title with locale de_CH gives title_de_CH. It returns true on
     * the first match.
     */
    protected boolean checkPropertyLocales(String propertyName, Value value) throws RepositoryException {
        Collection<Site> sites = siteManager.getSites();
        for (Site site : sites) {
            if (site.getI18n() != null) {
                Collection<Locale> locales = site.getI18n().getLocales();
                for (Locale locale : locales) {
                    String propName = value.getString() + "_" + locale.toString();
                    if (propName.equals(propertyName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds master mixins missing on the copy, then removes copy mixins the master lacks.
     * mgnl:isLiveCopy is kept because it marks the node as a copy. Errors are logged, not thrown,
     * and nothing is saved here.
     */
    protected void updateMixins(Node masterNode, Node slaveNode) {
        try {
            NodeType[] masterMixinNodeTypes = masterNode.getMixinNodeTypes();
            for (NodeType nodeType : masterMixinNodeTypes) {
                if (!NodeUtil.hasMixin(slaveNode, nodeType.getName())) {
                    slaveNode.addMixin(nodeType.getName());
                }
            }

            NodeType[] slaveMixinNodeTypes = slaveNode.getMixinNodeTypes();
            for (NodeType slaveNodeType : slaveMixinNodeTypes) {
                if (!NodeUtil.hasMixin(masterNode, slaveNodeType.getName()) && !slaveNodeType.getName().equals("mgnl:isLiveCopy")) {
                    slaveNode.removeMixin(slaveNodeType.getName());
                }
            }
        } catch (RepositoryException e) {
            log.error("Error while updating mixins. MasterNode: {} SlaveNode: {}", masterNode, slaveNode, e);
        }
    }

    /**
     * Skips copies whose page or node dropped the reference. Master values are written first, then
     * copy properties absent from the master are removed. Bookkeeping properties, jcr:mixinTypes
     * and excluded properties are kept. The page's last-modified date is updated and the session
     * saved only when something changed. Repository errors are logged, not thrown.
     */
    protected void updateReferencedProperties(Node masterNode, Node referencedNode) {
        log.debug("Updating reference propertied for master node: {} and the reference node: {}", masterNode, referencedNode);
        try {
            if (isPageUnreferenced(referencedNode)) {
                return;
            }

            if (referencedNode.hasProperty("liveCopyReferenceDropped")) {
                return;
            }

            boolean contentChanged = updateMasterProperties(masterNode, referencedNode);

            PropertyIterator referenceNodeProperties = referencedNode.getProperties();

            while (referenceNodeProperties.hasNext()) {
                Property referenceProperty = referenceNodeProperties.nextProperty();

                if (isPropertyExcluded(referencedNode, referenceProperty.getName())) {
                    continue;
                }
                if (referenceProperty.getName().equals("masterContentIdentifier") || referenceProperty.getName().equals("propertiesToIgnore") || masterNode.hasProperty(referenceProperty.getName()) || referenceProperty.getName().startsWith("jcr:mixinTypes")) {
                    continue;
                }
                log.info("Property was removed from master content. Removing: {} from: {}", referenceProperty.getName(), referencedNode.getPath());
                referenceProperty.remove();
                contentChanged = true;
            }

            if (contentChanged) {
                updateLastModifiedDate(referencedNode);
                referencedNode.getSession().save();
            }

        } catch (RepositoryException e) {
            log.error("Error while updating referenced properties", e);
        }
    }

    /**
     * Returns true when any property was written. Single values are compared by their string form,
     * so values of different types with the same text count as equal. Properties missing on the
     * copy are always added.
     */
    private boolean updateMasterProperties(Node masterNode, Node referencedNode) throws RepositoryException {
        boolean hasContentChanged = false;
        PropertyIterator masterProperties = masterNode.getProperties();
        while (masterProperties.hasNext()) {
            Property masterProperty = masterProperties.nextProperty();
            if (isPropertyExcluded(referencedNode, masterProperty.getName())) {
                continue;
            }
            if (masterProperty.isMultiple()) {
                if (referencedNode.hasProperty(masterProperty.getName())) {
                    Property referencedProperty = referencedNode.getProperty(masterProperty.getName());
                    if (isChangedFromMaster(masterProperty.getValues(), referencedProperty.getValues())) {
                        referencedProperty.setValue(masterProperty.getValues());
                        hasContentChanged = true;
                    }
                } else {
                    referencedNode.setProperty(masterProperty.getName(), masterProperty.getValues());
                    log.info("Setting a new property for the page: {} property is: {} master content page is: {}", referencedNode.getPath(), masterProperty.getName(), masterNode.getPath());
                    hasContentChanged = true;
                }
            } else {
                if (referencedNode.hasProperty(masterProperty.getName())) {
                    Property referencedProperty = referencedNode.getProperty(masterProperty.getName());
                    if (!masterProperty.getValue().getString().equals(referencedProperty.getValue().getString())) {
                        referencedProperty.setValue(masterProperty.getValue());
                        log.info("Updating a property for the page: {} property is: {} master content page is: {} New Value: {} Old value: {}",
                                referencedProperty.getValue().getString(), referencedNode.getPath(), referencedProperty.getName(), masterNode.getPath(),
                                masterProperty.getValue().getString());
                        hasContentChanged = true;
                    }
                } else {
                    referencedNode.setProperty(masterProperty.getName(), masterProperty.getValue());
                    log.info("Setting a new property for the page: {} property is: {} master content page is: {}", referencedNode.getPath(), masterProperty.getName(), masterNode.getPath());
                    hasContentChanged = true;
                }
            }
        }
        return hasContentChanged;
    }

    /**
     * Order matters: master [a, b] against copy [b, a] counts as changed, and so does any
     * difference in length.
     */
    private boolean isChangedFromMaster(Value[] masterValues, Value[] referencedValues) throws RepositoryException {
        if (masterValues.length != referencedValues.length) {
            return true;
        }
        for (int i = 0; i < masterValues.length; i++) {
            if (!masterValues[i].getString().equals(referencedValues[i].getString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A non-page node is counted through its nearest page ancestor. No page ancestor or a
     * repository error gives 0.
     */
    protected int getNumberOfReferencedPages(Node masterNode) {
        try {
            if (masterNode.isNodeType("mgnl:page")) {
                NodeIterator referencedLiveCopyNodes = getReferencedLiveCopyNodes(masterNode);
                return (int) referencedLiveCopyNodes.getSize();
            } else {
                Node masterPage = NodeUtil.getNearestAncestorOfType(masterNode, "mgnl:page");
                if (masterPage == null) {
                    return 0;
                }
                NodeIterator referencedLiveCopyNodes = getReferencedLiveCopyNodes(masterPage);
                return (int) referencedLiveCopyNodes.getSize();
            }
        } catch (RepositoryException e) {
            log.error("Error while getting the amount of referenced pages", e);
            return 0;
        }
    }

    /**
     * When nothing references this node and it is not a page, the search repeats on its parent.
     * Example: a new component with no copies falls back to its area, then to the page, and
     * returns the copies found there.
     */
    protected NodeIterator getReferencedLiveCopyNodes(Node masterNode) throws RepositoryException {
        String queryString = "select * from [nt:base] where masterContentIdentifier = '" + masterNode.getIdentifier() + "'";

        NodeIterator referenceNodes = getNodesForQuery(queryString);

        if (!referenceNodes.hasNext() && !masterNode.getPrimaryNodeType().getName().equals("mgnl:page")) {
            return getReferencedLiveCopyNodes(masterNode.getParent());
        }
        return referenceNodes;
    }

    /**
     * Returns the one copy of masterNode inside the given site, or null with an error logged. The
     * site root is checked first because ISDESCENDANTNODE excludes the root itself. With several
     * candidates, the one whose path without the site segment equals the master's is preferred;
     * otherwise the first is used and a warning is logged.
     */
    protected Node getReferencedLiveCopyNodeById(String referenceSiteRootPath, Node masterNode) throws RepositoryException {
        String masterNodeIdentifier = masterNode.getIdentifier();
        Node node = SessionUtil.getNode("website", referenceSiteRootPath);

        if (node.hasProperty("masterContentIdentifier") && node.getProperty("masterContentIdentifier").getString().equals(masterNodeIdentifier)) {
            return node;
        }

        String queryString = "select * from [nt:base] where masterContentIdentifier = '" + masterNodeIdentifier + "' AND ISDESCENDANTNODE('" + referenceSiteRootPath + "')";

        NodeIterator referenceNodes = getNodesForQuery(queryString);

        List<Node> candidates = new LinkedList<>();

        while (referenceNodes.hasNext()) {
            Node resultNode = referenceNodes.nextNode();
            // Keeps only results whose depth-1 ancestor is the given site root, matching what the
            // descendant query already limits.
            if (getSiteRoot(resultNode).getPath().equals(referenceSiteRootPath)) {
                candidates.add(resultNode);
            }
        }
        if (candidates.size() == 1) {
            return candidates.get(0);
        } else if (candidates.size() > 1) {
            final String masterPath = getPathWithoutSite(masterNode);
            Node resultNode = candidates.stream().filter(n -> getPathWithoutSite(n).equals(masterPath)).findFirst().orElse(candidates.get(0)); // A good match by path with the site prefix removed, or the first one if none found
            log.warn("Got more than 1 candidate for {} -> {}. Using {}", masterNode, candidates, resultNode);
            return resultNode;
        }

        log.error("Error while getting reference node site: {} identifier was: {}", referenceSiteRootPath, masterNodeIdentifier);
        return null;
    }

    private String getPathWithoutSite(Node n) {
        // skips the first six characters of the node's string form and everything up to the following slash
        return StringUtils.substringAfter(StringUtils.substring(n.toString(), 6), "/");
    }

    /**
     * Same lookup as getReferencedLiveCopyNodeById, but stops at the first copy found and does no
     * candidate selection or logging.
     */
    protected boolean hasReferencedLiveCopyNode(String referenceSiteRootPath, String masterNodeIdentifier) throws RepositoryException {
        Node node = SessionUtil.getNode("website", referenceSiteRootPath);
        if (node.hasProperty("masterContentIdentifier") && node.getProperty("masterContentIdentifier").getString().equals(masterNodeIdentifier)) {
            return true;
        }

        String queryString = "select * from [nt:base] where masterContentIdentifier = '" + masterNodeIdentifier + "' AND ISDESCENDANTNODE('" + referenceSiteRootPath + "')";

        NodeIterator referenceNodes = getNodesForQuery(queryString);

        while (referenceNodes.hasNext()) {
            Node resultNode = referenceNodes.nextNode();
            if (getSiteRoot(resultNode).getPath().equals(referenceSiteRootPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same kind of query as getNodesForQuery, inline. Only descendants of the path match,
     * never the node at the path itself.
     */
    protected NodeIterator getReferencedLiveCopyChildNodes(String referenceNodePath, Node masterContentNode) throws RepositoryException {
        String queryString = new StringBuilder().append("SELECT * from [nt:base] AS t WHERE ISDESCENDANTNODE('").append(referenceNodePath).append("') AND ")
                .append("masterContentIdentifier").append(" = '")
                .append(masterContentNode.getIdentifier())
                .append("'").toString();

        Session websiteSession = MgnlContext.getJCRSession("website");
        QueryManager jcrQueryManager = websiteSession.getWorkspace().getQueryManager();
        Query query = jcrQueryManager.createQuery(queryString, "JCR-SQL2");
        QueryResult queryResult = query.execute();
        return queryResult.getNodes();
    }

    /**
     * Matches descendants whose masterContentRemoved property equals the string true.
     */
    protected NodeIterator getUnreferencedLiveCopyChildNodes(Node referencePage) throws RepositoryException {
        String queryString = new StringBuilder().append("SELECT * from [nt:base] AS t WHERE ISDESCENDANTNODE('").append(referencePage.getPath()).append("') AND ")
                .append("masterContentRemoved").append(" = 'true'").toString();

        return getNodesForQuery(queryString);
    }

    /**
     * referenceNode is a copy site root here, as passed by syncContentNodes. A copy page that
     * cannot be found does not stop creation; only a copy page that dropped its reference does.
     * The new node is placed under the copy of the master's parent in that site, which must
     * already exist.
     */
    protected void createLiveCopyNode(Node masterNode, Node referenceNode) throws RepositoryException {
        final Node referencedLiveCopyPage = getReferencedLiveCopyNodeById(referenceNode.getPath(), NodeUtil.getNearestAncestorOfType(masterNode, "mgnl:page"));
        if (referencedLiveCopyPage != null && isPageUnreferenced(referencedLiveCopyPage)) {
            return;
        }
        Node parentOfMissingLiveCopyReference = getReferencedLiveCopyNodeById(getSiteRoot(referenceNode).getPath(), masterNode.getParent());
        if (parentOfMissingLiveCopyReference == null) {
            log.warn("The parent of the missing live copy node can't be determined. Node is not going to be created. Master was : {} Slave site was: {}", masterNode.getPath(), getSiteRoot(referenceNode).getPath());
            return;
        }

		/* The next two sub clauses skip the creation of variant nodes whose live copy reference was dropped on the parent */
        if (masterNode.getPrimaryNodeType().isNodeType("mgnl:variants") && parentOfMissingLiveCopyReference.hasProperty("liveCopyReferenceDropped")) {
            return;
        }

        if (masterNode.getParent().getPrimaryNodeType().isNodeType("mgnl:variants") && parentOfMissingLiveCopyReference.getParent().hasProperty("liveCopyReferenceDropped")) {
            return;
        }

        String newNodeName = masterNode.getName();
        final NodeNameHelper nodeNameHelper = Components.getComponent(NodeNameHelper.class);
        // The master name is passed through NodeNameHelper so the new node does not clash with an
        // existing sibling under the copy parent.
        newNodeName = nodeNameHelper.getUniqueName(parentOfMissingLiveCopyReference, newNodeName);

        Node newReferenceNode = parentOfMissingLiveCopyReference.addNode(newNodeName, masterNode.getPrimaryNodeType().getName());
        /* Move the newly created node to the first position or after the node it is positioned after in master */
        if (masterNode.getPrimaryNodeType().isNodeType("mgnl:variants")) {
            if (NodeUtil.isFirstSibling(masterNode)) {
                NodeUtil.orderFirst(newReferenceNode);
            } else {
                final Node masterNodeBefore = NodeUtil.getSiblingBefore(masterNode);
                final NodeIterator it = parentOfMissingLiveCopyReference.getNodes();
                // The new node is moved after each sibling copy of the master's previous sibling.
                // With no such sibling, it stays last.
                while (it.hasNext()) {
                    final Node sibling = it.nextNode();
                    if (sibling.hasProperty("masterContentIdentifier")) {
                        if (masterNodeBefore.getIdentifier().equals(sibling.getProperty("masterContentIdentifier").getString())) {
                            NodeUtil.moveNodeAfter(newReferenceNode, sibling);
                        }
                    }
                }
            }
        }

        if (NodeUtil.hasMixin(masterNode, "mgnl:variant")) {
            newReferenceNode.addMixin("mgnl:variant");
            final Node pageNode = NodeUtil.getNearestAncestorOfType(newReferenceNode, "mgnl:page");
            // mgnl:variationOf is set as a weak reference to the copy page, not to the master
            // page.
            newReferenceNode.setProperty("mgnl:variationOf", WeakReferenceValue.valueOf(pageNode.getIdentifier()));
            log.info("Wired the slave variant: {} variationOf Property is now: {}", newReferenceNode.getPath(), pageNode.getPath());
        }

        if (NodeUtil.hasMixin(masterNode, "mgnl:hasVariant")) {
            newReferenceNode.addMixin("mgnl:hasVariant");
        }

        // Copies every master property as it is, single or multi-valued, without any exclusion
        // check.
        PropertyIterator masterPropertiesToCopy = masterNode.getProperties();
        while(masterPropertiesToCopy.hasNext()) {
            Property propertyToCopy = masterPropertiesToCopy.nextProperty();
            if (propertyToCopy.isMultiple()) {
                newReferenceNode.setProperty(propertyToCopy.getName(), propertyToCopy.getValues());
            } else {
                newReferenceNode.setProperty(propertyToCopy.getName(), propertyToCopy.getValue());
            }
        }


        // Set after the property copy, so it replaces any masterContentIdentifier copied from the
        // master and points at the master itself.
        newReferenceNode.setProperty("masterContentIdentifier", masterNode.getIdentifier());
        newReferenceNode.addMixin("mgnl:isLiveCopy");
        updateLastModifiedDate(newReferenceNode);

        log.info("Created new reference node: {}", newReferenceNode.getPath());
        // A new component-variants node marks its parent with mgnl:hasVariant when the parent
        // lacks it.
        if (newReferenceNode.isNodeType("mgnl:componentVariants")) {
            final Node parent = newReferenceNode.getParent();
            if (!NodeUtil.hasMixin(parent, "mgnl:hasVariant")) {
                parent.addMixin("mgnl:hasVariant");
                final Node page = NodeUtil.getNearestAncestorOfType(parent, "mgnl:page");
                log.info("{} was not a personalized page. It has now variant(s)", page.getPath());
            }
        }
        newReferenceNode.getSession().save();
    }

    /**
     * Collects the distinct site root paths of all copies, in the order first found.
     */
    protected List<String> getReferencedPageNames(Node masterPageNode) throws RepositoryException {
        List<String> referencedPages = new ArrayList<>();
        NodeIterator referencedLiveCopyNodes = getReferencedLiveCopyNodes(masterPageNode);

        while (referencedLiveCopyNodes.hasNext()) {
            Node referencedLiveCopyNode = referencedLiveCopyNodes.nextNode();
            Node referenceRootPage = getSiteRoot(referencedLiveCopyNode);
            String referenceRootPath = referenceRootPage.getPath();
            if (!referencedPages.contains(referenceRootPath)) {
                referencedPages.add(referenceRootPath);
            }
        }
        return referencedPages;
    }

    /**
     * Same as getReferencedPageNames but keeps the root nodes; duplicates are dropped through
     * List.contains.
     */
    protected List<Node> getReferencedSiteNodes(Node masterPageNode) throws RepositoryException {
        List<Node> referencedPages = new ArrayList<>();
        NodeIterator referencedLiveCopyNodes = getReferencedLiveCopyNodes(masterPageNode);

        while (referencedLiveCopyNodes.hasNext()) {
            Node referencedLiveCopyNode = referencedLiveCopyNodes.nextNode();
            Node referenceRootPage = getSiteRoot(referencedLiveCopyNode);
            if (!referencedPages.contains(referenceRootPage)) {
                referencedPages.add(referenceRootPage);
            }
        }
        return referencedPages;
    }

    /**
     * Example: /siteB/about/team has depth 3 and gives /siteB. Nodes at depth 0 or 1 are returned
     * as they are.
     */
    protected Node getSiteRoot(Node pageNode) throws RepositoryException {
        int depth = pageNode.getDepth();
        return depth > 1 ? (Node) pageNode.getAncestor(1) : pageNode;
    }

    /**
     * Updates the last modified date of the page containing the given content node.
     */
    protected void updateLastModifiedDate(Node content) {
        try {
            Node pageNode = content;
            if (!content.getPrimaryNodeType().getName().equals(NodeTypes.Page.NAME)) {
                pageNode = NodeUtil.getNearestAncestorOfType(pageNode, NodeTypes.Page.NAME);
            }

            if (pageNode == null) {
                return;
            }

            NodeTypes.LastModified.update(pageNode);
        } catch (RepositoryException e) {
            log.error("Error while updating the last modified data", e);
        }
    }

    /**
     * Checks whether the page containing the given node has dropped its live copy reference.
     *
     * @param node
     * @return true if the page has the liveCopyReferenceDropped property, false otherwise or on error
     */
    protected boolean isPageUnreferenced(Node node) {
        // Non-page nodes are resolved to their nearest page ancestor first. A repository error is
        // logged and reported as still referenced.
        try {
            Node pageNode = node;
            if (!node.isNodeType("mgnl:page")) {
                pageNode = NodeUtil.getNearestAncestorOfType(pageNode, "mgnl:page");
            }

            if (!pageNode.hasProperty("liveCopyReferenceDropped")) {
                return false;
            } else {
                return true;
            }
        } catch (RepositoryException ex) {
            log.error("Error determining reference status", ex);
            return false;
        }
    }

    /**
     * Runs JCR-SQL2 against the website session of the current context and returns the live result
     * iterator.
     */
    private NodeIterator getNodesForQuery(String queryString) throws RepositoryException {
        Session websiteSession = MgnlContext.getJCRSession("website");
        QueryManager jcrQueryManager = websiteSession.getWorkspace().getQueryManager();
        Query query = jcrQueryManager.createQuery(queryString, "JCR-SQL2");
        QueryResult queryResult = query.execute();
        return queryResult.getNodes();
    }
}
