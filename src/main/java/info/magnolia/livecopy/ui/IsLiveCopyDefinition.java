/*
 * Column definition for the live-copy indicator column. Its constructor binds IsLiveCopyFormatter
 * as the formatter, and it carries activation and permissions flags that both stay true until
 * their setters are called.
 */
package info.magnolia.livecopy.ui;

import info.magnolia.ui.workbench.column.definition.AbstractColumnDefinition;

/**
 * {@link AbstractColumnDefinition} extension for IsLiveCopy.
 */
public class IsLiveCopyDefinition extends AbstractColumnDefinition {

    private boolean activation = true;

    private boolean permissions = true;

    public IsLiveCopyDefinition() {
        setFormatterClass(IsLiveCopyFormatter.class);
    }

    public boolean isActivation() {
        return activation;
    }

    public boolean isPermissions() {
        return permissions;
    }

    public void setActivation(boolean activation) {
        this.activation = activation;
    }

    public void setPermissions(boolean permissions) {
        this.permissions = permissions;
    }
}
