// Stand-in for the Magnolia type info.magnolia.ui.api.availability.AvailabilityChecker: handed to dialog
// presenters; the stand-in dialogs offer every action.
package info.magnolia.ui.api.availability;

public class AvailabilityChecker {
}
