/*
 * Declares a final subclass of ViewStateBase that has no members of its own.
 */
package expandable;

import viewstate.ViewStateBase;

public final class ExpandableViewState extends ViewStateBase {
}
