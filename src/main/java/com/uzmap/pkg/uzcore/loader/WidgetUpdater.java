/*
 * Keeps the app's widget resource directory in step with the installed package and with
 * incremental updates. Version state (version name, version code and sub_version) lives in the
 * "inc_package" preferences. needsReinstall compares that state with AppVersion to decide whether
 * widgets must be re-extracted. If so, checkUpdate starts a background thread that copies the
 * package's "assets/widget/" entries into dataDir/widget/, and ForwardingCallback then records the
 * current version on success. applyUpdate unpacks a separate archive through ZipExtractor and
 * stores the new sub_version. init must run first, because every preference or path lookup goes
 * through sInstance.
 */
package com.uzmap.pkg.uzcore.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evdavex.kit.util.ContextUtil;
import com.uzmap.pkg.uzcore.AppVersion;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 小部件资源更新与应用
 */
public final class WidgetUpdater {

    /**
     * Set by startBackgroundUpdate and cleared in runUpdate's finally block, so only one
     * extraction thread is started at a time.
     */
    private static boolean sUpdating = false;
    private static WidgetUpdater sInstance;
    /**
     * Holds the application context taken in init, not the context the caller passed.
     */
    private Context appContext;

    private WidgetUpdater(Context context) {
        this.appContext = context;
    }

