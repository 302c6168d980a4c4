/*
 * Keeps one set of key-value settings in an app-private SharedPreferences file and mirrors it to a
 * FilePrefs store in a directory on external storage. The constructor reads the storage state and
 * opens the external side. It then copies one whole side over the other, chosen by the timestamp
 * keys "t" and "t2", and stamps "t2" when needed. putString and remove create editors for both
 * sides as needed through prepareEditors and queue changes. commit stamps "t", saves both sides
 * and can open the external side late if storage mounts after construction. getString reads the
 * private side first and falls back to the external copy.
 */
package com.ta.utdid2.c.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.common.utils.TextUtil;

import java.io.File;
import java.util.Map;

// Keeps a SharedPreferences file and a copy of it on external storage in sync.
public class DualPreferences {
    private String prefsName = "";
    private String externalDirName = "";
    private boolean allowExternal = false;
    /**
     * Set for both "mounted" and "mounted_ro"; externalWritable is set only for "mounted", and
     * only then does prepareEditors make an external editor.
     */
    private boolean externalMounted = false;
    private boolean externalWritable = false;
    private SharedPreferences prefs = null;
    private FilePrefs externalPrefs = null;
    /**
     * Both editors are created the first time a write needs them and are kept, not reset, across
     * commits.
     */
    private SharedPreferences.Editor prefsEditor = null;
    private FilePrefs.Editor externalEditor = null;
    private Context mContext = null;
    private FileStore externalStore = null;
    /**
     * When true, syncing compares the "t2" stamps and keeps the older side; when false, it
     * compares "t" and keeps the newer.
     */
    private boolean primary = false;

