package info.magnolia.livecopy.dependencies.checker;

/**
 * A resource that has to be published along with another one: a node of a workspace.
 */
public class Dependency {

    private final String jcrId;
    private final String workspace;
    private final String path;

    public Dependency(String jcrId, String workspace, String path) {
        this.jcrId = jcrId;
        this.workspace = workspace;
        this.path = path;
    }

    public String getJcrId() {
        return jcrId;
    }

    public String getWorkspace() {
        return workspace;
    }

    public String getPath() {
        return path;
    }
}
