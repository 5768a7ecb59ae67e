// Stand-in for the Magnolia type info.magnolia.repository.RepositoryConstants: workspace names.
package info.magnolia.repository;

public interface RepositoryConstants {

    String WEBSITE = "website";
}