    /**
     * With a null context the private side stays null and the external side is never opened, so
     * construction ends with nothing read or written.
     */
    public DualPreferences(Context context, String externalDirName, String prefsName, boolean allowExternal, boolean primary) {
        long prefsTime = 0;
        this.allowExternal = allowExternal;
        this.primary = primary;
        this.prefsName = prefsName;
        this.externalDirName = externalDirName;
        this.mContext = context;
        if (context != null) {
            this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // "t" is the stamp that commit writes in non-primary mode.
            prefsTime = this.prefs.getLong("t", 0);
        }
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtil.isEmpty(state)) {
            this.externalWritable = false;
            this.externalMounted = false;
        } else if (state.equals("mounted")) {
            this.externalWritable = true;
            this.externalMounted = true;
        } else if (state.equals("mounted_ro")) {
            this.externalMounted = true;
            this.externalWritable = false;
        } else {
            this.externalWritable = false;
            this.externalMounted = false;
        }
        long externalTime = 0;
        // Given how the flags are set, this passes only for "mounted" or "mounted_ro" with a
        // non-empty directory name.
        if ((this.externalMounted || this.externalWritable) && context != null && !TextUtil.isEmpty(externalDirName)) {
            this.externalStore = openExternalStore(externalDirName);
            if (this.externalStore != null) {
                try {
                    this.externalPrefs = this.externalStore.open(prefsName, 0);
                    externalTime = this.externalPrefs.getLong("t", 0);
                    if (this.primary) {
                        // in primary mode the "t2" stamps decide which side is copied over the other
                        prefsTime = this.prefs.getLong("t2", 0);
                        externalTime = this.externalPrefs.getLong("t2", 0);
                        // Primary rule: the older nonzero "t2" wins. Prefs 100 and file 200 copies
                        // prefs over the file; prefs 300 and file 200 copies the file over prefs.
                        // A zero stamp loses to any nonzero one, and equal stamps, including both
                        // zero, copy prefs to the file.
                        if (prefsTime < externalTime && prefsTime > 0) {
                            copyPrefsToFile(this.prefs, this.externalPrefs);
                            // The side just written is fetched again, so the held object is one
                            // obtained after the copy.
                            this.externalPrefs = this.externalStore.open(prefsName, 0);
                        } else if (prefsTime > externalTime && externalTime > 0) {
                            copyFileToPrefs(this.externalPrefs, this.prefs);
                            this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (prefsTime == 0 && externalTime > 0) {
                            copyFileToPrefs(this.externalPrefs, this.prefs);
                            this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (externalTime == 0 && prefsTime > 0) {
                            copyPrefsToFile(this.prefs, this.externalPrefs);
                            this.externalPrefs = this.externalStore.open(prefsName, 0);
                        } else if (prefsTime == externalTime) {
                            copyPrefsToFile(this.prefs, this.externalPrefs);
                            this.externalPrefs = this.externalStore.open(prefsName, 0);
                        }
                    } else if (prefsTime > externalTime) {
                        copyPrefsToFile(this.prefs, this.externalPrefs);
                        this.externalPrefs = this.externalStore.open(prefsName, 0);
                    } else if (prefsTime < externalTime) {
                        copyFileToPrefs(this.externalPrefs, this.prefs);
                        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    } else if (prefsTime == externalTime) {
                        copyPrefsToFile(this.prefs, this.externalPrefs);
                        this.externalPrefs = this.externalStore.open(prefsName, 0);
                    }
                } catch (Exception e) {
                }
            }
        }
        // Uses the stamps read before any copy. In non-primary mode both sides get the same fresh
        // "t2" whenever their "t" values differed or both were zero. In primary mode only the case
        // where both "t2" were zero, such as first use, gets stamped; any other mismatch returns
        // without stamping.
        if (prefsTime != externalTime || (prefsTime == 0 && externalTime == 0)) {
            long now = System.currentTimeMillis();
            if (this.primary && !(prefsTime == 0 && externalTime == 0)) {
                return;
            }
            if (this.prefs != null) {
                SharedPreferences.Editor edit = this.prefs.edit();
                edit.putLong("t2", now);
                edit.commit();
            }
            try {
                if (this.externalPrefs != null) {
                    FilePrefs.Editor externalEdit = this.externalPrefs.edit();
                    externalEdit.putLong("t2", now);
                    externalEdit.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Also stores the new store in externalStore, which commit later reuses to reopen the file.
     */
    private FileStore openExternalStore(String dirName) {
        File externalDir = externalDirFor(dirName);
        if (externalDir != null) {
            this.externalStore = new FileStore(externalDir.getAbsolutePath());
            return this.externalStore;
        }
        return null;
    }

    private File externalDirFor(String dirName) {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory != null) {
            // The path is the external storage root, a separator, then dirName. The mkdirs result
            // is not checked, so the directory is returned even if it could not be created.
            File file = new File(String.format("%s%s%s", externalStorageDirectory.getAbsolutePath(), File.separator, dirName));
            if (file.exists()) {
                return file;
            }
            file.mkdirs();
            return file;
        }
        return null;
    }

    private void copyPrefsToFile(SharedPreferences sharedPreferences, FilePrefs filePrefs) {
        if (sharedPreferences != null && filePrefs != null) {
            FilePrefs.Editor edit = filePrefs.edit();
            if (edit != null) {
                // Clearing first removes keys the source lacks, making the target a full copy.
                // Only String, Integer, Long, Float and Boolean values carry over; any other type,
                // such as a string set, is dropped.
                edit.clear();
                for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        edit.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        edit.putInt(key, ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        edit.putLong(key, ((Long) value).longValue());
                    } else if (value instanceof Float) {
                        edit.putFloat(key, ((Float) value).floatValue());
                    } else if (value instanceof Boolean) {
                        edit.putBoolean(key, ((Boolean) value).booleanValue());
                    }
                }
                edit.commit();
            }
        }
    }

    /**
     * The same copy in the other direction; commit writes the private file before returning.
     */
    private void copyFileToPrefs(FilePrefs filePrefs, SharedPreferences sharedPreferences) {
        if (filePrefs != null && sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.clear();
                for (Map.Entry<String, ?> entry : filePrefs.getAll().entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        edit.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        edit.putInt(key, ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        edit.putLong(key, ((Long) value).longValue());
                    } else if (value instanceof Float) {
                        edit.putFloat(key, ((Float) value).floatValue());
                    } else if (value instanceof Boolean) {
                        edit.putBoolean(key, ((Boolean) value).booleanValue());
                    }
                }
                edit.commit();
            }
        }
    }

    /**
     * Returns true only when the external store reports itself consistent. Otherwise it runs a
     * full commit of pending edits and returns false. It also returns false when no external side
     * is open.
     */
    private boolean commitExternal() {
        if (this.externalPrefs != null) {
            boolean isConsistent = this.externalPrefs.isConsistent();
            if (!isConsistent) {
                commit();
            }
            return isConsistent;
        }
        return false;
    }

    /**
     * Runs before each write, so an inconsistent external side has its pending edits committed
     * before new ones are queued.
     */
    private void prepareEditors() {
        if (this.prefsEditor == null && this.prefs != null) {
            this.prefsEditor = this.prefs.edit();
        }
        if (this.externalWritable && this.externalEditor == null && this.externalPrefs != null) {
            this.externalEditor = this.externalPrefs.edit();
        }
        commitExternal();
    }

    public void putString(String key, String value) {
        // "t" is reserved for the stamp commit writes, and empty keys are ignored; "t2" is not
        // protected.
        if (!TextUtil.isEmpty(key) && !key.equals("t")) {
            prepareEditors();
            if (this.prefsEditor != null) {
                this.prefsEditor.putString(key, value);
            }
            if (this.externalEditor != null) {
                this.externalEditor.putString(key, value);
            }
        }
    }

    public void remove(String key) {
        if (!TextUtil.isEmpty(key) && !key.equals("t")) {
            prepareEditors();
            if (this.prefsEditor != null) {
                this.prefsEditor.remove(key);
            }
            if (this.externalEditor != null) {
                this.externalEditor.remove(key);
            }
        }
    }

    /**
     * Returns false if either editor's commit fails; any other external-storage problem leaves the
     * result unchanged.
     */
    public boolean commit() {
        boolean ok = true;
        long now = System.currentTimeMillis();
        if (this.prefsEditor != null) {
            if (!this.primary && this.prefs != null) {
                // Only non-primary mode stamps "t", and only on the private side. The file side
                // gets a "t" only when copyPrefsToFile carries one over.
                this.prefsEditor.putLong("t", now);
            }
            if (!this.prefsEditor.commit()) {
                ok = false;
            }
        }
        if (this.prefs != null && this.mContext != null) {
            // The private preferences are fetched again after the commit, as the constructor does
            // after a copy.
            this.prefs = this.mContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        }
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the storage state can't be read, the external side is left as it is.
        if (TextUtil.isEmpty(state)) {
            return ok;
        }
        if (state.equals("mounted")) {
            // If storage mounted after construction, the external side opens here and the whole
            // side syncs by the constructor's rule. An editor is then made for later writes; no
            // external edits were pending, because the editor needs an open external side.
            if (this.externalPrefs == null) {
                FileStore store = openExternalStore(this.externalDirName);
                if (store != null) {
                    this.externalPrefs = store.open(this.prefsName, 0);
                    // as in the constructor, primary mode copies the file in only when its "t2" stamp is the older
                    long fileTime = this.externalPrefs.getLong("t2", 0);
                    long prefsTime = this.prefs != null ? this.prefs.getLong("t2", 0) : 0;
                    // Example: primary, file stamp 80 and prefs stamp 50 copies prefs to the file;
                    // prefs stamp 0 with file 80 copies the file into prefs; a file stamp of 0
                    // always copies prefs to the file.
                    if (!this.primary || fileTime == 0 || (prefsTime > 0 && prefsTime <= fileTime)) {
                        copyPrefsToFile(this.prefs, this.externalPrefs);
                    } else {
                        copyFileToPrefs(this.externalPrefs, this.prefs);
                    }
                    this.externalEditor = this.externalPrefs.edit();
                }
            } else if (this.externalEditor != null && !this.externalEditor.commit()) {
                ok = false;
            }
        }
        // Continues only when storage is mounted, or mounted read-only with the external side
        // open; the file is then reopened from externalStore.
        if (!state.equals("mounted") && (!state.equals("mounted_ro") || this.externalPrefs == null)) {
            return ok;
        }
        try {
            if (this.externalStore != null) {
                this.externalPrefs = this.externalStore.open(this.prefsName, 0);
            }
            return ok;
        } catch (Exception e) {
            return ok;
        }
    }

    /**
     * An empty stored value and a missing key both fall through to the external copy. With no
     * external side open, the result is "".
     */
    public String getString(String key) {
        commitExternal();
        if (this.prefs != null) {
            String string = this.prefs.getString(key, "");
            if (!TextUtil.isEmpty(string)) {
                return string;
            }
        }
        return this.externalPrefs != null ? this.externalPrefs.getString(key, "") : "";
    }
}
