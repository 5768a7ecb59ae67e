// Stand-in for the Magnolia type info.magnolia.ui.framework.availability.IsNotDeletedRule: only named as a logger
// category by the module.
package info.magnolia.ui.framework.availability;

public class IsNotDeletedRule {
}
