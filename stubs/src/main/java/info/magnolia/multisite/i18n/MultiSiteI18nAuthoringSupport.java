// Stand-in for the Magnolia type info.magnolia.multisite.i18n.MultiSiteI18nAuthoringSupport: the default locale of
// an item is its site's.
package info.magnolia.multisite.i18n;

import com.vaadin.v7.data.Item;

import info.magnolia.module.site.Site;
import info.magnolia.module.site.SiteManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.util.Locale;
import java.util.Objects;

public class MultiSiteI18nAuthoringSupport {

    /**
     * The default locale of the item's site; an item that is no node belongs to the default site.
     */
    public Locale getDefaultLocale(Item item) {
        SiteManager siteManager = Components.getComponent(SiteManager.class);
        Site site = item instanceof JcrNodeAdapter ? siteManager.getAssignedSite(((JcrNodeAdapter) item).getJcrItem()) : siteManager.getDefaultSite();
        return site.getI18n().getDefaultLocale();
    }

    public boolean isDefaultLocale(Locale locale, Item item) {
        return Objects.equals(getDefaultLocale(item), locale);
    }
}
