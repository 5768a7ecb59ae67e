/*
 * Checks the Live Copy i18n support of a site in two ways. Lookups of a localized property fall
 * back from the content locale to its language, then to the master locale, then to the unlocalized
 * property. Authoring takes the master locale as the default locale, or English when there is
 * none. Each site is registered with the site manager, with English, Austrian German and Canadian
 * French as its locales and Canadian French as its content locale.
 */
package info.magnolia.livecopy.i18n;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.module.site.Site;
import info.magnolia.module.site.SiteManager;
import info.magnolia.ui.vaadin.integration.NullItem;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.util.List;
import java.util.Locale;

import javax.jcr.Node;

import org.junit.jupiter.api.Test;

class LiveCopyI18nTest {

    private static final Locale AUSTRIAN = new Locale("de", "AT");

    /** A site whose i18n is Live Copy's, with the given master locale. */
    private Node siteWith(String masterLocale) throws Exception {
        Node root = site("site");
        LiveCopyI18nContentSupport i18n = new LiveCopyI18nContentSupport();
        i18n.setEnabled(true);
        i18n.setLocales(List.of(Locale.ENGLISH, AUSTRIAN, Locale.CANADA_FRENCH));
        // Canadian French is the current content locale, so lookups start at title_fr_CA.
        i18n.setLocale(Locale.CANADA_FRENCH);
        // May be null; the authoring test uses that for a site without a master locale.
        i18n.setMasterLocale(masterLocale);
        Site site = new Site();
        site.setRoot(root.getPath());
        site.setI18n(i18n);
        component(SiteManager.class).addSite(site);
        return root;
    }

    private String title(Node page) throws Exception {
        return component(SiteManager.class).getAssignedSite(page).getI18n().getProperty(page, "title").getString();
    }

    @Test
    void fallsBackFromTheContentLocaleToItsLanguageThenTheMasterLocaleThenThePlainProperty() throws Exception {
        Node site = siteWith("de_AT");
        // Worked chain: fr_CA, then its language fr, then the master locale de_AT, then the plain
        // title; each removal below exposes the next step.
        Node page = add(site, "page", "mgnl:page", "title", "plain", "title_de_AT", "Austrian", "title_fr", "French", "title_fr_CA", "Canadian");
        assertEquals("Canadian", title(page));
        page.getProperty("title_fr_CA").remove();
        assertEquals("French", title(page));
        page.getProperty("title_fr").remove();
        assertEquals("Austrian", title(page));
        page.getProperty("title_de_AT").remove();
        assertEquals("plain", title(page));

        page.setProperty("title_fr_CA", "Canadian");
        // With i18n disabled, the plain property is read even though title_fr_CA exists again.
        component(SiteManager.class).getAssignedSite(page).getI18n().setEnabled(false);
        assertEquals("plain", title(page));
    }

    @Test
    void takesTheMasterLocaleAsTheDefaultLocaleOfACopy() throws Exception {
        LiveCopyMultiSiteI18nAuthoringSupport authoring = create(LiveCopyMultiSiteI18nAuthoringSupport.class);
        JcrNodeAdapter withMasterLocale = new JcrNodeAdapter(siteWith("de_AT"));
        assertTrue(authoring.isDefaultLocale(AUSTRIAN, withMasterLocale));
        assertFalse(authoring.isDefaultLocale(Locale.ENGLISH, withMasterLocale));
        // A master locale given as the language de alone matches plain German.
        assertTrue(authoring.isDefaultLocale(Locale.GERMAN, new JcrNodeAdapter(siteWith("de"))));

        // Without a master locale, English is the default. The same holds for a site not set up
        // through siteWith and for a NullItem.
        JcrNodeAdapter withoutMasterLocale = new JcrNodeAdapter(siteWith(null));
        assertTrue(authoring.isDefaultLocale(Locale.ENGLISH, withoutMasterLocale));
        assertFalse(authoring.isDefaultLocale(AUSTRIAN, withoutMasterLocale));
        assertTrue(authoring.isDefaultLocale(Locale.ENGLISH, new JcrNodeAdapter(site("other"))));
        assertTrue(authoring.isDefaultLocale(Locale.ENGLISH, new NullItem()));
    }
}
