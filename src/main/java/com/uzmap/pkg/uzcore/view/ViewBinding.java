package com.uzmap.pkg.uzcore.view;

/**
 * A named binding registered with the view controller.
 */
public class ViewBinding {
}
