// Stand-in for the Magnolia type info.magnolia.cms.beans.config.ServerConfiguration: tells whether this instance
// is an author instance.
package info.magnolia.cms.beans.config;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ServerConfiguration {

    private boolean admin = true;
}
