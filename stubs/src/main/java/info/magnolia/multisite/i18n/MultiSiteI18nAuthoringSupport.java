// Stand-in for the Magnolia type info.magnolia.multisite.i18n.MultiSiteI18nAuthoringSupport: the default locale of
// an item is its site's.
package info.magnolia.multisite.i18n;

import com.vaadin.v7.data.Item;

import info.magnolia.module.site.SiteManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.util.Locale;
import java.util.Objects;

public class MultiSiteI18nAuthoringSupport {

    public Locale getDefaultLocale(Item item) {
        if (item instanceof JcrNodeAdapter) {
            return Components.getComponent(SiteManager.class).getAssignedSite(((JcrNodeAdapter) item).getJcrItem()).getI18n().getDefaultLocale();
        }
        return Locale.ENGLISH;
    }

    public boolean isDefaultLocale(Locale locale, Item item) {
        return Objects.equals(getDefaultLocale(item), locale);
    }
}
