package state;

/**
 * Base of the saved states whose handling lives in their subclasses' parents.
 */
public class SavedStateBase {
}
