package com.uzmap.pkg.uzcore.uzmodule;

/**
 * The link between a page host and its modules.
 */
public class ModuleBridge {
}
