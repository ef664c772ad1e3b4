/*
 * Stand-in for the offline recognizer's asset sync (org.kaldi, not served by any registry): copies
 * the files named in assets/sync/assets.lst from assets/sync to the app's external files folder.
 */
package org.kaldi;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class Assets {
    private final AssetManager assets;
    private final File target;

    public Assets(Context context) throws IOException {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            throw new IOException("no external files folder");
        }
        assets = context.getAssets();
        target = new File(dir, "sync");
    }

    /** The folder the listed files were copied to. */
    public File syncAssets() throws IOException {
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("cannot create " + target);
        }
        InputStream list;
        try {
            list = assets.open("sync/assets.lst");
        } catch (FileNotFoundException e) {
            return target;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(list, "UTF-8"))) {
            for (String name; (name = reader.readLine()) != null; ) {
                name = name.trim();
                if (name.isEmpty()) {
                    continue;
                }
                File file = new File(target, name);
                file.getParentFile().mkdirs();
                try (InputStream in = assets.open("sync/" + name); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        return target;
    }
}
