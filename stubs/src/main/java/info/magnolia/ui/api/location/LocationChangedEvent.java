// Stand-in for the Magnolia type info.magnolia.ui.api.location.LocationChangedEvent: asks the admin central to go
// to a location.
package info.magnolia.ui.api.location;

import lombok.Getter;

@Getter
public class LocationChangedEvent {

    private final Location newLocation;

    public LocationChangedEvent(Location newLocation) {
        this.newLocation = newLocation;
    }
}
