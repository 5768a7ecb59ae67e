// Stand-in for the Magnolia type info.magnolia.ui.dialog.definition.FormDialogDefinition: a dialog with a form of
// tabs of fields, and its actions.
package info.magnolia.ui.dialog.definition;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;
import info.magnolia.ui.form.field.definition.ConfiguredFieldDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FormDialogDefinition {

    private Form form = new Form();
    private Map<String, ConfiguredActionDefinition> actions = new LinkedHashMap<>();

    /**
     * The form of a dialog.
     */
    @Getter
    public static class Form {
        private final List<Tab> tabs = new ArrayList<>();
    }

    /**
     * A tab of a form.
     */
    @Getter
    @Setter
    public static class Tab {
        private String name;
        private List<ConfiguredFieldDefinition> fields = new ArrayList<>();
    }
}
