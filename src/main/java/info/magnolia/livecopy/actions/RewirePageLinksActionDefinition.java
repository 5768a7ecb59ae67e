/*
 * Configures the rewire action by binding its implementation class and holding the protect-field
 * option. The option is false unless set, and because it is a boxed Boolean it can also be set to
 * null.
 */
package info.magnolia.livecopy.actions;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

/**
 * Action definition for the rewire page links action.
 */
public class RewirePageLinksActionDefinition extends ConfiguredActionDefinition {

    private Boolean protectFieldAfterRewireAction = false;
    public RewirePageLinksActionDefinition() {
        setImplementationClass(RewirePageLinksAction.class);
    }

    public Boolean getProtectFieldAfterRewireAction() {
        return protectFieldAfterRewireAction;
    }

    public void setProtectFieldAfterRewireAction(Boolean protectFieldAfterRewireAction) {
        this.protectFieldAfterRewireAction = protectFieldAfterRewireAction;
    }
}
