// Stand-in for the Magnolia type info.magnolia.jcr.util.PropertyUtil: property reads with defaults.
package info.magnolia.jcr.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Value;

public final class PropertyUtil {

    private PropertyUtil() {
    }

    public static Property getPropertyOrNull(Node node, String name) {
        try {
            return node.hasProperty(name) ? node.getProperty(name) : null;
        } catch (RepositoryException e) {
            return null;
        }
    }

    public static String getString(Node node, String name, String defaultValue) {
        try {
            Property property = getPropertyOrNull(node, name);
            return property == null ? defaultValue : property.getString();
        } catch (RepositoryException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(Node node, String name, boolean defaultValue) {
        String value = getString(node, name, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static Calendar getDate(Node node, String name) {
        try {
            Property property = getPropertyOrNull(node, name);
            return property == null ? null : property.getDate();
        } catch (RepositoryException e) {
            return null;
        }
    }

    /**
     * The property's value as a string, or a list of strings for a multi-value property; null when missing.
     */
    public static Object getPropertyValueObject(Node node, String name) {
        try {
            Property property = getPropertyOrNull(node, name);
            if (property == null) {
                return null;
            }
            // Every value comes back as a string here, alone or in a list, whereas Magnolia's
            // getPropertyValueObject converts each value by its JCR type, so a date property
            // yields a Calendar there and a string here.
            if (!property.isMultiple()) {
                return property.getString();
            }
            List<String> values = new ArrayList<>();
            for (Value value : property.getValues()) {
                values.add(value.getString());
            }
            return values;
        } catch (RepositoryException e) {
            return null;
        }
    }
}
