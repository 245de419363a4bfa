package viewstate;

/**
 * Base of the view states whose handling lives in their subclasses' parents.
 */
public class ViewStateBase {
}
