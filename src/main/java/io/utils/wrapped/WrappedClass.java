package io.utils.wrapped;

import java.lang.reflect.Field;

/**
 * A class looked at by reflection; WrappedField, WrappedMethod and WrappedConstructor keep it as
 * their parent.
 */
public class WrappedClass {

    private Class<?> parent;

    public WrappedClass(final Class<?> parent) {
        this.parent = parent;
    }

    /**
     * The field of that name, declared by the class or by one of its superclasses.
     */
    public WrappedField getFieldByName(final String name) {
        for (Class<?> clazz = parent; clazz != null; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return new WrappedField(this, field);
                }
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + parent.getName());
    }
}
