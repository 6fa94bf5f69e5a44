/*
 * Unpacks an update archive into a target directory and reports progress through a
 * ProgressCallback. Each entry is renamed with "widget/" removed, checked to stay inside the
 * directory, and then either copied as-is or encrypted with CodeCipher when code protection
 * applies to its name. Stream copy, sync and close helpers, along with size totals and rounding,
 * are shared with WidgetUpdater. On success the source archive is deleted and onComplete is
 * called.
 */
package com.uzmap.pkg.uzcore.loader;

import com.evdavex.kit.util.StreamUtils;
import com.uzmap.pkg.uzapp.AppOptions;
import com.uzmap.pkg.uzcore.security.CodeCipher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class ZipExtractor {

    static boolean extract(String srcZipFile, String toDir, ProgressCallback callback) throws IOException {
        return extractZip(srcZipFile, toDir, callback);
    }

    /**
     * Returns false without touching the callback when the archive is missing, toDir is null or
     * the zip can't be opened. Otherwise it returns true after processing every entry.
     */
    private static boolean extractZip(String srcZipFile, String toDir, ProgressCallback callback) throws IOException {
        File fromFile = new File(srcZipFile);
        // source archive and target directory are required
        if (!fromFile.exists() || toDir == null) {
            return false;
        }

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(fromFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (zipFile == null) {
            return false;
        }

        long total = WidgetUpdater.totalUncompressedSize(zipFile);
        if (callback != null) {
            callback.onTotalSize(total);
        }

        // 记录当前操作的文件总ZipEntry，并初始化长度
        long soFar = 0;
        try {
            List<? extends ZipEntry> zipEntries = Collections.list(zipFile.entries());
            for (ZipEntry e : zipEntries) {
                // 当前项文件长度
                long sourceSize = e.getSize();
                // 再次校验与widget文件夹、config.xml、key.xml
                String zipEntryName = e.getName();
                // Every occurrence of "widget/" is removed, so "widget/js/app.js" is written to
                // toDir/js/app.js.
                String extractedFileName = zipEntryName.replace("widget/", "");
                File extractedFile = new File(toDir, extractedFileName);
                // Any entry whose canonical path lands outside toDir is skipped, and its size is
                // not added to soFar.
                if (!isWithinDir(new File(toDir), extractedFile)) {
                    continue;
                }
                if (e.isDirectory()) {
                    if (!extractedFile.exists()) {
                        extractedFile.mkdirs();
                    }
                    continue;
                }
                File parentDir = extractedFile.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }

                // Protected entries are encrypted in full before being written; all others are
                // streamed across unchanged.
                if (needsEncryption(zipEntryName)) {
                    InputStream is = zipFile.getInputStream(e);
                    try {
                        writeEncrypted(is, extractedFile);
                    } finally {
                        WidgetUpdater.closeQuietly(is);
                    }
                } else {
                    FileOutputStream fos = new FileOutputStream(extractedFile);
                    try {
                        WidgetUpdater.copyEntry(e, zipFile, fos);
                        WidgetUpdater.syncStream(fos);
                    } finally {
                        WidgetUpdater.closeQuietly(fos);
                    }
                }
                // 更新已操作数据
                soFar += sourceSize;
                if (callback != null) {
                    // Example: after 300 of 1200 bytes the progress is 25.0.
                    double progress = WidgetUpdater.roundTwoPlaces(soFar * 1.0f / total * 100f);
                    callback.onProgress(progress);
                }
            }
        } finally {
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // remove the source archive
        fromFile.delete();
        // This success report is the one applyUpdate's caller receives.
        if (callback != null) {
            callback.onComplete(true, "success");
        }
        return true;
    }

    /**
     * Canonical paths are compared with a trailing separator on the base, so only toDir itself or
     * paths below it match.
     */
    private static boolean isWithinDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Reads the whole entry into memory before encrypting. If readBytes yields null, the output
     * file is created empty.
     */
    private static void writeEncrypted(InputStream is, File output) throws IOException {
        FileOutputStream fos = new FileOutputStream(output);
        try {
            byte[] src = StreamUtils.readBytes(is);
            if (src != null) {
                byte[] dst = CodeCipher.encrypt(src);
                fos.write(dst);
            }
            WidgetUpdater.syncStream(fos);
        } finally {
            WidgetUpdater.closeQuietly(fos);
        }
    }

    /**
     * When code protection is off this always returns false. When it is on, an entry matches by
     * its extension under CodeCipher.isProtectedType, or when its name contains "config.xml" or
     * "key.xml".
     */
    private static boolean needsEncryption(String zipEntryName) {
        if (!AppOptions.isCodeProtected()) {
            return false;
        }
        return CodeCipher.isProtectedType(CodeCipher.getExtension(zipEntryName)) || zipEntryName.contains("config.xml") || zipEntryName.contains("key.xml");
    }
}
