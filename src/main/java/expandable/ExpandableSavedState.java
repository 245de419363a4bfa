/*
 * Declares a final subclass of SavedStateBase that has no members of its own.
 */
package expandable;

import state.SavedStateBase;

public final class ExpandableSavedState extends SavedStateBase {
}
