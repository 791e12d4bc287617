package com.caldalin.gameapp.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Copies the file into the shared pictures folder, so that other apps can read it, and
     * returns the copy's path.
     */
    public static String copyFileToSdcard(String path) throws IOException {
        File source = new File(path);
        FileInputStream in = new FileInputStream(source);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File copy = new File(folder, source.getName());
        FileOutputStream out = new FileOutputStream(copy);
        copy(in, out);
        out.close();
        return copy.getAbsolutePath();
    }

    /** Copies in to out and closes in. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
    }
}
