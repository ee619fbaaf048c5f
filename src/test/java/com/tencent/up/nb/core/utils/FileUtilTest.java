/*
 * Drives FileUtil through one file's life in the app's files folder under "nb": a four-byte array
 * is saved, copied, read back from the copy, and the original deleted. It then copies a bundled
 * asset out to a file and removes the whole folder.
 */
package com.tencent.up.nb.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Test
    public void filesAreSavedCopiedReadAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String dir = context.getFilesDir() + "/nb";
        byte[] data = {1, 2, 3, 4};
        assertTrue(FileUtil.saveByteToFile(data, dir + "/a.bin"));
        assertTrue(FileUtil.fileCopy(dir + "/a.bin", dir + "/b.bin"));
        assertArrayEquals(data, FileUtil.getByteFromFile(dir + "/b.bin"));
        assertTrue(FileUtil.deleteFile(dir + "/a.bin"));
        assertFalse(FileUtil.fileIsExists(dir + "/a.bin"));

        File copied = FileUtil.copyAssetesFiles2SD(context, "wxgame_bridge.js", dir + "/js/bridge.js");
        assertTrue(copied.length() > 0);
        // An asset that does not exist yields null rather than an exception.
        assertNull(FileUtil.copyAssetesFiles2SD(context, "no-such-asset", dir + "/js/none.js"));

        // deleteDir removes the whole tree, which is checked through the copy that was still
        // inside it.
        FileUtil.deleteDir(new File(dir));
        assertFalse(new File(dir + "/b.bin").exists());
    }
}
