// Stand-in for the Magnolia type info.magnolia.cms.i18n.DefaultI18nContentSupport: a site's content locales and
// the lookup of localized properties (name_<locale>).
package info.magnolia.cms.i18n;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.RepositoryException;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DefaultI18nContentSupport {

    private boolean enabled;
    private Collection<Locale> locales = new ArrayList<>();
    private Locale fallbackLocale = Locale.ENGLISH;
    private Locale defaultLocale = Locale.ENGLISH;
    /** The current content locale. */
    private Locale locale;

    public Locale getLocale() {
        return locale != null ? locale : getDefaultLocale();
    }

    public Property getProperty(Node node, String name) throws RepositoryException {
        // Only the current locale is tried here; Magnolia walks the getNextContentLocale chain
        // first.
        Property property = isEnabled() ? getProperty(node, name, getLocale()) : null;
        return isEmpty(property) ? node.getProperty(name) : property;
    }

    public Property getProperty(Node node, String name, Locale locale) throws RepositoryException {
        String localizedName = name + "_" + locale;
        return node.hasProperty(localizedName) ? node.getProperty(localizedName) : null;
    }

    protected boolean isEmpty(Property property) throws RepositoryException {
        return property == null || property.getString().isEmpty();
    }

    /**
     * The next locale to look at after the given one: its language, then the fallback locale; null when all of them
     * were checked.
     */
    protected Locale getNextContentLocale(Locale locale, Set<Locale> checkedLocales) {
        Locale language = new Locale(locale.getLanguage());
        if (!checkedLocales.contains(language)) {
            return language;
        }
        Locale fallback = getFallbackLocale();
        return fallback != null && !checkedLocales.contains(fallback) ? fallback : null;
    }
}
