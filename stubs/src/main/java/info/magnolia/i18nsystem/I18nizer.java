// Stand-in for the Magnolia type info.magnolia.i18nsystem.I18nizer: definitions are not translated here, so it
// returns what it is given.
package info.magnolia.i18nsystem;

public class I18nizer {

    public <T> T decorate(T definition) {
        return definition;
    }
}
