/*
 * Looks up Class.getDeclaredMethod once, reflectively, when the class loads.
 */
package app.remote;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

public final class ReflectHelper {
    public static Method declaredMethodLookup;
    static {
        try {
            // If the lookup fails, the field stays null and every later findDeclaredMethod call
            // throws NullPointerException.
            declaredMethodLookup = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static Method findDeclaredMethod(final Class<?> clazz, final String name, final Class... paramTypes) throws IllegalAccessException, InvocationTargetException {
        // Exceptions thrown by getDeclaredMethod itself, such as NoSuchMethodException, arrive
        // wrapped in InvocationTargetException.
        return (Method) Objects.requireNonNull(declaredMethodLookup, "sGetDeclaredMethod is null").invoke(clazz, new Object[]{name, paramTypes});
    }

}
