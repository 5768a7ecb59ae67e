// Stand-in for the Magnolia type info.magnolia.objectfactory.ParameterResolver: offers a value for a constructor
// parameter, or UNRESOLVED.
package info.magnolia.objectfactory;

public interface ParameterResolver {

    Object UNRESOLVED = new Object();

    Object resolveParameter(ParameterInfo parameter);
}
