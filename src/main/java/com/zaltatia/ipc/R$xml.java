/*
 * Holds the generated integer identifier for the filepaths XML resource.
 */
package com.zaltatia.ipc;

public final class R$xml {
    public static final int filepaths = 2132017152;
}
