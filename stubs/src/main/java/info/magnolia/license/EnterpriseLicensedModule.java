// Stand-in for the Magnolia type info.magnolia.license.EnterpriseLicensedModule: a module whose licence the host
// checks.
package info.magnolia.license;

public interface EnterpriseLicensedModule {

    String[] getSupportedEditions();

    boolean isDemoAllowed();

    boolean isForceCheck();

    LicenseStatus checkLicense(License license);
}
