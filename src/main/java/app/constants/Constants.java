/*
 * Publishes the fully qualified class name of Component as a constant.
 */
package app.constants;

import app.core.Component;

public final class Constants {
    public static final String className = Component.class.getName();
}
