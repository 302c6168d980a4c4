/*
 * Stores string values as properties in one file named user_files, kept both in the app's internal
 * files directory and in a folder on external storage. Reads check the internal copy first. The
 * class also has plain helpers to read a text file, an asset as UTF-8 text, or a whole stream into
 * bytes. The Context comes from AppConfig; without one, the directory getters return null and the
 * file calls fall back to their defaults.
 */
package com.quavoto.plugin.helper;

import android.content.Context;
import android.os.Environment;

import com.quavoto.plugin.util.LogHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Properties;

public class DataFileUtil {
    /**
     * Sentinel default that lets readFromFile tell a missing key or unreadable file apart from a
     * real stored value, so it can try the next location.
     */
    private static final String NOT_FOUND = "***#***";

    public static void saveToFile(String name, String data) {
        // Both copies get the same value. A failure in one is caught inside that call, so the
        // other is still written.
        saveToFile(getExternalDataDir(), name, data);
        saveToFile(getInternalDataDir(), name, data);
    }

    public static String readFromFile(String name, String defVal) {
        // Example: a key present only in the external file gives NOT_FOUND here and then its
        // external value. A key present in neither file gives defVal.
        String val = readFromFile(getInternalDataDir(), name, NOT_FOUND);
        if (NOT_FOUND.equals(val)) {
            val = readFromFile(getExternalDataDir(), name, NOT_FOUND);
        }
        if (NOT_FOUND.equals(val)) {
            val = defVal;
        }
        return val;
    }

    private static String readFromFile(File path, String name, String defVal) {
        // A null path, a missing file and a load error all end in the catch and return defVal.
        try (FileInputStream in = new FileInputStream(new File(path, getSaveFile()))) {
            Properties p = new Properties();
            p.load(in);
            return p.getProperty(name, defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defVal;
    }

    private static void saveToFile(File path, String name, String data) {
        try {
            if (!path.exists()) {
                path.mkdirs();
            }
            File f = new File(path, getSaveFile());
            if (!f.exists()) {
                // Created empty first so that the load below finds a file on the very first save.
                f.createNewFile();
            }
            // The whole file is read, changed and written back, so the other keys stored earlier
            // survive this write.
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(f)) {
                p.load(in);
            }
            p.setProperty(name, data);
            try (FileOutputStream out = new FileOutputStream(f)) {
                p.store(out, null);
            }
        } catch (Exception e) {
            LogHelper.printE("saveFile ex:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private static File getInternalDataDir() {
        Context context = AppConfig.getContext();
        if (context == null) {
            return null;
        }
        return context.getFilesDir();
    }

    private static File getExternalDataDir() {
        Context context = AppConfig.getContext();
        if (context == null) {
            return null;
        }
        // One folder per package name under the external storage root, so apps sharing this code
        // keep separate files.
        String dir = "/tomato/" + context.getPackageName();
        return new File(Environment.getExternalStorageDirectory(), dir);
    }

    private static String getSaveFile() {
        return "user_files";
    }

    public static String readFile(File filePath) {
        String str = "";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(filePath);
            br = new BufferedReader(fr);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line breaks and they are not added back, so a multi-line file comes
            // back as one joined line. On any error the result stays "".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            str = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    public static String readToString(Context ctx, String fileName) {
        try {
            InputStream is = ctx.getAssets().open(fileName);
            byte[] buf = read(is);
            // Returns null when the asset cannot be opened or read.
            return new String(buf, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] read(InputStream is) {
        byte[] rval = null;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until the end of the stream. The given stream is closed
            // after a complete read, and any exception leaves the result null.
            while ((len = is.read(temp)) != -1) {
                bao.write(temp, 0, len);
            }
            rval = bao.toByteArray();
            bao.flush();
            bao.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rval;
    }

}
