package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.e_2;
import androidx.lifecycle.i_2;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Restores and saves the state of a saved state registry on behalf of its owner.
 */
public final class b_2 {
    public final c_2 a;
    public final a_2 b;

    public b_2(c_2 owner) {
        this.a = owner;
        this.b = new a_2();
    }

    /**
     * Restores the registry from the given state. Must be called while the owner is still
     * in its initialization stage.
     *
     * @param savedState previously saved state or {@code null}
     */
    public final void a(Bundle savedState) {
        e_2 lifecycle = a.getLifecycle();
        // The restarter and the restore observer must be attached while the lifecycle is still
        // INITIALIZED, so any later call throws.
        if (((i_2) lifecycle).b != e_2.c_2.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's "
                    + "initialization stage");
        }
        lifecycle.a(new Recreator(a));
        a_2 registry = b;
        // A second restore would replace the pending restored bundle, so it throws instead.
        if (registry.c) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // With no saved state the pending bundle is left as is, and the registry still counts as
        // restored.
        if (savedState != null) {
            registry.b = savedState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        }
        lifecycle.a(new SavedStateRegistry$1(registry));
        registry.c = true;
    }

    /**
     * Saves the registry's state into the given bundle.
     */
    public final void b(Bundle outBundle) {
        a_2 registry = b;
        Objects.requireNonNull(registry);
        Bundle components = new Bundle();
        Bundle restoredState = registry.b;
        // Entries restored but not yet consumed are copied first, so current providers overwrite
        // any entry with the same key.
        if (restoredState != null) {
            components.putAll(restoredState);
        }
        Iterator iterator = registry.a.b();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            components.putBundle((String) entry.getKey(), ((a_2.b_2) entry.getValue()).a());
        }
        // Written under the same key that a() reads back.
        outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
    }
}
