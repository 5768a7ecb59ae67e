// Stand-in for the Magnolia type info.magnolia.ui.workbench.column.StatusColumnFormatter: the styles of the
// publication states.
package info.magnolia.ui.workbench.column;

public class StatusColumnFormatter {

    /**
     * Publication states and their styles.
     */
    public enum ActivationStatus {
        ACTIVATED("icon-shape-circle activation-status color-green"),
        MODIFIED("icon-shape-circle activation-status color-yellow"),
        NOT_ACTIVATED("icon-shape-circle activation-status color-red");

        private final String styleName;

        ActivationStatus(String styleName) {
            this.styleName = styleName;
        }

        public String getStyleName() {
            return styleName;
        }
    }
}
