package com.zalvivio.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Process-wide cache of strings, one file per key (the MD5 of the key) in the app's cache dir.
 */
public class OFDiskCache {

    private static OFDiskCache sCache;

    private final File dir;

    public static class Entry {
        private final String text;

        Entry(String text) {
            this.text = text;
        }

        public String getString() {
            return text;
        }
    }

    private OFDiskCache(Context context, int version) {
        dir = new File(context.getCacheDir(), "ofcache-" + version);
        dir.mkdirs();
    }

    /**
     * The first call with a context creates the cache; later calls, with or without a context,
     * return it.
     */
    public static synchronized OFDiskCache cache(Context context, int version) {
        if (sCache == null && context != null) {
            sCache = new OFDiskCache(context, version);
        }
        return sCache;
    }

    private File file(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean contains(String key) {
        return file(key).exists();
    }

    /** The entry's text is null when the file can't be read. */
    public Entry getString(String key) {
        StringBuilder sb = new StringBuilder();
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file(key)), "UTF-8");
            char[] buffer = new char[8192];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                sb.append(buffer, 0, n);
            }
            reader.close();
        } catch (IOException e) {
            return new Entry(null);
        }
        return new Entry(sb.toString());
    }

    public void put(String key, String value) {
        File target = file(key);
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(target), "UTF-8");
            writer.write(value);
            writer.close();
        } catch (IOException e) {
            target.delete();
        }
    }

    public void clearCache() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
