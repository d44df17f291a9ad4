/*
 * Extracts a ZIP archive into a target directory. The constructor ensures the directory exists.
 * unzip() then walks the entries one by one: it checks that each entry's path stays inside the
 * target, creates directory entries, and copies file entries byte by byte. Any exception stops the
 * extraction and makes unzip() return false.
 */
package com.mivaro.snmessenger.tools;

import com.mivaro.snmessenger.util.LogX;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压缩ZIP文件类.
 */
public class Decompress {

    /**
     * 待解压缩的ZIP文件路径.
     */
    private String mZipFile;

    /**
     * 解压缩的目标路径.
     */
    private String mLocation;

    /**
     * 解压缩ZIP文件类构造函数.
     *
     * @param zipFile 待解压缩的ZIP文件路径
     * @param location 解压缩的目标路径
     */
    public Decompress(String zipFile, String location) {
        mZipFile = zipFile;
        mLocation = location;

        // The target directory is created at construction time, before any unzip call.
        _dirChecker("");
    }

    /**
     * 检查确保suffix对应的目录存在.
     *
     * @param suffix 目录尾缀
     */
    private void _dirChecker(String suffix) {
        // The path is joined by plain concatenation, so mLocation needs a trailing separator:
        // "/sdcard/out/" + "a/b.txt" gives the right path.
        String path = mLocation + suffix;
        File f = new File(path);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * 确认条目名对应的路径位于解压缩目标路径之内.
     *
     * @param name 条目名
     * @throws IOException 路径位于目标路径之外
     */
    private void _entryChecker(String name) throws IOException {
        // Both sides are canonicalized so that ".." segments and symbolic links are resolved
        // before the paths are compared.
        File base = new File(mLocation.length() == 0 ? "." : mLocation).getCanonicalFile();
        File target = new File(mLocation + name).getCanonicalFile();
        String basePath = base.getPath();
        // The separator is appended so a sibling with the same prefix fails the check. With base
        // "/sdcard/out", "/sdcard/out2/x" does not start with "/sdcard/out/".
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // Example: the entry "../x" resolves to "/sdcard/x", which lies outside "/sdcard/out/", so
        // extraction stops with an IOException.
        if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
    }

    /**
     * 执行解压缩操作.
     *
     * @return 解压缩操作成功/失败
     */
    public boolean unzip() {
        boolean result = false;
        try {
            FileInputStream fin = new FileInputStream(mZipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;

            while ((ze = zin.getNextEntry()) != null) {
                LogX.d("Decompress", "Unzipping " + ze.getName());
                // The check runs before any file or directory is created for the entry.
                _entryChecker(ze.getName());

                if (ze.isDirectory()) {
                    _dirChecker(ze.getName());
                } else {
                    // The parent directory of a nested file must already exist from an earlier
                    // directory entry. If it does not, this constructor throws, and unzip returns
                    // false.
                    FileOutputStream fout = new FileOutputStream(mLocation + ze.getName());
                    // Copies one byte per read and write call, until the stream reports the end of
                    // the current entry.
                    for (int c = zin.read(); c != -1; c = zin.read()) {
                        fout.write(c);
                    }

                    zin.closeEntry();
                    fout.close();
                }
            }
            zin.close();
            result = true;
        } catch (Exception e) {
            LogX.e("Decompress", "unzip", e);
        }

        return result;
    }

}
