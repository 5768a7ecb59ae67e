// Stand-in for the Magnolia type info.magnolia.module.site.SiteManager: the sites registered with the host; a
// node belongs to the site whose root page is its site root, else to the default site.
package info.magnolia.module.site;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

@Singleton
public class SiteManager {

    private final List<Site> sites = new ArrayList<>();
    private final Site defaultSite = new Site();

    public void addSite(Site site) {
        sites.add(site);
    }

    public Site getDefaultSite() {
        return defaultSite;
    }

    public Collection<Site> getSites() {
        return sites;
    }

    public Site getAssignedSite(Node node) {
        try {
            Node siteRoot = node.getDepth() > 1 ? (Node) node.getAncestor(1) : node;
            for (Site site : sites) {
                if (siteRoot.getPath().equals(site.getRoot())) {
                    return site;
                }
            }
        } catch (RepositoryException e) {
            throw new RuntimeException(e);
        }
        return defaultSite;
    }
}
