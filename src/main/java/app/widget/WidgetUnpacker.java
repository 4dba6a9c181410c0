/*
 * Copies the bundled widget.zip asset out to disk through ZipExtractor and returns false when
 * opening or extracting fails.
 */
package app.widget;

import android.content.Context;

import com.pelronor.hybird.md.engine.util.MDFileUtil;

import app.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class WidgetUnpacker {
    /**
     * unpack the widget.zip asset into the parent directory of the release widget path
     */
    public static boolean unpackWidget(Context context) {
        // Stays false if opening throws, so callers see a failed result rather than an exception.
        boolean result = false;
        try {
            // The trailing separator is needed because ZipExtractor appends entry names straight
            // onto this string.
            String outputDir = MDFileUtil.getRealseWidgetPath(context).getParentFile() + File.separator;
            InputStream widgetZip = context.getAssets().open("widget.zip");
            if (widgetZip == null) {
                LogUtil.log("widget.zip不存在");
            } else {
                result = new ZipExtractor().extract(widgetZip, outputDir);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
