package com.caldalin.gameapp.utils;

import android.os.Environment;

import com.caldalin.gameapp.platform.AppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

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
        AppManager.copy(in, out);
        out.close();
        return copy.getAbsolutePath();
    }
}
