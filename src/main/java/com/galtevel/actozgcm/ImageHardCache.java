/*
 * Keeps downloaded bitmaps as files in a fixed folder on external storage, with one process-wide
 * instance. Each image file is named after the hash code of its URL. A serialized HashMap from URL
 * to file name is kept in the ".cache" file, loaded once by the constructor and rewritten in full
 * on every save. Lookups check the in-memory map first and then the file, dropping map entries
 * whose file has disappeared.
 */
package com.galtevel.actozgcm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

public class ImageHardCache {

    /**
     * Volatile so the unsynchronized null check in getInstance sees a fully constructed instance
     * published by createInstance.
     */
    private static volatile ImageHardCache INSTANCE = null;
    private static final String CACHE_DIR = "Android/data/com.galtevel.banner/cache/";
    private static final String CACHE_FILENAME = ".cache";
    /**
     * Raw map from image URL to file name; it is read by getCacheFile and written under the
     * instance lock.
     */
    private HashMap cacheMap = new HashMap();

    private ImageHardCache() {
        File externalDir = Environment.getExternalStorageDirectory();
        File cacheDir = new File(externalDir.toString(), CACHE_DIR);

        // A missing cache folder means a fresh start: the folder and .nomedia are created and the
        // map stays empty.
        if (!cacheDir.exists()) {
            cleanCacheStart();
            return;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(new File(cacheDir.toString(), CACHE_FILENAME)))) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    // Only HashMap and String may be deserialized from the index, so any other
                    // class in the stream aborts loading with InvalidClassException.
                    if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in cache index");
                    }
                    return super.resolveClass(desc);
                }
            };
            cacheMap = (HashMap) in.readObject();
            in.close();
        } catch (Exception e) {
            // An unreadable, missing or rejected index resets the cache to an empty map rather
            // than failing construction.
            cleanCacheStart();
        }
    }

    private void cleanCacheStart() {
        cacheMap = new HashMap();

        File externalDir = Environment.getExternalStorageDirectory();
        File cacheDir = new File(externalDir.toString(), CACHE_DIR);
        cacheDir.mkdirs();

        // An empty .nomedia file in the folder tells the media scanner not to list the cached
        // images in galleries.
        File noMedia = new File(cacheDir.toString(), ".nomedia");

        try {
            noMedia.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The second null check runs under the class lock, so two threads racing past the first check
     * in getInstance still create only one instance.
     */
    private synchronized static void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ImageHardCache();
        }
    }

    public static ImageHardCache getInstance() {
        if (INSTANCE == null) {
            createInstance();
        }
        return INSTANCE;
    }

    public void saveCacheFile(String imageUrl, Bitmap image) {
        File externalDir = Environment.getExternalStorageDirectory();
        File cacheDir = new File(externalDir.toString(), CACHE_DIR);

        // The file name is the decimal hash code of the URL string; "a".hashCode() is 97, so "a"
        // is stored as file "97".
        String fileName = Integer.toString(imageUrl.hashCode());
        Bitmap.CompressFormat fileType = Bitmap.CompressFormat.JPEG;
        
        // Only URLs ending in lowercase ".png" are written as PNG; every other URL is written as
        // JPEG at quality 100.
        if (imageUrl.endsWith(".png")) {
            fileType = Bitmap.CompressFormat.PNG;
        }
        File cacheFilePath = new File(cacheDir.toString(), fileName);

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(cacheFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // The image is fully written and closed before the URL enters the map, so the index
            // never names a file that is still being written.
            if (!image.compress(fileType, 100, out)) {
                throw new IOException("Bitmap not written: " + imageUrl);
            }
            out.flush();
            out.close();
            // The map update and the index rewrite share the lock, so concurrent saves cannot
            // interleave their index writes.
            synchronized (this) {
                cacheMap.put(imageUrl, fileName);
                ObjectOutputStream obs = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(new File(cacheDir.toString(), CACHE_FILENAME))));
                obs.writeObject(cacheMap);
                obs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void deleteCacheFile(String imageUrl) {
        File externalDir = Environment.getExternalStorageDirectory();
        File cacheDir = new File(externalDir.toString(), CACHE_DIR);

        String fileName = Integer.toString(imageUrl.hashCode());
        File cacheFilePath = new File(cacheDir.toString(), fileName);

        // 이미지 파일 삭제
        synchronized (this) {
            // The .cache index file is not rewritten here, so the removal lasts only for this
            // process until the next save rewrites the index.
            cacheFilePath.delete();
            cacheMap.remove(imageUrl);
        }
    }

    public Uri getUri(String imageUrl) {
        File externalDir = Environment.getExternalStorageDirectory();
        File cacheDir = new File(externalDir.toString(), CACHE_DIR);

        String fileName = Integer.toString(imageUrl.hashCode());
        File cacheFilePath = new File(cacheDir.toString(), fileName);

        // Builds the path from the URL alone, without checking whether the file was ever cached.
        return Uri.fromFile(cacheFilePath);
    }
    
    public Uri getShareUri(String imageUrl) {
        File externalDir = Environment.getExternalStorageDirectory();
        File cacheDir = new File(externalDir.toString(), CACHE_DIR);

        String fileName = Integer.toString(imageUrl.hashCode());
        File cacheFilePath = new File(cacheDir.toString(), fileName);

        // Every call renames to the same fixed name, and once the hashed file is moved,
        // getCacheFile finds no file for the URL and drops its entry.
        File newFile = new File(cacheDir.toString(), "abcd.jpg");
        cacheFilePath.renameTo(newFile);
        
        return Uri.fromFile(newFile);
    }

    public File getFile(String imageUrl) {
        File externalDir = Environment.getExternalStorageDirectory();
        File cacheDir = new File(externalDir.toString(), CACHE_DIR);

        String fileName = Integer.toString(imageUrl.hashCode());
        return new File(cacheDir.toString(), fileName);
    }

    /**
     * Synchronized so the check sees map changes made under the lock by save and delete.
     */
    public synchronized boolean isExisting(String keyUrl) {
        return cacheMap.containsKey(keyUrl);
    }

    public Bitmap getCacheFile(String keyUrl) {
        Bitmap image = null;

        // Only the map is checked here; the file itself is checked afterward, since the two can
        // differ.
        if (!isExisting(keyUrl)) {
            return null;
        }
        
        String fileName = Integer.toString(keyUrl.hashCode());

        File externalDir = Environment.getExternalStorageDirectory();
        File cacheDir = new File(externalDir.toString(), CACHE_DIR);

        File cacheFilePath = new File(cacheDir.toString(), fileName);

        if (!cacheFilePath.exists()) {
            // 해당하는 캐시 파일이 없을 경우 key 맵에서 삭제한다.
            synchronized (this) {
                cacheMap.remove(keyUrl);
                return null;
            }
        }
        String filePath = cacheFilePath.toString();
        try {
            image = BitmapFactory.decodeFile(filePath);
        } catch (OutOfMemoryError e) {
            // The garbage collector is asked to free memory before getCacheFile2 decodes the file
            // a second time.
            System.gc();
            // Retry once after freeing memory
            image = getCacheFile2(keyUrl);
        }
        return image;
    }

    /**
     * Same lookup as getCacheFile without a further retry: a second OutOfMemoryError leaves the
     * result null.
     */
    public Bitmap getCacheFile2(String keyUrl) {
        Bitmap image = null;

        if (!isExisting(keyUrl)) {
            return null;
        }

        String fileName = Integer.toString(keyUrl.hashCode());

        File externalDir = Environment.getExternalStorageDirectory();
        File cacheDir = new File(externalDir.toString(), CACHE_DIR);

        File cacheFilePath = new File(cacheDir.toString(), fileName);

        if (!cacheFilePath.exists()) {
            // 해당하는 캐시 파일이 없을 경우 key 맵에서 삭제한다.
            synchronized (this) {
                cacheMap.remove(keyUrl);
                return null;
            }
        }
        String filePath = cacheFilePath.toString();
        try {
            image = BitmapFactory.decodeFile(filePath);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return image;
    }
}
