/*
 * Exercises unpacking of the bundled widget archive and the start-up version check, which either
 * leaves the widget alone, unpacks it again or moves a waiting sync directory over the widget
 * directory. Each test resets the cached widget path so the paths are worked out again for this
 * test's application.
 */
package app.widget;

import static org.junit.Assert.*;

import android.content.Context;

import com.pelronor.hybird.md.engine.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import app.solmenex.WidgetDirs;

import java.io.*;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Context context;
    private File index;

    @Before
    public void setUp() {
        // Without this reset getWidgetPath would return the value cached by an earlier test.
        WidgetDirs.widgetPath = null;
        context = RuntimeEnvironment.getApplication();
        index = new File(WidgetDirs.getWidgetPath(), "index.html");
    }

    @Test
    public void unpackWritesTheArchiveUnderTheWidgetParentAndRefusesANonZip() throws Exception {
        // Deleting the widget directory first means the index.html checked below must come from
        // this unpack.
        WidgetDirs.deleteRecursively(new File(WidgetDirs.getWidgetPath()));
        assertTrue(WidgetUnpacker.unpackWidget(context));
        assertTrue(new String(Files.readAllBytes(index.toPath())).contains("mdCallback"));
        String out = MDFileUtil.getRealseWidgetPath(context).getParent() + "/other/";
        // A plain string is not a zip stream, so extract answers false; the target is a sibling of
        // the released widget directory.
        assertFalse(new ZipExtractor().extract(new ByteArrayInputStream("not a zip".getBytes()), out));
    }

    @Test
    public void waitingSyncReplacesTheWidgetAtStartAndNoneLeavesIt() throws Exception {
        // The first check keeps the existing widget; once a sync directory exists, the next check
        // moves its contents in, so index.html is gone, new.html is present and the sync directory
        // is removed.
        MDConfigLoad.checkVersion();
        assertTrue(index.isFile());
        File sync = WidgetDirs.getSyncDir();
        assertTrue(sync.mkdirs());
        Files.write(new File(sync, "new.html").toPath(), "new".getBytes());
        MDConfigLoad.checkVersion();
        assertFalse(sync.exists());
        assertFalse(index.exists());
        assertTrue(new File(WidgetDirs.getWidgetPath(), "new.html").isFile());
        // Renaming the widget directory to the sync directory and then calling syncToWidgetDir
        // directly succeeds and consumes the sync directory.
        assertTrue(index.getParentFile().renameTo(sync) && WidgetDirs.syncToWidgetDir() && !sync.exists());
    }

    @Test
    public void changedVersionCodeUnpacksAgainAndTheSameDoesNot() {
        // With index.html deleted and the stored versionCode unchanged, a check does not unpack;
        // storing 0 under versionCode in md_config makes the next check unpack again.
        assertTrue(index.delete());
        MDConfigLoad.checkVersion();
        assertFalse(index.exists());
        context.getSharedPreferences("md_config", Context.MODE_PRIVATE).edit().putInt("versionCode", 0).commit();
        MDConfigLoad.checkVersion();
        assertTrue(index.isFile());
    }
}
