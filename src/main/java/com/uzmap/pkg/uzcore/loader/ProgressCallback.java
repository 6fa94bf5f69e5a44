package com.uzmap.pkg.uzcore.loader;

/**
 * Every hook is a no-op, so subclasses override only what they need. Progress runs from 0 to 100
 * with two decimals.
 */
public abstract class ProgressCallback {

    /**
     * 解压中的进度回调
     *
     * @param progress 百分比进度
     */
    public void onProgress(double progress) {
        // NON-OPERATIONAL TEMPLATE METHOD
    }

    /**
     * 解压前的总大小预估回调
     * @param totalSize 预估值
     */
    public void onTotalSize(long totalSize) {
        // NON-OPERATIONAL TEMPLATE METHOD
    }

    /**
     * 完成解压回调
     * @param success true 解压成功
     */
    public void onComplete(boolean success, String msg) {
        // NON-OPERATIONAL TEMPLATE METHOD
    }
}
