// Stand-in for the Magnolia type info.magnolia.ui.AlertBuilder: builds a confirmation window with a confirm and a
// decline button and opens it in the current UI.
package info.magnolia.ui;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

public final class AlertBuilder {

    private final String title;
    private Notification.Type level = Notification.Type.HUMANIZED_MESSAGE;
    private Component content;
    private Runnable confirmationHandler = () -> { };
    private String confirmButtonCaption = "OK";
    private String declineButtonCaption = "Cancel";

    private AlertBuilder(String title) {
        this.title = title;
    }

    public static AlertBuilder confirmDialog(String title) {
        return new AlertBuilder(title);
    }

    public AlertBuilder withLevel(Notification.Type level) {
        this.level = level;
        return this;
    }

    public AlertBuilder withBody(String body) {
        this.content = new Label(body);
        return this;
    }

    public AlertBuilder withContent(Component content) {
        this.content = content;
        return this;
    }

    public AlertBuilder withConfirmationHandler(Runnable confirmationHandler) {
        this.confirmationHandler = confirmationHandler;
        return this;
    }

    public AlertBuilder withConfirmButtonCaption(String caption) {
        this.confirmButtonCaption = caption;
        return this;
    }

    public AlertBuilder withDeclineButtonCaption(String caption) {
        this.declineButtonCaption = caption;
        return this;
    }

    public Window buildAndOpen() {
        Window window = new Window(title);
        Button confirm = new Button(confirmButtonCaption, event -> {
            window.close();
            confirmationHandler.run();
        });
        Button decline = new Button(declineButtonCaption, event -> window.close());
        VerticalLayout layout = new VerticalLayout(new HorizontalLayout(confirm, decline));
        if (content != null) {
            layout.addComponentAsFirst(content);
        }
        window.setContent(layout);
        window.addStyleName(level.getStyle());
        UI.getCurrent().addWindow(window);
        return window;
    }
}
