// Stand-in for the Magnolia type info.magnolia.license.License: a licence the host hands to a module to check.
package info.magnolia.license;

public class License {
}
