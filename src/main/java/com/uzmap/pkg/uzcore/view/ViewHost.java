package com.uzmap.pkg.uzcore.view;

/**
 * A view that hosts pages.
 */
public interface ViewHost {
}
