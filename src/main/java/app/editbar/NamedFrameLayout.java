/*
 * A FrameLayout that keeps the name of its runtime class, cut to the part after the last dot. Each
 * subclass instance therefore reports its own short name.
 */
package app.editbar;

public class NamedFrameLayout extends android.widget.FrameLayout {

    public String simpleName;

    public NamedFrameLayout(android.content.Context context) {
        super(context);
        this.simpleName = this.getClass().getName();
        this.updateSimpleName();
    }

    /**
     * For "app.editbar.Foo" the last dot is at index 11, giving "Foo". A name with no dot, or with
     * its only dot at index 0, keeps the full name set by the constructor.
     */
    public final void updateSimpleName() {
        String name = this.getClass().getName();
        final String separator = ".";

        if (name.lastIndexOf(separator) > 0) {
            this.simpleName = name.substring(name.lastIndexOf(separator) + 1);
        }
    }

    public NamedFrameLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        this.simpleName = this.getClass().getName();
        this.updateSimpleName();
    }
}
