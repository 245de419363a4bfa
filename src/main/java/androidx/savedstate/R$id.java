/*
 * Declares a single integer resource identifier for the savedstate package.
 */
package androidx.savedstate;

public final class R$id {
    public static final int view_tree_saved_state_registry_owner = 2131297098;
}
