// Stand-in for the Magnolia type info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector: handed to
// dialog presenters; the stand-in dialogs work on JCR items directly.
package info.magnolia.ui.vaadin.integration.contentconnector;

public class ContentConnector {
}
