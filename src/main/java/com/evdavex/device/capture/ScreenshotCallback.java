/*
 * A listener given the file path of a newly seen screenshot.
 */
package com.evdavex.device.capture;

public interface ScreenshotCallback {

    void onScreenshot(String url);
}
