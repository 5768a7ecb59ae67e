package info.magnolia.livecopy.ui;

import com.vaadin.annotations.StyleSheet;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Label;

/**
 * This is simple extension for {@link Label} to enclose style declaration.
 */
@StyleSheet("vaadin://themes/resurface/isLiveCopyLabel.css")
public class IsLiveCopyLabel extends Label {
    /**
     * Vaadin loads the stylesheet named above whenever this label is used.
     */
    public IsLiveCopyLabel(String text, ContentMode contentMode) {
        super(text, contentMode);
    }
}
