package com.ta.utdid2.c.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Typed key/value pairs kept in one file, read and written like SharedPreferences.
 * The file holds a JSON object of {key: {"type": ..., "value": text}}, with the types
 * string, int, long, float and boolean.
 */
public class FilePrefs {
    private static final String TYPE_STRING = "string";
    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_FLOAT = "float";
    private static final String TYPE_BOOLEAN = "boolean";

    private final File mFile;
    /**
     * Values are Integer, Long, Float, Boolean or String. Reads and writes hold this object's
     * lock.
     */
    private final HashMap<String, Object> mMap = new HashMap<>();
    /**
     * File content as last read or written by this object; null when it could not be read.
     */
    private String mLoadedContent;

    FilePrefs(File file) {
        mFile = file;
        // The file is read once here. Later changes by others are never reloaded, only detected by
        // isConsistent.
        load();
    }

    /**
     * Reads the file into the map; an empty or unreadable file gives an empty map.
     */
    private void load() {
        mMap.clear();
        mLoadedContent = readContent();
        // The empty file that FileStore.open creates loads as an empty map without a parse error.
        if (mLoadedContent == null || mLoadedContent.trim().length() == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(mLoadedContent);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject entry = json.optJSONObject(key);
                // Entries that are not objects are skipped. If the whole text fails to parse, the
                // map stays empty while mLoadedContent keeps the raw text.
                if (entry == null) {
                    continue;
                }
                // A missing "type" gives "", which matches no case, so the key is dropped.
                Object value = parseValue(entry.optString("type"), entry.optString("value"));
                if (value != null) {
                    mMap.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object parseValue(String type, String text) {
        try {
            switch (type) {
                case TYPE_STRING:
                    return text;
                case TYPE_INT:
                    // {"n":{"type":"int","value":"7"}} loads as Integer 7. The value "7.5" with
                    // type int throws, and the key is dropped.
                    return Integer.parseInt(text);
                case TYPE_LONG:
                    return Long.parseLong(text);
                case TYPE_FLOAT:
                    return Float.parseFloat(text);
                case TYPE_BOOLEAN:
                    // Any text other than "true", in any case, loads as false.
                    return Boolean.parseBoolean(text);
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String typeOf(Object value) {
        if (value instanceof Integer) {
            return TYPE_INT;
        } else if (value instanceof Long) {
            return TYPE_LONG;
        } else if (value instanceof Float) {
            return TYPE_FLOAT;
        } else if (value instanceof Boolean) {
            return TYPE_BOOLEAN;
        }
        // Only the Editor's put methods fill the map, so this fallback is reached for Strings.
        return TYPE_STRING;
    }

    /**
     * Returns the file's text as UTF-8, or null when it cannot be read.
     */
    private String readContent() {
        InputStream is = null;
        try {
            is = new FileInputStream(mFile);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                bao.write(buf, 0, len);
            }
            return new String(bao.toByteArray(), "utf-8");
        } catch (Exception e) {
            // A missing or unreadable file gives null; load treats that as empty and isConsistent
            // as a mismatch.
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the whole map to the file; returns whether it succeeded.
     */
    private boolean write() {
        FileOutputStream out = null;
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : mMap.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("type", typeOf(entry.getValue()));
                // Every value is written as text and parsed back by its type tag, so a Long comes
                // back as Long, not Integer.
                item.put("value", String.valueOf(entry.getValue()));
                json.put(entry.getKey(), item);
            }
            String content = json.toString();
            File dir = mFile.getParentFile();
            if (dir != null && !dir.exists()) {
                // The result of mkdirs is ignored. If it fails, opening the stream throws and
                // write returns false.
                dir.mkdirs();
            }
            // Overwrites the whole file rather than appending.
            out = new FileOutputStream(mFile);
            out.write(content.getBytes("utf-8"));
            out.flush();
            // Updated only after the bytes are written. After a failure it keeps its previous
            // text.
            mLoadedContent = content;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized long getLong(String key, long defValue) {
        Object value = mMap.get(key);
        // The type must match exactly: a value stored with putInt is not returned here, so the
        // default comes back.
        return value instanceof Long ? (Long) value : defValue;
    }

    public synchronized String getString(String key, String defValue) {
        Object value = mMap.get(key);
        // A key holding a non-String value returns the default.
        return value instanceof String ? (String) value : defValue;
    }

    /**
     * A copy of all pairs; values keep their types.
     */
    public synchronized Map<String, ?> getAll() {
        // Changes to the returned map do not reach the prefs or the file.
        return new HashMap<>(mMap);
    }

    /**
     * Whether the file on disk still holds exactly what this object last read or wrote.
     */
    public synchronized boolean isConsistent() {
        // Reads the file on each call, so it is false when the file is now unreadable or was never
        // readable.
        String current = readContent();
        return current != null && current.equals(mLoadedContent);
    }

    public Editor edit() {
        // Each call gives a fresh Editor with its own pending changes.
        return new Editor();
    }

    /**
     * Collects changes and applies them to this FilePrefs and its file on commit().
     * A clear() is applied before the other changes, as in SharedPreferences.
     */
    public class Editor {
        /**
         * Pending values by key; a null value means remove.
         */
        private final HashMap<String, Object> mModified = new HashMap<>();
        private boolean mClear = false;

        public synchronized Editor putString(String key, String value) {
            mModified.put(key, value);
            return this;
        }

        public synchronized Editor putInt(String key, int value) {
            mModified.put(key, value);
            return this;
        }

        public synchronized Editor putLong(String key, long value) {
            mModified.put(key, value);
            return this;
        }

        public synchronized Editor putFloat(String key, float value) {
            mModified.put(key, value);
            return this;
        }

        public synchronized Editor putBoolean(String key, boolean value) {
            mModified.put(key, value);
            return this;
        }

        public synchronized Editor remove(String key) {
            // Null marks removal, so putString(key, null) removes the key as well.
            mModified.put(key, null);
            return this;
        }

        public synchronized Editor clear() {
            mClear = true;
            return this;
        }

        /**
         * Applies the pending changes and writes the file; returns whether the write succeeded.
         */
        public synchronized boolean commit() {
            // Holding the FilePrefs lock keeps getters from seeing half-applied changes and runs
            // commits from different editors one at a time.
            synchronized (FilePrefs.this) {
                if (mClear) {
                    mMap.clear();
                    // Reset so that committing the same editor again does not clear a second time.
                    mClear = false;
                }
                for (Map.Entry<String, Object> entry : mModified.entrySet()) {
                    if (entry.getValue() == null) {
                        mMap.remove(entry.getKey());
                    } else {
                        mMap.put(entry.getKey(), entry.getValue());
                    }
                }
                // Pending changes are dropped even when the write below fails; the map in memory
                // keeps them.
                mModified.clear();
                // False means the map was updated but the file was not.
                return write();
            }
        }
    }
}
