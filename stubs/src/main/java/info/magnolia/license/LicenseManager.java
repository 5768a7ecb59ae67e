// Stand-in for the Magnolia type info.magnolia.license.LicenseManager: the stand-in host has no licence key and
// no licence server, so every module's licence is refused.
package info.magnolia.license;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseManager {

    private static final Logger log = LoggerFactory.getLogger(LicenseManager.class);

    public boolean isLicenseValid(String moduleName) {
        log.warn("No valid licence for module {}", moduleName);
        return false;
    }
}
