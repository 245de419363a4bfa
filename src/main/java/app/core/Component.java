package app.core;

/**
 * Marker type; app.constants.Constants reads its class name.
 */
public interface Component {
}
