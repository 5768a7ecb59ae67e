// Stand-in for the Magnolia type info.magnolia.license.LicenseStatus: the outcome of a licence check.
package info.magnolia.license;

import lombok.Getter;

@Getter
public class LicenseStatus {

    private final int status;
    private final String message;
    private final License license;

    public LicenseStatus(int status, String message, License license) {
        this.status = status;
        this.message = message;
        this.license = license;
    }
}
