/*
 * Keeps the key bytes last passed to load, replacing any earlier ones.
 */
package com.uzmap.pkg.uzcore.security;

/**
 * The widget's key file, as loaded by CodesHelper.
 */
public class SecKeystore {
    private byte[] key;

    public void load(byte[] key) {
        // The key file is the project's hidden part: its bytes are kept as they are.
        this.key = key;
    }
}
