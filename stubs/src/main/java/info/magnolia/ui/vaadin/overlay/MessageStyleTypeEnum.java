// Stand-in for the Magnolia type info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum: message levels and their
// styles.
package info.magnolia.ui.vaadin.overlay;

public enum MessageStyleTypeEnum {
    INFO("info"),
    WARNING("warning"),
    ERROR("error");

    private final String cssClass;

    MessageStyleTypeEnum(String cssClass) {
        this.cssClass = cssClass;
    }

    public String getCssClass() {
        return cssClass;
    }
}
