/*
 * Keeps string values on disk by key, through one process-wide DiskLruCache directory named
 * "wwcache" under the given path. initDiskCache must run before any read or write to set that
 * directory and the lifetime. Each edit or read opens the cache, does one operation and closes it
 * in a finally block. Values are stored with a write-time prefix: getValueByKey strips it,
 * getCacheTimeByKey extracts it, and isExpired compares that time with the lifetime.
 */
package com.calterio.wengweng.common;

import android.annotation.TargetApi;
import android.os.Build;

import com.fo.export.util.DLog;
import com.calterio.wengweng.common.cache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class DiskCacheManager {

    public static final int APPVERSION = 1;
    public static final String TITLE_PREFIX = "ww_";
    public static final String PREFIX = "_";//标记
    public static final String mCacheName = "wwcache";
    public static final int maxFileCount = 100;
    private static DiskCacheManager mInstance = null;
    public static final String TAG  = "DiskCacheManager";
    
    private String mFilePath;
    private File mFile;
    
    private DiskLruCache mCache;
    
    private long mMaxLifeSecond;

    private DiskCacheManager() {
    }

    /**
     * Created on the first call and shared after that.
     */
    public static DiskCacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new DiskCacheManager();
        }

        return mInstance;
    }
    
    public void initDiskCache(String filePath, long maxLifeSecond) {
        mFilePath = filePath;
        mFile = new File(mFilePath, mCacheName);
        mMaxLifeSecond = maxLifeSecond;
    }

    public void edit(String key, String value) {
        try {
            // The cache is opened for this single write and closed in finally even when the edit
            // throws.
            mCache = DiskLruCache.open(mFile, APPVERSION, 1,
                    Integer.MAX_VALUE, maxFileCount);
            DiskLruCache.Editor creator = mCache.edit(key);
            // For example, value "abc" written at time 12345 is stored as "ww_12345_abc".
            String valueTag = TITLE_PREFIX+System.currentTimeMillis()
                    +PREFIX+value;
            creator.set(0, valueTag);
            /**
             * 写进文件
             * */
            creator.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeCache();
        }
    }
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String getValueByKey(String key) {
        String result = null;
        try {
            mCache = DiskLruCache.open(mFile, APPVERSION, 1,
                    Integer.MAX_VALUE, maxFileCount);
            DiskLruCache.Snapshot snapshot = mCache.get(key);
            // A missing key returns null, and the finally block still closes the cache.
            if (snapshot == null) {
                return null;
            }

            String value = snapshot.getString(0);
            if (value == null || value.isEmpty()) {
                return null;
            }
            // stored as "ww_<time>_<value>": skip prefix and timestamp
            String titleTag = value.substring(value.indexOf(PREFIX)+1);
            // Only the first underscore after the timestamp is cut, so "ww_12345_a_b" yields
            // "a_b".
            result = titleTag.substring(titleTag.indexOf(PREFIX)+1);

        } catch (IOException e) {
            DLog.e(TAG, "--diskcache getValue error");
            e.printStackTrace();
        } finally {
            closeCache();
        }

        return result;
    }
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public long getCacheTimeByKey(String key) {
        // -1 stands for a missing or empty entry, or for an IO failure.
        long result = -1;
        try {
            mCache = DiskLruCache.open(mFile, APPVERSION, 1,
                    Integer.MAX_VALUE, maxFileCount);
            DiskLruCache.Snapshot snapshot = mCache.get(key);
            if (snapshot == null) {
                return -1;
            }

            String value = snapshot.getString(0);
            if (value == null || value.isEmpty()) {
                return -1;
            }
            String titleTag = value.substring(value.indexOf(PREFIX)+1);
            // "ww_12345_abc" gives titleTag "12345_abc" and then "12345"; text without two
            // underscores or with a non-numeric time throws a runtime exception that the
            // IOException catch does not handle.
            String titleStr = titleTag.substring(0,titleTag.indexOf(PREFIX));
            result = Long.parseLong(titleStr);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeCache();
        }
        return result;
    }
    
    public void closeCache() {
        if (mCache != null) {
            try {
                mCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Afterwards mFile is null, so initDiskCache must run again before the cache is used.
     */
    public void destroy() {
        closeCache();
        mFile = null;
    }

    /**
     * Compares the milliseconds elapsed since writeTime with mMaxLifeSecond; for example,
     * writeTime 1000, now 1500 and limit 500 give 500, which is not greater, so the entry is not
     * expired.
     */
    public boolean isExpired(long writeTime) {
        long curSeconds = System.currentTimeMillis();
        if (curSeconds - writeTime > mMaxLifeSecond) {
            return true;
        }
        return false;
    }
}
