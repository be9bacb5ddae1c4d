package io.utils.wrapped;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class WrappedField {

    private WrappedClass parent;
    private Field field;
    private Class<?> type;

    WrappedField(final WrappedClass parent, final Field field) {

        this.parent = parent;
        this.field = field;
        this.type = field.getType();
        this.field.setAccessible(true); // Allow the use of the field

    }
    public Object get(final Object parent) {
        try {
            return field.get(parent);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Sets the field value of a specified object
     *
     * @param parent object holding the field
     * @param value  to set
     */
    public void set(final Object parent, final Object value) {
        try {
            Field modifiers = Field.class.getDeclaredField("modifiers");
            modifiers.setAccessible(true);
            modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);

            field.setAccessible(true); // Disables JVM Java Language Access check
            field.set(parent, value); // Sets the value
        }
        catch (NoSuchFieldException | IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }
    public WrappedClass getParent() {
        return parent;
    }

    public Field getField() {
        return field;
    }

    public Class<?> getType() {
        return type;
    }
}
