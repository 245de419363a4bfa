/*
 * Makes threads through Executors.defaultThreadFactory, wraps each task in a WrappedRunnable and
 * gives every thread the same fixed name. The name is checked once, in the constructor.
 */
package app.thread;

import com.google.android.gms.common.internal.Preconditions;
import app.work.WrappedRunnable;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory
implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final String name;

    public NamedThreadFactory(String name) {
        // Throws at construction when name is null, so newThread can rely on a name being set.
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // The task is wrapped before it reaches the default factory, so the thread runs the
        // wrapper rather than the task itself.
        Thread thread = this.defaultFactory.newThread(new WrappedRunnable(runnable));
        // Setting the name overrides the default factory's numbered name, so every thread from
        // this factory has the same name.
        thread.setName(this.name);
        return thread;
    }
}
