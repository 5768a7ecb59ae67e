// Stand-in for the Magnolia type info.magnolia.ui.api.action.CommandActionDefinition: an action that runs a
// command of a catalog.
package info.magnolia.ui.api.action;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommandActionDefinition extends ConfiguredActionDefinition {

    private String catalog;
    private String command;
}
