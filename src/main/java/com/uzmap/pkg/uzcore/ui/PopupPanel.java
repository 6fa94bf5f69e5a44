/*
 * A popup type with an empty Callback interface nested inside.
 */
package com.uzmap.pkg.uzcore.ui;

/**
 * A popup shown above a page.
 */
public class PopupPanel {

    public interface Callback {
    }
}
