/*
 * Edits a ConstraintLayout's constraints through a fluent editor that writes into one shared
 * ConstraintSet. Callers take the editor from getBuilder, chain connect, clear, ratio and margin
 * calls, then call apply to push the set onto the layout; edits stay in the set until then, and
 * the next getBuilder overwrites them.
 */
package app.util;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

// 定义基础约束工具类
public final class ConstraintLayoutUtil {

    public ConstraintSet constraints = new ConstraintSet();
    public ConstraintLayout layout;
    public ConstraintSetEditor connector;

    public ConstraintLayoutUtil(ConstraintLayout layout) {
        ConstraintSet initialConstraints = new ConstraintSet();
        this.layout = layout;
        initialConstraints.clone(layout);
    }

    public final class ConstraintSetEditor {
        public final ConstraintSetEditor bottomToBottom(int sourceId, int targetId) {
            constraints.connect(sourceId, ConstraintSet.BOTTOM, targetId, ConstraintSet.BOTTOM);
            return this;
        }

        /**
         * END and START follow the layout direction, so in a right-to-left layout rightToRight and
         * leftToLeft align the opposite physical edges.
         */
        public final ConstraintSetEditor rightToRight(int sourceId, int targetId) {
            constraints.connect(sourceId, ConstraintSet.END, targetId, ConstraintSet.END);
            return this;
        }

        public final ConstraintSetEditor leftToLeft(int sourceId, int targetId) {
            constraints.connect(sourceId, ConstraintSet.START, targetId, ConstraintSet.START);
            return this;
        }

        public final ConstraintSetEditor topToBottom(int sourceId, int targetId) {
            constraints.connect(sourceId, ConstraintSet.TOP, targetId, ConstraintSet.BOTTOM);
            return this;
        }

        public final ConstraintSetEditor topToTop(int sourceId, int targetId) {
            constraints.connect(sourceId, ConstraintSet.TOP, targetId, ConstraintSet.TOP);
            return this;
        }

        /**
         * Clears all constraints of each listed view; with no ids it does nothing.
         */
        public final ConstraintSetEditor removeConstraints(int... sourceIds) {
            for (int i : sourceIds) constraints.clear(i);
            return this;
        }

        public final void apply() {
            constraints.applyTo(layout);
        }

        public final ConstraintSetEditor setLabel(int sourceId, String tag) {
            constraints.setDimensionRatio(sourceId, tag);
            return this;
        }

        public final ConstraintSetEditor setTopMargin(int sourceId, int dp) {
            constraints.setMargin(sourceId, ConstraintSet.TOP, dp);
            return this;
        }
    }

    /**
     * Creates the single editor lazily under a class lock, then re-copies the layout's current
     * constraints on every call, so each chain starts from what the layout holds.
     */
    public final ConstraintSetEditor getBuilder() {
        synchronized (ConstraintSetEditor.class) {
            if (connector == null) connector = new ConstraintSetEditor();
        }
        constraints.clone(layout);
        return connector;
    }
}
