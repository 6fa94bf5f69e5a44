package com.uzmap.pkg.uzcore.uzmodule.params;

/**
 * The arguments of a page's call, as ViewController takes them.
 */
public class FrameGroupParams {
}
