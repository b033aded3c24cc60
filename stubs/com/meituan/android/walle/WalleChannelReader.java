// Stand-in for the Walle channel reader (com.meituan.android.walle): reads the channel name packed into the
// installed APK. The real library reads it from the APK signing block; this build packs none, so the stand-in
// looks for a "META-INF/channel" entry in the APK and answers null when there is none.
package com.meituan.android.walle;

import android.content.Context;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        String path = context.getPackageCodePath();
        if (path == null) return null;
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry("META-INF/channel");
            if (entry == null) return null;
            try (InputStream in = zip.getInputStream(entry)) {
                byte[] bytes = new byte[(int) entry.getSize()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) break;
                    read += n;
                }
                return new String(bytes, 0, read, "UTF-8").trim();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
