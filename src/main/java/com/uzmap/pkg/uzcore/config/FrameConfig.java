package com.uzmap.pkg.uzcore.config;

/**
 * Frame layout data that a page host hands to its pages.
 */
public class FrameConfig {
}
