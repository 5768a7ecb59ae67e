package info.magnolia.livecopy.i18n;

import info.magnolia.cms.i18n.DefaultI18nContentSupport;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.RepositoryException;

import org.apache.commons.lang3.LocaleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Overrides {@link DefaultI18nContentSupport} with a site-specific master locale, which is returned as the
 * fallback locale.
 */
public class LiveCopyI18nContentSupport extends DefaultI18nContentSupport {

    /**
     * Master locale for the site, such as en_US or de_AT.
     */
    private String masterLocale;

    private static final Logger log = LoggerFactory.getLogger(LiveCopyI18nContentSupport.class);

    public String getMasterLocale() {
        return masterLocale;
    }

    public void setMasterLocale(String masterLocale) {
        this.masterLocale = masterLocale;
    }

    @Override
    public Property getProperty(Node node, String name) throws RepositoryException {
        // With i18n disabled, the plain property is read with no locale lookup, and a missing
        // property throws.
        if (!isEnabled()) {
            return node.getProperty(name);
        }
        try {
            // we start at the current content locale
            Locale locale = getLocale();
            // Records each locale already tried so that a cycle in the fallback chain ends the
            // loop instead of repeating it.
            Set<Locale> checkedLocales = new HashSet<Locale>();
            while (locale != null) {
                Property property = getProperty(node, name, locale);
                if (!isEmpty(property)) {
                    return property;
                }
                // Only the default locale falls back to the node's non-localized property.
                if (locale.equals(getDefaultLocale())) {
                    if (node.hasProperty(name)) {
                        return node.getProperty(name);
                    }
                }
                checkedLocales.add(locale);
                // otherwise, we will be walking the chain of fallback locales until finding a "non-empty" one
                locale = getNextContentLocale(locale, checkedLocales);
            }
        } catch (RepositoryException e) {
            // The error is only logged. The method then reads the plain property, which can itself
            // throw.
            log.error("can't read i18n property {} from node {}", name, node, e);
        }
        // when we never found a valid value, we fall back to the non-localized property.
        return node.getProperty(name);
    }

    /**
     * Returns the site-specific master locale.
     * @return the master locale as a {@link Locale} object.
     */
    public Locale getFallbackLocale() {
        // A null masterLocale yields null. A malformed value makes LocaleUtils throw
        // IllegalArgumentException.
        return LocaleUtils.toLocale(masterLocale);
    }
}
