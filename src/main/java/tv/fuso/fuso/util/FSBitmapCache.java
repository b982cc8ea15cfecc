package tv.fuso.fuso.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import com.jakewharton.disklrucache.DiskLruCache;

import tv.fuso.fuso.scene.FSBaseScene;

/**
 * Two-level image cache keyed by URL: an in-memory LRU limited by bytes, and a disk LRU opened on
 * a background thread.
 */
public class FSBitmapCache {
	
	//Aktuell activity
	FSBaseScene currentActivity;

	private LruCache<String, Bitmap> mMemoryCache;

	private DiskLruCache mDiskLruCache;
	private final Object mDiskCacheLock = new Object();
	private boolean mDiskCacheStarting = true;
	
	/**
	 * Konstruktor
	 * @param pBaseScene
	 */
	public FSBitmapCache(FSBaseScene pBaseScene) {
		currentActivity = pBaseScene;
		
		// Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int memClass = ((ActivityManager) currentActivity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 8;

        // The limit is in bytes because sizeOf returns getByteCount. For example, memClass 64
        // gives 1024*1024*64/8 = 8,388,608 bytes (8 MB).
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number of items.
                return bitmap.getByteCount();
            }
        };
        // Initialize disk cache on background thread
        File cacheDir = getDiskCacheDir(DISK_CACHE_SUBDIR);
        // Until the task finishes, mDiskLruCache is null. AddImageToCache then skips the disk, and
        // getImageFromDiskCache blocks.
        new InitDiskCacheTask().execute(cacheDir);
	}
	
	/**
	 * Lägger till en bild i cachen, skickar med URL-sträng som nyckel.
	 * @param tUrl som String
	 * @param tBitmap som Bitmap
	 */
	public void AddImageToCache(String tUrl, Bitmap tBitmap, boolean pUseDiskChache) {
		// An existing memory entry is kept, not replaced. The get also marks that entry as
		// recently used.
		if(getImageFromMemCache(tUrl) == null) mMemoryCache.put(tUrl, tBitmap);
		
		if(pUseDiskChache) {
			// The lock is held across the lookup and the write, so two threads can't write the
			// same key at once. It is also held during the disk I/O.
			synchronized (mDiskCacheLock) {
	            if (mDiskLruCache != null && getBitmap(tUrl) == null) {
	            	
	            	DiskLruCache.Editor editor = null;
	            	try {
	                    editor = mDiskLruCache.edit(diskKey(tUrl));
	                    // With no editor, nothing is written, and the method returns without
	                    // reaching the commit.
	                    if (editor == null) return;
	            		if(WriteBitmapToFile(tBitmap, editor)) {
	            			mDiskLruCache.flush();
	            			editor.commit();
	            			
	            			Log.d("cache_test_DISK_", "image put on disk cache " + tUrl);
	            		}
	            		else {
	            			editor.abort();
	            			Log.d("cache_test_DISK_", "WriteBitmapToFile == false -- " + tUrl);
	            		}
	                } 
	            	catch (IOException e) {
	                    Log.d("cache_test_DISK_", "ERROR on: image put on disk cache " + tUrl + " -- " + e.toString());
	                    try {
	                        if (editor != null) editor.abort();
	                    } 
	                    catch (IOException ignored) { }
	                }            		
	            }
			}
		}
		
		
	}
	
	/**
	 * Hämtar bild från MEM-cache
	 * @param key = URL - nyckel
	 * @return Bitmap
	 */
    public Bitmap getImageFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
    
    /**
     * Hämtar en bild från disk-cachen, väntar tills den är initierad
     * @param tUrl
     * @return Bitmap
     */
    public Bitmap getImageFromDiskCache(String tUrl) {
    	// Blocks until InitDiskCacheTask clears the flag. Interrupts are swallowed and the wait
    	// continues. If opening failed, this returns null.
    	synchronized (mDiskCacheLock) {
            while (mDiskCacheStarting) {
                try {
                	mDiskCacheLock.wait();
                } 
                catch (InterruptedException e) {}
            }
            return mDiskLruCache != null ? getBitmap(tUrl) : null;
    	}
    }
    
    /**
     * Hjälpmetod för att skriva bild - bitmap till fil.
     * @param tBitmap
     * @param tEditor
     * @return boolean (true ok)
     * @throws IOException
     * @throws FileNotFoundException
     */
    public boolean WriteBitmapToFile(Bitmap tBitmap, DiskLruCache.Editor tEditor) throws IOException, FileNotFoundException {
    	OutputStream out = null;
    	
    	try {
            // Stream index 0 is the only value per entry, because VALUE_COUNT is 1. PNG is
            // lossless, so the quality value 100 has no effect.
            out = new BufferedOutputStream(tEditor.newOutputStream(0), IO_BUFFER_SIZE);
            return tBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } 
    	finally {
            if (out != null) out.close();
        }
    }
    
    /**
     * Hämtar en bild från hårddisk
     * @param tUrl
     * @return Bitmap
     */
    public Bitmap getBitmap(String tUrl) {
    	Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskLruCache.get(diskKey(tUrl));
            if (snapshot == null) return null;
            final InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                final BufferedInputStream buffIn = new BufferedInputStream(in, IO_BUFFER_SIZE);
                bitmap = BitmapFactory.decodeStream(buffIn);
            }
        } 
        catch (IOException e) {
            e.printStackTrace();
        } 
        finally {
            // The snapshot is closed only after decodeStream has read the stream.
            if (snapshot != null) snapshot.close();
        }
        
        Log.d("cache_test_DISK_", bitmap == null ? "" : "image read from disk " + tUrl);
        
        return bitmap;
    }
    
    /**
     * The disk cache takes only keys of [a-z0-9_-]{1,64}, so the URL is stored under its MD5 (hex).
     */
    private static String diskKey(String tUrl) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(tUrl.getBytes("UTF-8"))).toString(16);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Creates a subdirectory of the designated app cache directory. Uses external storage
     * if it is mounted, not removable and available, otherwise falls back on internal storage.
     */
    public File getDiskCacheDir(String tName) {
        // Use external cache dir only if media is mounted, storage is built-in and the dir exists,
        // otherwise use internal cache dir
        final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                !Environment.isExternalStorageRemovable() && currentActivity.getExternalCacheDir() != null ? currentActivity.getExternalCacheDir().getPath() :
                		currentActivity.getCacheDir().getPath();

        // External storage is used only when it is mounted, not removable and its cache dir is
        // non-null. The directory is not created here.
        return new File(cachePath + File.separator + tName);
    }
    
    
    class InitDiskCacheTask extends AsyncTask<File, Void, Void> {
        @Override
        protected Void doInBackground(File... params) {
            // Opening under the lock means no waiter sees a half-opened cache. The flag is cleared
            // even when open fails, so readers stop waiting and get null.
            synchronized (mDiskCacheLock) {
                File cacheDir = params[0];
                try {
                    mDiskLruCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mDiskCacheStarting = false; // Finished initialization
                mDiskCacheLock.notifyAll(); // Wake any waiting threads
                return null;
            }
        }
    }
    
    // Default of 20 mb
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20; 
    /**
     * VALUE_COUNT must stay 1 to match stream index 0. DISK_CACHE_SIZE is 20,971,520 bytes.
     */
    private static final int VALUE_COUNT = 1;
    private static final int APP_VERSION = 1;
    private static final String DISK_CACHE_SUBDIR = "tmpimages";
    private static final int IO_BUFFER_SIZE = 8*1024; // 8k
}