    /**
     * Rounds half up to two decimals, for example 33.3333 becomes 33.33. The float is widened to
     * its exact binary value before rounding.
     */
    static double roundTwoPlaces(float precision) {
        BigDecimal bDecimal = new BigDecimal(precision);
        return bDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Sums getSize over all entries, the same values that the extract loops add to soFar, so after
     * the last entry soFar equals this total and progress reads 100.00.
     */
    static long totalUncompressedSize(ZipFile zipFile) {
        long size = 0;
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                size += e.getSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    static void saveSubVersion(int subVersion) {
        // A null name and a code of 0 fail the guards in saveVersion, so only sub_version is
        // written.
        saveVersion(null, 0, subVersion);
    }

    /**
     * Only the first call takes effect; later calls keep the original instance.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new WidgetUpdater(context.getApplicationContext());
        }
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Only entries under "assets/widget/" are written, with that prefix removed, so
     * "assets/widget/html/a.html" becomes toDir/html/a.html. The sizes of skipped entries still
     * count toward progress.
     */
    private static void extractWidgets(File fromFile, File toDir, ProgressCallback callback) throws IOException {
        if (!fromFile.exists()) {
            return;
        }

        ZipFile fromZipFile = null;
        try {
            fromZipFile = new ZipFile(fromFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fromZipFile == null) {
            return;
        }

        long total = totalUncompressedSize(fromZipFile);
        if (callback != null) {
            callback.onTotalSize(total);
        }

        // 记录当前操作的文件总ZipEntry，并初始化长度
        long soFar = 0;

        try {
            List<? extends ZipEntry> sourceContent = Collections.list(fromZipFile.entries());
            for (ZipEntry e : sourceContent) {
                // 当前项文件长度
                final long sourceSize = e.getSize();
                String filePath = e.getName();
                // replace removes every occurrence of the prefix, not only the leading one.
                if (filePath.startsWith("assets/widget/")) {
                    filePath = filePath.replace("assets/widget/", "");
                    File toFile = new File(toDir, filePath);
                    // Entries whose canonical path resolves outside toDir, such as names
                    // containing "..", are skipped without being written.
                    if (!isWithinDir(toDir, toFile)) {
                        continue;
                    }
                    if (e.isDirectory()) {
                        if (!toFile.exists()) {
                            toFile.mkdirs();
                        }
                        continue;
                    }
                    File parentDir = toFile.getParentFile();
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(toFile);
                    try {
                        copyEntry(e, fromZipFile, fos);
                        syncStream(fos);
                    } finally {
                        closeQuietly(fos);
                    }
                }

                // 更新已操作数据
                soFar += sourceSize;
                if (callback != null) {
                    // Computed in float, for example soFar 512 of total 2048 gives 25.0.
                    double progress = roundTwoPlaces(soFar * 1.0f / total * 100f);
                    callback.onProgress(progress);
                }
            }
        } finally {
            try {
                fromZipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, so links and ".." are resolved first. The separator added to the
     * prefix stops a sibling such as "/data/widget2" from matching "/data/widget".
     */
    private static boolean isWithinDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private static void saveVersion(String versionName, int versionCode, int subVersion) {
        // commit writes synchronously, so the values are on disk when this returns.
        SharedPreferences.Editor editor = getAppContext().getSharedPreferences("inc_package", Context.MODE_PRIVATE).edit();

        if (versionCode > 0) {
            editor.putInt("version_code", versionCode);
        }

        if (subVersion >= 0) {
            editor.putInt("sub_version", subVersion);
        }

        if (!TextUtils.isEmpty(versionName)) {
            editor.putString("version_name", versionName);
        }

        editor.commit();
    }

    /**
     * Copies in 4096-byte chunks and closes only the entry's input stream; the caller owns os and
     * closes it.
     */
    static void copyEntry(ZipEntry sourceEntry, ZipFile sourceZip, OutputStream os) throws IOException {
        byte[] buf = new byte[4096];
        InputStream is = sourceZip.getInputStream(sourceEntry);
        try {
            int n;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            os.flush();
        } finally {
            closeQuietly(is);
        }
    }

    private static void setUpdating(boolean updating) {
        sUpdating = updating;
    }

    public static boolean isAvailable() {
        // 重装或不存在子版本
        return !needsReinstall() && (getSubVersion() >= 0);
    }

    public static boolean applyUpdate(int subVersion, String filePath, ProgressCallback callback) {
        // 增量到小部件功能还不存在
        if (getSubVersion() < 0) {
            return false;
        }

        boolean result = false;
        try {
            String toFolder = buildWidgetDir();
            // ZipExtractor reports onComplete itself on success; this method reports failure only
            // when an exception escapes.
            result = ZipExtractor.extract(filePath, toFolder, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onComplete(false, e.getMessage());
            }
        }
        if (result) {
            saveSubVersion(subVersion);
        }
        return result;
    }

    public static boolean checkUpdate(ProgressCallback callback) {
        if (!ContextUtil.isReady(getAppContext())) {
            return false;
        }
        return updateOrPending(callback);
    }

    /**
     * Forces the file's data to disk through the descriptor; it returns false if the sync throws.
     */
    static boolean syncStream(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.getFD().sync();
            } catch (IOException ignored) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns -1 while a reinstall is pending, so a stale sub_version from an older package is
     * never reported.
     */
    public static int getSubVersion() {
        // 重装或首次安装
        if (needsReinstall()) {
            return -1;
        }
        SharedPreferences sp = getAppContext().getSharedPreferences("inc_package", Context.MODE_PRIVATE);
        return sp.getInt("sub_version", -1);
    }

    private static void runUpdate(String toDir, ProgressCallback callback) {
        try {
            if (TextUtils.isEmpty(toDir)) {
                toDir = buildWidgetDir();
            }

            // 从已安装的应用包中解压小部件资源
            String fromFile = getAppContext().getApplicationInfo().sourceDir;
            extractWidgets(new File(fromFile), new File(toDir), callback);
            if (callback != null) {
                callback.onComplete(true, "success");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onComplete(false, "" + e.getMessage());
            }
        } finally {
            // Clears the flag however the extraction ends, so a later checkUpdate can start a new
            // run.
            setUpdating(false);
        }
    }

    private static boolean updateOrPending(ProgressCallback callback) {
        // 重装或首次安装
        if (needsReinstall()) {
            // ForwardingCallback records the current version once extraction succeeds, so the next
            // call finds no reinstall pending.
            startBackgroundUpdate(new ForwardingCallback(callback));
            return false;
        }
        // 版本覆盖判断
        return (getSubVersion() >= 0);
    }

    public static String getWidgetDir() {
        return buildWidgetDir();
    }

    private static void startBackgroundUpdate(final ProgressCallback callback) {
        // Returns without starting a thread if an extraction is already running; the callback is
        // then never invoked.
        if (isUpdating()) {
            return;
        }
        setUpdating(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                runUpdate(null, callback);
            }
        }).start();
    }

    public static boolean isUpdating() {
        return sUpdating;
    }

    static Context getAppContext() {
        // Throws NullPointerException if init has not been called.
        return sInstance.appContext;
    }

    static void saveCurrentVersion() {
        // Writing sub_version 0 marks widgets as available at the base level of the current
        // package version.
        saveVersion(AppVersion.getInstance().getVersionName(), AppVersion.getInstance().getVersionCode(), 0);
    }

    private static boolean needsReinstall() {
        SharedPreferences sp = getAppContext().getSharedPreferences("inc_package", Context.MODE_PRIVATE);
        // 版本号判断，是否需要重装
        String oldVersionName = sp.getString("version_name", "0.0.0");
        String newVersionName = AppVersion.getInstance().getVersionName();

        int oldVersionCode = sp.getInt("version_code", 0);
        int newVersionCode = AppVersion.getInstance().getVersionCode();
        // With nothing stored, the default name "0.0.0" is compared, so any other current name
        // reports a reinstall. A stored code that is lower than the current one also triggers it.
        return (oldVersionName != null && !newVersionName.equals(oldVersionName))
                || (oldVersionCode > 0 && newVersionCode > oldVersionCode);
    }

    private static String buildWidgetDir() {
        // The path always ends with a separator, for example dataDir + "/widget/".
        return new StringBuilder(String.valueOf(getAppContext().getApplicationInfo().dataDir))
                .append(File.separator)
                .append("widget")
                .append(File.separator)
                .toString();
    }

    /**
     * Wraps the caller's callback, which may be null. On a successful completion it saves the
     * current version before forwarding.
     */
    private static class ForwardingCallback extends ProgressCallback {
        ProgressCallback delegate;

        ForwardingCallback(ProgressCallback callback) {
            this.delegate = callback;
        }

        @Override
        public void onProgress(double progress) {
            if (delegate != null) {
                delegate.onProgress(progress);
            }
        }

        @Override
        public void onTotalSize(long totalSize) {
            if (delegate != null) {
                delegate.onTotalSize(totalSize);
            }
        }

        @Override
        public void onComplete(boolean success, String msg) {
            if (success) {
                saveCurrentVersion();
            }
            if (delegate != null) {
                delegate.onComplete(success, msg);
            }
        }
    }
}
