package androidx.core.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/**
 * Stand-in for AndroidX Core's FileProvider (not served here): only getUriForFile. It reads the
 * provider's paths file named in the manifest; only its files-path entries are known.
 */
public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("No provider for " + authority);
        }
        try (XmlResourceParser paths = info.loadXmlMetaData(packageManager, "android.support.FILE_PROVIDER_PATHS")) {
            String filePath = file.getCanonicalPath();
            for (int type = paths.next(); type != XmlPullParser.END_DOCUMENT; type = paths.next()) {
                // Only files-path entries count here, and the first matching root wins; AndroidX
                // also maps cache-path, external-path and other roots, so files there throw.
                if (type != XmlPullParser.START_TAG || !"files-path".equals(paths.getName())) {
                    continue;
                }
                String root = new File(context.getFilesDir(), paths.getAttributeValue(null, "path")).getCanonicalPath();
                if (filePath.startsWith(root + File.separator)) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .path(paths.getAttributeValue(null, "name") + filePath.substring(root.length()))
                            .build();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the paths of " + authority, e);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }
}
