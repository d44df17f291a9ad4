/*
 * Maps a cloud-disk file id to the local path where a copy of that file is cached, stored as rows
 * in an ORMLite table. setLocalCachedFile inserts a mapping. getLocalCachedFile looks a mapping up
 * and returns the file only if it still exists on disk. deleteLocalCachedFile removes the first
 * row found for an id. All three get the DAO through DataBaseHelper using the SnApp application
 * context.
 */
package com.mivaro.snmessenger.obj;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;

import java.io.File;

public class SnCloudDiskCache2LocalData {

    /**
     * Row key, exposed by getId.
     */
    int mID;
    String fileId;
    String path;

    /**
     * No-argument constructor for ORMLite.
     */
    public SnCloudDiskCache2LocalData() { }

    private static final String TAG = "SnCloudDiskCache2LocalData";

    public SnCloudDiskCache2LocalData(final String id, final String path) {
        this.fileId = id;
        this.path = path;
    }

    /**
     * Builds a fileId equality query, logs any failure while building it, and deletes the first
     * matching row. Returns the DAO's deleted-row count.
     */
    public static int deleteLocalCachedFile(final String fileId) {
        final RuntimeExceptionDao<SnCloudDiskCache2LocalData, Integer> dao = DataBaseHelper
                .getHelper(SnApp.getAppContext())
                .getRuntimeExceptionDao(SnCloudDiskCache2LocalData.class);

        final QueryBuilder<SnCloudDiskCache2LocalData, Integer> queryBuilder = dao.queryBuilder();

        try {
            queryBuilder.where().eq("fileId", fileId);
        } catch (final Exception e) {
            LogX.d(TAG, "" + e.toString());
        }
        PreparedQuery<SnCloudDiskCache2LocalData> query = null;
        try {
            query = queryBuilder.prepare();
        } catch (final Exception e) {
            LogX.d(TAG, "" + e.toString());
        }
        if (query == null) {
            LogX.d(TAG, "no such fileId:" + fileId);
        }
        return dao.delete(dao.queryForFirst(query));
    }

    public static File getLocalCachedFile(final String fileId) {

        final RuntimeExceptionDao<SnCloudDiskCache2LocalData, Integer> dao = DataBaseHelper
                .getHelper(SnApp.getAppContext()).getRuntimeExceptionDao(SnCloudDiskCache2LocalData.class);

        final QueryBuilder<SnCloudDiskCache2LocalData, Integer> queryBuilder = dao.queryBuilder();

        try {
            queryBuilder.where()
                    .eq("fileId", fileId);
        } catch (final Exception e) {
            LogX.d(TAG, "" + e.toString());
        }
        PreparedQuery<SnCloudDiskCache2LocalData> query = null;
        try {
            query = queryBuilder.prepare();
        } catch (final Exception e) {
            LogX.d(TAG, "" + e.toString());
        }
        if (query == null) {
            LogX.d(TAG, "no such fileId:" + fileId);
            return null;
        }
        // When no row matches, queryForFirst gives null and getPath below throws inside the try,
        // so the method falls through and returns null.
        final SnCloudDiskCache2LocalData cloudDiskCache2LocalData = dao.queryForFirst(query);
        if (cloudDiskCache2LocalData == null) {
            LogX.d(TAG, "no such fileId:" + fileId);
        }

        try {
            final File result = new File(cloudDiskCache2LocalData.getPath());
            // A mapping whose file is gone from disk also yields null, and its row is left in the
            // table.
            if (result.exists()) {
                return result;
            }
        } catch (final Exception e) {
        }
        return null;
    }

    /**
     * Stores the file's absolute path.
     */
    public static boolean setLocalCachedFile(final String fileId, final File file) {
        return setLocalCachedFile(fileId, file.getAbsolutePath());
    }

    /**
     * Inserts without looking for an existing row for fileId, so repeated calls add more rows and
     * lookups use whichever one the query returns first. Returns true when the DAO reports at
     * least one row created.
     */
    public static boolean setLocalCachedFile(final String fileId, final String file) {
        final SnCloudDiskCache2LocalData data = new SnCloudDiskCache2LocalData(fileId, file);
        final int retVal = DataBaseHelper
                .getHelper(SnApp.getAppContext())
                .getRuntimeExceptionDao(SnCloudDiskCache2LocalData.class)
                .create(data);
        return retVal > 0;
    }

    public String getFileId() {
        return fileId;
    }

    public int getId() {
        return mID;
    }

    public String getPath() {
        return path;
    }

    public SnCloudDiskCache2LocalData setFileId(final String arg) {
        this.fileId = arg;
        return this;
    }

    public SnCloudDiskCache2LocalData setPath(final String path) {
        this.path = path;
        return this;
    }
}
