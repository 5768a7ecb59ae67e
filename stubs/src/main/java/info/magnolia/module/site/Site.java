// Stand-in for the Magnolia type info.magnolia.module.site.Site: a site with its root page and its i18n.
package info.magnolia.module.site;

import info.magnolia.cms.i18n.DefaultI18nContentSupport;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Site {

    private String name;
    /** Path of the site's root page, such as /en. */
    private String root;
    private DefaultI18nContentSupport i18n = new DefaultI18nContentSupport();
}
