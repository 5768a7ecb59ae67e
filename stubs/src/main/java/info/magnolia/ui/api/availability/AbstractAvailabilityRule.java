// Stand-in for the Magnolia type info.magnolia.ui.api.availability.AbstractAvailabilityRule: decides whether an
// action is available for an item.
package info.magnolia.ui.api.availability;

public abstract class AbstractAvailabilityRule {

    public abstract boolean isAvailableForItem(Object itemId);
}
