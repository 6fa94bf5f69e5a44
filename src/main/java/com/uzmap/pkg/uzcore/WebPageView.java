package com.uzmap.pkg.uzcore;

/**
 * A web page as the view controller addresses it.
 */
public class WebPageView {
}
