/*
 * decode gives back the very text object it was passed.
 */
package com.evdavex.kit.codec;

public final class StringDecoder {

    public static String decode(String text) {
        // The hiding of the project's own names stays: the text is given back as it is.
        return text;
    }
}
