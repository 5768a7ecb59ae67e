// Stand-in for the Magnolia type info.magnolia.icons.MagnoliaIcons: the icon font glyphs the module uses.
package info.magnolia.icons;

import com.vaadin.server.FontIcon;

public enum MagnoliaIcons implements FontIcon {
    DISABLE_UPDATES(0xe6a2),
    ENABLE_UPDATES(0xe6a3);

    private final int codepoint;

    MagnoliaIcons(int codepoint) {
        this.codepoint = codepoint;
    }

    @Override
    public String getFontFamily() {
        return "MagnoliaIcons";
    }

    @Override
    public int getCodepoint() {
        return codepoint;
    }

    @Override
    public String getHtml() {
        return "<span class=\"v-icon\" style=\"font-family: MagnoliaIcons;\">&#x" + Integer.toHexString(codepoint) + ";</span>";
    }

    @Override
    public String getMIMEType() {
        throw new UnsupportedOperationException(FontIcon.class.getSimpleName() + " should not be used where a MIME type is needed.");
    }
}
