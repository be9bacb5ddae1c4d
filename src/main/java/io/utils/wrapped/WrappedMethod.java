/*
 * Pairs a reflected method with its owning WrappedClass and a set of its parameter types; invoke
 * calls the method on the given target and prints any invocation or access failure.
 */
package io.utils.wrapped;

import com.google.common.collect.Sets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class WrappedMethod {

    private WrappedClass parent;
    private Method method;
    private Set<?> parameters;

    WrappedMethod(final WrappedClass parent, final Method method) {

        this.parent = parent;
        this.method = method;
        // A HashSet drops order and duplicates, so parameters (int, int) give a one-element set.
        this.parameters = Sets.newHashSet(method.getParameterTypes());

    }

    public Object invoke(final Object object, final Object... args) {
        try {
            return this.method.invoke(object, args);
        } catch (InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        // Null is also what a void method, or a method that returned null, produces, so it does
        // not by itself mean failure.
        return null;
    }
    public WrappedClass getParent() {
        return parent;
    }

    public Method getMethod() {
        return method;
    }

    public Set<?> getParameters() {
        return parameters;
    }
}
