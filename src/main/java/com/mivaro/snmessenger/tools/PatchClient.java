/*
 * Builds a new APK by applying a bsdiff patch with jbsdiff to the bytes of the installed APK,
 * found through the package code path. The result is written to the given path. Both files are
 * read whole into memory, so memory use is about the old APK plus the patch.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;

import io.sigpipe.jbsdiff.InvalidHeaderException;
import io.sigpipe.jbsdiff.Patch;

import org.apache.commons.compress.compressors.CompressorException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Incremental update: the server's bsdiff patch turns the installed APK into the new one.
 */
public class PatchClient {

    /**
     * Applies the patch file to this app's own APK and writes the result to newApkPath.
     */
    public static void applyPatchToOwn(Context context, String newApkPath, String patchPath) throws IOException {
        byte[] oldApk = Files.readAllBytes(new File(context.getPackageCodePath()).toPath());
        byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
        // The output is created before patching, so a failed patch can leave an empty or partial
        // file at newApkPath.
        OutputStream out = new FileOutputStream(newApkPath);
        try {
            Patch.patch(oldApk, patch, out);
        } catch (CompressorException | InvalidHeaderException e) {
            // Library errors are rethrown as IOException, so callers handle one exception type.
            throw new IOException(e);
        } finally {
            out.close();
        }
    }
}
