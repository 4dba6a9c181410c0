/*
 * Resolves the widget and staging directories under the app's storage path and swaps a staged copy
 * in as the live widget directory. The widget path is computed and created once, then cached in a
 * static field, while the staging directory is only resolved and never created here. The swap
 * deletes the live tree, then renames the staging directory onto the cached path.
 */
package app.solmenex;

import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;

import java.io.File;

public class WidgetDirs {
    public static final String WIDGET_DIR = "widget";
    public static final String SYNC_DIR = "wgtSync";

    public static String widgetPath;

    public static String getWidgetPath() {
        if (MDTextUtil.isEmpty(widgetPath)) {
            File sdPath = new File(MDFileUtil.getAppSdcardPath());
            File widgetDir = new File(sdPath, WIDGET_DIR);
            if (!widgetDir.exists()) {
                widgetDir.mkdirs();
            }
            widgetPath = widgetDir.toString();
        }
        return widgetPath;
    }

    public static File getSyncDir() {
        File sdPath = new File(MDFileUtil.getAppSdcardPath());
        return new File(sdPath, SYNC_DIR);
    }

    /**
     * 删除widget目录后将wgtSync重命名为widget
     */
    public static boolean syncToWidgetDir() {
        boolean result = true;
        File syncDir = getSyncDir();
        // Without a staging directory nothing changes and the result stays true.
        if (syncDir.exists()) {
            File widgetDir = new File(getWidgetPath());
            // Deleting a missing directory reports false, so the existence check lets an already
            // absent target still go ahead.
            result = deleteRecursively(widgetDir) || !widgetDir.exists();
            if (result) {
                widgetDir.delete();
                // getWidgetPath returns the cached path, so the rename target is the directory
                // now gone.
                result = syncDir.renameTo(new File(getWidgetPath()));
            }
        }
        return result;
    }

    /**
     * 递归删除文件及文件夹
     */
    public static boolean deleteRecursively(File filePath) {
        boolean result = false;
        if (filePath.isDirectory()) {
            String[] children = filePath.list();
            //递归删除目录中的子目录下
            for (int i = 0; i < children.length; i++) {
                // Stops at the first child that fails to delete, leaving the remaining entries in
                // place.
                result = deleteRecursively(new File(filePath, children[i]));
                if (!result) {
                    return result;
                }
            }
        }
        return filePath.delete();
    }
}
