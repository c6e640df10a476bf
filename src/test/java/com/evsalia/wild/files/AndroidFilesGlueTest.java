/*
 * Checks the static file glue that the engine calls with UTF-8 byte paths and an int file type,
 * over local, absolute and internal files. Each test first starts the game activity, and that
 * activity's files directory is used to build the absolute paths. names() turns a listing into
 * sorted, comma-joined file names, so listing order does not matter.
 */
package com.evsalia.wild.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.evsalia.wild.FullscreenWildActivity;
import com.evsalia.wild.utils.Utf8Utils;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The glue's static calls with UTF-8 byte paths, as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class AndroidFilesGlueTest {
    /**
     * File types as the int that the glue takes and that getTypeAsInt returns.
     */
    private static final int INTERNAL = 1;
    private static final int LOCAL = 2;
    private static final int ABSOLUTE = 0;

    private String filesDir;

    @Before
    public void startTheGame() {
        filesDir = Robolectric.buildActivity(FullscreenWildActivity.class).setup().get().getFilesDir().getAbsolutePath();
    }

    private static FileHandle handle(String path, int type) {
        return AndroidFilesGlue.newAndroidFileHandleForNative(Utf8Utils.toBytes(path), type);
    }

    private static String read(FileHandle handle) {
        byte[] bytes = AndroidFilesGlue.readBytes(handle);
        // readBytes returns null for a missing file, and read() passes that null on.
        return bytes == null ? null : Utf8Utils.toString(bytes);
    }

    private static String names(FileHandle[] handles) {
        String[] names = new String[handles.length];
        for (int i = 0; i < handles.length; i++) {
            // The regex strips everything up to the last slash, which leaves the file name.
            names[i] = Utf8Utils.toString(AndroidFilesGlue.path(handles[i])).replaceAll(".*/", "");
        }
        Arrays.sort(names);
        return String.join(",", names);
    }

    @Test
    public void localAndAbsoluteFilesAreWrittenListedCopiedMovedAndRemoved() {
        FileHandle saves = handle("saves", LOCAL);
        assertTrue(AndroidFilesGlue.mkdirs(saves));
        assertTrue(AndroidFilesGlue.isDirectory(saves));
        // The non-ASCII name checks that paths survive the UTF-8 conversion in both directions.
        FileHandle pet = AndroidFilesGlue.child(saves, Utf8Utils.toBytes("pét.sav"));
        // The write returns 4 bytes for "cat;", and the append adds 3 more, so the file ends at 7.
        assertEquals(4, AndroidFilesGlue.write(pet, Utf8Utils.toBytes("cat;"), false));
        AndroidFilesGlue.write(pet, Utf8Utils.toBytes("fed"), true);
        assertEquals("cat;fed", read(pet));
        assertEquals(7, AndroidFilesGlue.length(pet));
        assertEquals("saves/pét.sav", Utf8Utils.toString(AndroidFilesGlue.path(pet)));

        // The absolute path points into the saves directory the local handle created, because
        // local files live under the files directory.
        FileHandle absolute = handle(filesDir + "/saves/backup.sav", ABSOLUTE);
        assertTrue(AndroidFilesGlue.copyTo(pet, absolute));
        assertEquals("cat;fed", read(absolute));
        assertTrue(AndroidFilesGlue.moveTo(absolute, AndroidFilesGlue.child(saves, Utf8Utils.toBytes("old.bak"))));
        assertFalse(AndroidFilesGlue.exists(absolute));
        assertEquals("old.bak,pét.sav", names(AndroidFilesGlue.list(saves)));
        // The suffix filter keeps only the names that end in ".sav".
        assertEquals("pét.sav", names(AndroidFilesGlue.list(saves, Utf8Utils.toBytes(".sav"))));
        assertEquals("saves", Utf8Utils.toString(AndroidFilesGlue.path(AndroidFilesGlue.parent(pet))));

        // remove deletes the directory together with the files in it.
        assertTrue(AndroidFilesGlue.remove(saves));
        assertFalse(AndroidFilesGlue.exists(pet));
    }

    @Test
    public void assetsMissingFilesAndFailedCopiesAndTypes() {
        FileHandle asset = handle("pet.txt", INTERNAL);
        assertEquals("pet data\n", read(asset));
        assertEquals(INTERNAL, AndroidFilesGlue.getTypeAsInt(asset));
        assertEquals(LOCAL, AndroidFilesGlue.getTypeAsInt(handle("pet.txt", LOCAL)));
        // An unknown type, 7, is reported as absolute.
        assertEquals(ABSOLUTE, AndroidFilesGlue.getTypeAsInt(handle("/pet.txt", 7)));

        FileHandle missing = handle("missing.sav", LOCAL);
        assertNull(AndroidFilesGlue.readBytes(missing));
        // Copying a missing file and moving a read-only internal asset both return false and do
        // not throw.
        assertFalse(AndroidFilesGlue.copyTo(missing, handle("copy.sav", LOCAL)));
        assertFalse(AndroidFilesGlue.moveTo(asset, handle("moved.txt", LOCAL)));
    }
}
