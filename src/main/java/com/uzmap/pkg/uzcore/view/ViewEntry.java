package com.uzmap.pkg.uzcore.view;

/**
 * A view registered with the view controller.
 */
public class ViewEntry {
}
