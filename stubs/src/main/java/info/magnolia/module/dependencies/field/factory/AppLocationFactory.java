// Stand-in for the Magnolia type info.magnolia.module.dependencies.field.factory.AppLocationFactory: the location
// of a path in an app.
package info.magnolia.module.dependencies.field.factory;

import info.magnolia.ui.api.location.Location;

public interface AppLocationFactory {

    Location getAppLocation(String appMapping, String path);
}
