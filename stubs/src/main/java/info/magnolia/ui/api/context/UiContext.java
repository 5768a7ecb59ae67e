// Stand-in for the Magnolia type info.magnolia.ui.api.context.UiContext: notifications and confirmations shown to
// the editor.
package info.magnolia.ui.api.context;

import info.magnolia.ui.api.overlay.ConfirmationCallback;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

public interface UiContext {

    void openNotification(MessageStyleTypeEnum type, boolean doesTimeout, String title);

    void openConfirmation(MessageStyleTypeEnum type, String title, String body, String confirmButtonText, String cancelButtonText,
                          boolean cancelIsDefault, ConfirmationCallback callback);
}
