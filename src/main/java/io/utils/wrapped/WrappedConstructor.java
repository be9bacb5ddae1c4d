/*
 * Pairs a reflected constructor with the WrappedClass it belongs to; newInstance passes its
 * arguments to Constructor.newInstance and turns any exception into a printed stack trace.
 */
package io.utils.wrapped;

import java.lang.reflect.Constructor;

public class WrappedConstructor {

    private WrappedClass parent;
    private Constructor<?> constructor;

    public WrappedConstructor(WrappedClass parent, Constructor<?> constructor) {

        this.parent = parent;
        this.constructor = constructor;

    }
    public Object newInstance(final Object... args) {
        try {
            return constructor.newInstance(args);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Callers get null whenever construction threw.
        return null;
    }

    public WrappedClass getParent() {
        return parent;
    }

    public Constructor<?> getConstructor() {
        return constructor;
    }
}
