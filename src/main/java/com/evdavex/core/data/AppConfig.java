package com.evdavex.core.data;

/**
 * Process-wide settings held by AppContext.
 */
public class AppConfig {
}
