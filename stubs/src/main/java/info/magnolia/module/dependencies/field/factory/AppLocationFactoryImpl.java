// Stand-in for the Magnolia type info.magnolia.module.dependencies.field.factory.AppLocationFactoryImpl: reads an
// app mapping of the form type:app:subApp.
package info.magnolia.module.dependencies.field.factory;

import info.magnolia.ui.api.location.Location;

public class AppLocationFactoryImpl implements AppLocationFactory {

    @Override
    public Location getAppLocation(String appMapping, String path) {
        String[] parts = appMapping.split(":");
        return parts.length == 3 ? new Location(parts[0], parts[1], parts[2], path) : null;
    }
}
