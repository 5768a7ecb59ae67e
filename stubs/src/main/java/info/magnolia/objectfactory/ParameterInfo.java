// Stand-in for the Magnolia type info.magnolia.objectfactory.ParameterInfo: a constructor parameter.
package info.magnolia.objectfactory;

import java.lang.reflect.Parameter;

public class ParameterInfo {

    private final Parameter parameter;

    public ParameterInfo(Parameter parameter) {
        this.parameter = parameter;
    }

    public Class<?> getParameterType() {
        return parameter.getType();
    }
}
