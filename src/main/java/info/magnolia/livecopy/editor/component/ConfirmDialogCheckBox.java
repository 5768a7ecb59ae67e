/*
 * Checkbox that passes its caption to Vaadin's CheckBox and only adds the dialogCheckbox.css
 * stylesheet.
 */
package info.magnolia.livecopy.editor.component;

import com.vaadin.annotations.StyleSheet;
import com.vaadin.ui.CheckBox;

/**
 * Styled checkbox.
 */
@StyleSheet("vaadin://themes/resurface/dialogCheckbox.css")
public class ConfirmDialogCheckBox extends CheckBox {

    public ConfirmDialogCheckBox(String caption) {
        super(caption);
    }
}
