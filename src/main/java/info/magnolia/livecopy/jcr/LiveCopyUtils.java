/*
 * Finds live-copy nodes in the website workspace that point back to a master node through their
 * masterContentIdentifier property, mostly with JCR-SQL2 queries run on the website session of the
 * current MgnlContext. Every value placed inside a quoted query literal goes through escapeQuotes
 * first. getTargetSlaveLocations builds on the other lookups: it takes pages of a given template
 * under each top-level page, drops those already holding a copy of the master, and adds the
 * parent's live copies that lack a child of the master's name. Other helpers walk subtrees,
 * resolve a slave back to its master and test whether that master still exists.
 */
package info.magnolia.livecopy.jcr;

import com.google.common.collect.Lists;

import info.magnolia.cms.security.SilentSessionOp;
import info.magnolia.cms.util.QueryUtil;
import info.magnolia.context.Context;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.SimpleContext;
import info.magnolia.jcr.iterator.NodeIterableAdapter;
import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.jcr.util.SessionUtil;
import info.magnolia.repository.RepositoryConstants;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;

import org.apache.jackrabbit.commons.iterator.FilteringNodeIterator;
import org.apache.jackrabbit.commons.predicate.Predicate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveCopyUtils {

    private static final Logger log = LoggerFactory.getLogger(LiveCopyUtils.class);

    private LiveCopyUtils() {
    }

    /**
     * The query is not limited to a subtree, so every referencing node in the workspace is fetched
     * and filtered here by its top-level ancestor; the first match wins and null means no copy
     * under that site root.
     */
    public static Node getReferencedLiveCopyNode(String referenceSiteRootPath, Node masterNode) throws RepositoryException {
        String queryString = "select * from [nt:base] where masterContentIdentifier = '" + escapeQuotes(masterNode.getIdentifier()) + "'";
        NodeIterator referenceNodes = getNodesForQuery(queryString);
        while (referenceNodes.hasNext()) {
            Node resultNode = referenceNodes.nextNode();
            if (LiveCopyUtils.getSiteRoot(resultNode).getPath().equals(referenceSiteRootPath)) {
                return resultNode;
            }
        }
        log.debug("Error while getting reference node site: {} master was: {}", referenceSiteRootPath, masterNode.getPath());
        return null;
    }

    /**
     * Climbs parents until depth 1, the node directly under the workspace root; for example
     * /site/a/b at depth 3 yields /site, while a node at depth 0 or 1 is returned as is.
     */
    public static Node getSiteRoot(Node pageNode) throws RepositoryException {
        Node content;
        if (pageNode.getDepth() > 1) {
            content = pageNode;
            while (content.getDepth() > 1) {
                content = content.getParent();
            }
            return content;
        }
        return pageNode;
    }

    /**
     * ISDESCENDANTNODE is strict, so referencePage itself is never part of the result, only nodes
     * below it flagged with the string 'true'.
     */
    public static NodeIterator getUnreferencedLiveCopyChildNodes(Node referencePage) throws RepositoryException {
        String queryString = new StringBuilder()
                .append("SELECT * from [nt:base] AS t WHERE ISDESCENDANTNODE('")
                .append(escapeQuotes(referencePage.getPath()))
                .append("') AND ")
                .append("masterContentRemoved")
                .append(" = 'true'")
                .toString();

        return getNodesForQuery(queryString);
    }

    /**
     * When nothing references the master and it is not a mgnl:page, the lookup recurses to the
     * parent, so a component with no direct copies resolves to the copies of its nearest
     * referenced ancestor or stops at its page.
     */
    public static NodeIterator getReferencedLiveCopyNodes(Node masterNode) throws RepositoryException {
        String queryString = "select * from [nt:base] where masterContentIdentifier = '" + escapeQuotes(masterNode.getIdentifier()) + "'";
        NodeIterator referenceNodes = getNodesForQuery(queryString);
        if (!referenceNodes.hasNext() && !masterNode.getPrimaryNodeType().getName().equals(NodeTypes.Page.NAME)) {
            return getReferencedLiveCopyNodes(masterNode.getParent());
        }
        return referenceNodes;
    }

    /**
     * Same climb as getReferencedLiveCopyNodes, but only mgnl:page results count and the walk also
     * stops at a mgnl:variants node.
     */
    public static NodeIterator getReferencedLiveCopyPages(Node masterNode) throws RepositoryException {
        String queryString = "select * from [mgnl:page] where masterContentIdentifier = '" + escapeQuotes(masterNode.getIdentifier()) + "'";
        NodeIterator referenceNodes = getNodesForQuery(queryString);
        if (!referenceNodes.hasNext() && (!masterNode.getPrimaryNodeType().getName().equals(NodeTypes.Page.NAME)
                && !masterNode.getPrimaryNodeType().getName().equals("mgnl:variants"))) {
            return getReferencedLiveCopyPages(masterNode.getParent());
        }
        return referenceNodes;
    }

    /**
     * Returns the first page under referenceSiteRootNode that copies the master; a repository
     * error is logged and also gives null, so callers cannot tell a failure from no copy.
     */
    protected static Node getReferencedPageById(Node referenceSiteRootNode, Node masterNode) {
        try {
            String queryString = "select * from [mgnl:page] where masterContentIdentifier = '" + escapeQuotes(masterNode.getIdentifier()) + "'"
                    + " AND ISDESCENDANTNODE('" + escapeQuotes(referenceSiteRootNode.getPath()) + "')";
            Session websiteSession = MgnlContext.getJCRSession(RepositoryConstants.WEBSITE);
            QueryManager jcrQueryManager = websiteSession.getWorkspace().getQueryManager();
            Query query = jcrQueryManager.createQuery(queryString, Query.JCR_SQL2);
            QueryResult queryResult = query.execute();
            NodeIterator referenceNodes = queryResult.getNodes();
            if (!referenceNodes.hasNext()) {
                return null;
            }
            return referenceNodes.nextNode();
        } catch (RepositoryException e) {
            log.error("Error getting referenced pages.", e);
            return null;
        }
    }

    /**
     * The XPath query returns pages directly under the workspace root, one per site, and each of
     * them feeds getDecoupledTargets.
     */
    public static List<Node> getTargetSlaveLocations(Node masterNode, String templateId) throws RepositoryException {
        Session websiteSession = MgnlContext.getJCRSession(RepositoryConstants.WEBSITE);
        QueryManager queryManager = websiteSession.getWorkspace().getQueryManager();
        String queryString = "/jcr:root/element(*, mgnl:page)";
        Query query = queryManager.createQuery(queryString, Query.XPATH);
        QueryResult queryResult = query.execute();
        NodeIterator siteNodes = queryResult.getNodes();

        // All sites
        List<Node> allSites = Lists.newArrayList(siteNodes);

        // Already referenced pages
        NodeIterator referencedLiveCopyPagesIterator = LiveCopyUtils.getReferencedLiveCopyPages(masterNode);
        List<Node> alreadyReferencedLiveCopyPages = Lists.newArrayList(referencedLiveCopyPagesIterator);

        // Live copies of the parent that have no child of the same name yet
        NodeIterator potentialReferencedLiveCopyPagesIterator = LiveCopyUtils.getReferencedLiveCopyPages(masterNode.getParent());
        List<Node> potentialReferencedLiveCopyPages = Lists.newArrayList(potentialReferencedLiveCopyPagesIterator);
        // A parent copy that already has a child with the master's name is dropped; if that check
        // throws, the error is logged and the copy is kept.
        potentialReferencedLiveCopyPages.removeIf(x -> {
            try {
                return x.getNodes(masterNode.getName()).hasNext();
            } catch (RepositoryException e) {
                log.error("Error while removing already referenced nodes", e);
            }
            return false;
        });

        // All potential pages
        List<Node> standardTargets = new ArrayList<>();
        for (Node siteRootPage : allSites) {
            List<Node> decoupledTargetPagesBasedOnSite = getDecoupledTargets(siteRootPage, templateId);
            standardTargets.addAll(decoupledTargetPagesBasedOnSite);
        }

        // Remove the already referenced pages
        standardTargets.removeIf(x -> listContainsNode(alreadyReferencedLiveCopyPages, x));

        // Remove the live copies of the parent
        standardTargets.removeIf(x -> listContainsNode(potentialReferencedLiveCopyPages, x));

        // Add the live copies of the parent
        standardTargets.addAll(potentialReferencedLiveCopyPages);

        // Remove any target that already contains a live copy of the master
        standardTargets.removeIf(x -> getReferencedPageById(x, masterNode) != null);

        // Candidates from getDecoupledTargets come in site order, and the parent copies follow
        // them at the end.
        return standardTargets;
    }

    /**
     * Appending "/" to both paths stops sibling names with a shared prefix from matching: /s/a/b
     * is inside /s/a, but /s/ab is not; an entry whose path cannot be read is logged and skipped.
     */
    protected static boolean listContainsNode(List<Node> nodeList, Node node) {
        for (Node listNode : nodeList) {
            try {
                if ((listNode.getPath() + "/").startsWith(node.getPath() + "/")) {
                    return true;
                }
            } catch (RepositoryException e) {
                log.error("Error while scanning nodes {} {}", nodeList, node);
            }
        }
        return false;
    }

    /**
     * ISDESCENDANTNODE excludes siteRoot, and the depth filter keeps only results at depth 2 or
     * less, so for a site root at depth 1 only its direct child pages with the template remain.
     */
    protected static List<Node> getDecoupledTargets(Node siteRoot, String templateId) throws RepositoryException {
        List<Node> targets = new ArrayList<>();
        Session websiteSession = MgnlContext.getJCRSession(RepositoryConstants.WEBSITE);
        QueryManager queryManager = websiteSession.getWorkspace().getQueryManager();
        String query = "SELECT * from [mgnl:page] AS t WHERE ISDESCENDANTNODE('%s') AND [mgnl:template] = '%s'";
        query = String.format(query, escapeQuotes(siteRoot.getPath()), escapeQuotes(templateId));
        NodeIterator nodes = queryManager.createQuery(query, Query.JCR_SQL2).execute().getNodes();
        while (nodes.hasNext()) {
            Node node = nodes.nextNode();
            if (node.getDepth() <= 2) {
                targets.add(node);
            }
        }
        return targets;
    }

    /**
     * Depth-first: all matching children of parent are appended before any of their descendants,
     * and getNodes is called a second time for the recursion because a node iterator can be walked
     * only once; the same list is filled and returned.
     */
    public static List<Node> collectAllChildren(List<Node> nodes, Node parent, Predicate predicate) throws RepositoryException {
        // Add children to the list
        nodes.addAll(Lists.newArrayList(getNodes(parent, predicate)));
        // Call this method for all children
        for (Node node : getNodes(parent, predicate)) {
            collectAllChildren(nodes, node, predicate);
        }
        return nodes;
    }

    public static Iterable<Node> getNodes(Node parent, Predicate predicate) throws RepositoryException {
        // Only children accepted by the predicate are returned, and the filter is applied as the
        // iterable is walked.
        return LiveCopyUtils.asIterable(new FilteringNodeIterator(parent.getNodes(), predicate));
    }

    public static Iterable<Node> asIterable(NodeIterator iterator) {
        return new NodeIterableAdapter(iterator);
    }

    /**
     * Null when the slave has no masterContentIdentifier; otherwise the identifier is resolved in
     * the website workspace whatever workspace the slave came from.
     */
    public static Node getMasterNode(Node slaveNode) {
        String masterIdentifier = PropertyUtil.getString(slaveNode, "masterContentIdentifier", null);
        if (masterIdentifier != null) {
            return SessionUtil.getNodeByIdentifier(RepositoryConstants.WEBSITE, masterIdentifier);
        }
        return null;
    }

    /**
     * Every caller passes JCR-SQL2, and the returned iterator is lazy and can be walked only once.
     */
    private static NodeIterator getNodesForQuery(String queryString) throws RepositoryException {
        Session websiteSession = MgnlContext.getJCRSession(RepositoryConstants.WEBSITE);
        QueryManager jcrQueryManager = websiteSession.getWorkspace().getQueryManager();
        Query query = jcrQueryManager.createQuery(queryString, Query.JCR_SQL2);
        QueryResult queryResult = query.execute();
        return queryResult.getNodes();
    }

    // Doubles single quotes so the value can be used inside a quoted query literal.
    private static String escapeQuotes(String value) {
        // Turns it's into it''s, which is how a quote is written inside a single-quoted query
        // literal; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Creates a new context when a node has to be accessed inside another context.
     *
     * @return a new {@link SimpleContext}, or null if there is no current context
     */
    public static Context createContext() {
        // If we are in no context, then we don't need to reconstruct it
        if (MgnlContext.hasInstance()) {
            // The new context is only created, not set as the current context here; that is left
            // to the caller.
            return new SimpleContext();
        }

        return null;
    }

    /**
     * A dropped reference counts only with the mgnl:isLiveCopy mixin; a node without
     * masterContentIdentifier is never treated as orphaned; otherwise the master is looked up by
     * identifier in the node's own workspace.
     */
    public static boolean isMasterNodeRemoved(Node node) {
        try {
            if (node.hasProperty("liveCopyReferenceDropped") && NodeUtil.hasMixin(node, "mgnl:isLiveCopy")) {
                return true;
            }

            if (!node.hasProperty("masterContentIdentifier")) {
                return false;
            }

            String masterContentIdentifier = node.getProperty("masterContentIdentifier").getValue().getString();

            //Try to get master node.
            return MgnlContext.doInSystemContext(new SilentSessionOp<Boolean>(node.getSession().getWorkspace().getName()) {
                // The lookup runs in the system context, so it does not depend on what the current
                // user may read, and only ItemNotFoundException is taken as proof that the master
                // was removed.
                @Override
                public Boolean doExec(Session session) throws Throwable {
                    try {
                        session.getNodeByIdentifier(masterContentIdentifier);
                        return false;
                    } catch (ItemNotFoundException e) {
                        //We couldn't find master node meaning it was removed.
                        log.warn("Master content reference is broken.", e);
                        return true;
                    }
                }
            }, true);


        } catch (RepositoryException e) {
            // Any repository error while reading the node's properties is logged and falls through
            // to false, so a node that cannot be checked is reported as still linked.
            log.error("An error occurred while checking whether slave page is unlinked/disabled from master.", e);
        }
        return false;
    }

    /**
     * True as soon as one page in the website workspace references the identifier; the search
     * result is not iterated any further.
     */
    public static boolean hasSlavePages(String identifier) throws RepositoryException {
        return QueryUtil.search(
                RepositoryConstants.WEBSITE,
                String.format("SELECT * FROM [mgnl:page] WHERE [masterContentIdentifier] = '%s'", escapeQuotes(identifier)))
                .hasNext();
    }
}
