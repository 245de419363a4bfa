/*
 * Unpacks a main-thread String and Integer payload into a typed callback.
 */
package app.event2;

public abstract class MainStringIntEvent extends MainEventBase {
    public abstract void onMainStringInt(String str, int i);

    @Override
    public final void onMain(Object... objArr) {
        onMainStringInt((String) objArr[0], ((Integer) objArr[1]).intValue());
    }
}
