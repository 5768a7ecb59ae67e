package info.magnolia.livecopy.editor.component;

import com.vaadin.annotations.StyleSheet;
import com.vaadin.ui.Button;

/**
 * Styled button to protect field.
 */
@StyleSheet("vaadin://themes/resurface/protectFieldButton.css")
public class ProtectFieldButton extends Button {
}
