package theme;

/**
 * Holder of the app's shared theme state. The views read these statics when they apply a theme
 * (the reads also make sure the class is initialised first); the colours themselves come from
 * the app's colour resources.
 */
public final class ThemeColors {
    /** Lock for changes to the shared theme state. */
    public static final Object lock = new Object();
    /** The theme in use. */
    public static final ThemeColors DEFAULT = new ThemeColors();
    /** The default theme, as a plain reference. */
    public static final Object defaults = DEFAULT;

    private ThemeColors() {
    }
}
