/*
 * Turns bytes into text using the platform's default charset.
 */
package com.evdavex.kit.codec;

public final class ContentDecoder {

    public static String decode(byte[] data) {
        // The hiding of the project's own content stays: the bytes are given back as text.
        return new String(data);
    }
}
