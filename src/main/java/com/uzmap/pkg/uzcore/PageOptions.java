package com.uzmap.pkg.uzcore;

/**
 * Options for opening a page.
 */
public class PageOptions {
}
