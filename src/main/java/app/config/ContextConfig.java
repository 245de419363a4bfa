/*
 * Concrete ConfigBase with no extra members, created with or without a Context.
 */
package app.config;

import android.content.Context;

import app.clock.ConfigBase;

/**
 * 配置
 */
public final class ContextConfig extends ConfigBase {
    public ContextConfig() {
    }

    public ContextConfig(Context context) {
        this.context = context;
    }
}
