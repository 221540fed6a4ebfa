/*
 * Wraps a DiskLruCache with two values per entry and addresses every entry by the MD5 hex digest
 * of its URL string, so any URL maps to a fixed-length key. open builds the cache, and each other
 * method hashes the URL and delegates to get, edit or remove.
 */
package com.norvenia.photolab.utils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskCache {

    private final DiskLruCache cache;

    private DiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    public static DiskCache open(File directory, int appVersion, long maxSize) throws IOException {
        // The 2 is the value count per entry, matching the indexes 0 and 1 that CachedDataSource
        // reads.
        return new DiskCache(DiskLruCache.open(directory, appVersion, 2, maxSize));
    }

    static String toKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder key = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, high nibble first, and the mask
                // handles negative bytes: 0xA3 (-93) gives "a3". A 16-byte digest therefore yields
                // a 32-character key.
                key.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must support MD5 and UTF-8, so this branch only satisfies the
            // checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    public boolean contains(String url) {
        DiskLruCache.Snapshot snapshot = null;
        // Only presence matters, so the snapshot is closed in finally, and an I/O error counts as
        // absent.
        try {
            snapshot = cache.get(toKey(url));
            return snapshot != null;
        } catch (IOException e) {
            return false;
        } finally {
            AppUtils.closeQuietly(snapshot);
        }
    }

    public DiskLruCache.Editor openEditor(String url) throws IOException {
        return cache.edit(toKey(url));
    }

    DiskLruCache.Snapshot getSnapshot(String url) throws IOException {
        return cache.get(toKey(url));
    }

    public boolean removeEntry(String url) throws IOException {
        return cache.remove(toKey(url));
    }
}
