/*
 * Writes a set of files into a single ZIP archive. Each file is copied in 2048-byte chunks into
 * its own entry, named by the file's last path segment. zip() reports success only when every file
 * has been added and the archive has been closed.
 */
package com.mivaro.snmessenger.tools;

import com.mivaro.snmessenger.util.LogX;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件类.
 */
public class Compress {

    /**
     * 缓存大小.
     */
    private static final int BUFFER = 2048;

    /**
     * 待压缩的文件路径列表.
     */
    private String[] mFiles;

    /**
     * 压缩成的ZIP文件路径.
     */
    private String mZipFile;

    /**
     * 压缩文件类构造函数.
     * 
     * @param files 待压缩的文件路径列表
     * @param zipFile 压缩成的ZIP文件路径
     */
    public Compress(String[] files, String zipFile) {
        mFiles = files;
        mZipFile = zipFile;
    }

    /**
     * 执行压缩操作.
     * 
     * @return 压缩操作成功/失败
     */
    public boolean zip() {
        boolean result = false;
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(mZipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < mFiles.length; i++) {
                LogX.d("Compress", "Adding: " + mFiles[i]);
                FileInputStream fi = new FileInputStream(mFiles[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                // The entry name drops any directories: "/sdcard/logs/a.txt" becomes "a.txt". Two
                // inputs with the same file name make putNextEntry throw a duplicate-entry
                // ZipException, and zip() then returns false.
                ZipEntry entry = new ZipEntry(mFiles[i].substring(mFiles[i].lastIndexOf("/") + 1));

                out.putNextEntry(entry);
                int count;

                // read returns the number of bytes it actually filled, which is often less than
                // BUFFER on the last chunk. Only that count is written.
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
            // Success is reached only after close has written the archive's central directory. Any
            // exception before this point leaves the result false.
            result = true;
        } catch (Exception e) {
            LogX.e("Compress", "zip", e);
        }

        return result;
    }
}
