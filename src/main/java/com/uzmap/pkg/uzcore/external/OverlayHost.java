/*
 * A host type with an empty Callback interface nested inside.
 */
package com.uzmap.pkg.uzcore.external;

/**
 * Hosts overlays above the pages.
 */
public class OverlayHost {

    public interface Callback {
    }
}
