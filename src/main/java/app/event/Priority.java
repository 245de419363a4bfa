package app.event;

/**
 * Delivery priority of an {@link Event}.
 */
public enum Priority {
    DEFAULT
}
