// Stand-in for the Magnolia type info.magnolia.ui.api.location.Location: a place in the admin central, such as a
// sub app of an app showing a path.
package info.magnolia.ui.api.location;

import lombok.Getter;

@Getter
public class Location {

    private final String type;
    private final String appName;
    private final String subAppId;
    private final String parameter;

    public Location(String type, String appName, String subAppId, String parameter) {
        this.type = type;
        this.appName = appName;
        this.subAppId = subAppId;
        this.parameter = parameter;
    }
}
