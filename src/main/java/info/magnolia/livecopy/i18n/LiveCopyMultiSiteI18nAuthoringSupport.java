package info.magnolia.livecopy.i18n;

import com.vaadin.v7.data.Item;

import info.magnolia.module.site.Site;
import info.magnolia.module.site.SiteManager;
import info.magnolia.multisite.i18n.MultiSiteI18nAuthoringSupport;
import info.magnolia.objectfactory.Components;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.util.Locale;
import java.util.Objects;

import javax.jcr.Node;

import org.apache.commons.lang3.LocaleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Overrides {@link MultiSiteI18nAuthoringSupport} to let it determine the default locale for
 *  pages and content, using the site-specific default locale defined as masterLocale property value. See also
 * {@link LiveCopyI18nContentSupport}.
 *
 */
public class LiveCopyMultiSiteI18nAuthoringSupport extends MultiSiteI18nAuthoringSupport {

    private static final Logger log = LoggerFactory.getLogger(LiveCopyMultiSiteI18nAuthoringSupport.class);
    private final SiteManager siteManager = Components.getComponent(SiteManager.class);

    @Override
    public boolean isDefaultLocale(Locale locale, Item node) {
        Node targetNode = null;
        if (node instanceof JcrNodeAdapter) {
            targetNode = ((JcrNodeAdapter) node).getJcrItem();
            Site site = siteManager.getAssignedSite(targetNode);

            //does this site have a LiveCopyI18nContentSupport instance configured?
            if (site.getI18n() instanceof LiveCopyI18nContentSupport) {
                LiveCopyI18nContentSupport siteI18nSupport = (LiveCopyI18nContentSupport) site.getI18n();
                String masterLocaleString = siteI18nSupport.getMasterLocale();
                // Without a master locale, fall back to the standard logic
                if (masterLocaleString == null) {
                    log.error("{} has no masterLocale defined! Using standard DefaultI18NAuthoringSupport logic to determine the default locale.", site.getName());
                    return super.isDefaultLocale(locale, node);
                } else {
                    // transform the masterLocale into a Locale object
                    Locale masterLocale = LocaleUtils.toLocale(masterLocaleString);
                    // A null locale never equals the parsed master locale, so it yields false.
                    return Objects.equals(masterLocale, locale);
                }
            }
        }
        // Used for items that are not JCR nodes and for sites whose i18n support is not
        // LiveCopyI18nContentSupport.
        return Objects.equals(getDefaultLocale(node), locale);
    }

}
