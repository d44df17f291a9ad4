/*
 * Wraps the writes of subclasses in SQLite transactions and batches change notifications.
 * Subclasses supply the helper and the *InTransaction bodies. insert, update and delete either
 * open their own transaction or, inside applyBatch, join the batch's transaction, which they
 * detect through a per-thread flag. Each write that touched rows records its URI in a per-thread
 * set. When the transaction ends, onEndTransaction sends one notifyChange per distinct URI and
 * then calls the subclass's notifyChange. Being thread-local, the flag and set of one binder
 * thread are not seen by another.
 */
package com.mivaro.snmessenger.database.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A content provider over one SQLite database. Each insert, update and delete runs in its own
 * transaction; applyBatch runs all its operations in one transaction. Once the transaction ends,
 * the observers of each URI it changed are told, then notifyChange is called.
 */
public abstract class SQLiteContentProvider extends ContentProvider {

    /** The writable database of the running transaction. */
    protected SQLiteDatabase localDB;

    private SQLiteOpenHelper mOpenHelper;
    /**
     * LinkedHashSet keeps the order of first writes and drops repeats, so ten inserts into one URI
     * give one notification.
     */
    private final ThreadLocal<Set<Uri>> mChangedUris = new ThreadLocal<Set<Uri>>() {
        @Override
        protected Set<Uri> initialValue() {
            return new LinkedHashSet<Uri>();
        }
    };
    /**
     * Null until the first batch on a thread, which applyingBatch treats as false.
     */
    private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();

    @Override
    public boolean onCreate() {
        mOpenHelper = getDatabaseHelper(getContext());
        return true;
    }

    protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

    public SQLiteOpenHelper getDatabaseHelper() {
        return mOpenHelper;
    }

    protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

    protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

    /** Tells observers that the data changed; called after a transaction that wrote something. */
    protected abstract void notifyChange();

    private boolean applyingBatch() {
        return mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    private void beginTransaction() {
        // Kept in the shared field so the subclasses' *InTransaction methods can write through it.
        localDB = mOpenHelper.getWritableDatabase();
        localDB.beginTransaction();
    }

    private void endTransaction() {
        localDB.endTransaction();
        // Notifications go out only after the transaction has closed, so observers that re-query
        // run after it.
        onEndTransaction();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        // Inside applyBatch the call joins the open transaction instead of opening a nested one,
        // and does not mark success; the batch does that once for all its operations.
        if (applyingBatch()) {
            result = insertInTransaction(uri, values);
            changed(uri, result != null);
            return result;
        }
        beginTransaction();
        try {
            result = insertInTransaction(uri, values);
            changed(uri, result != null);
            // Skipped when insertInTransaction throws, so endTransaction then rolls the write
            // back.
            localDB.setTransactionSuccessful();
        } finally {
            endTransaction();
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        if (applyingBatch()) {
            count = updateInTransaction(uri, values, selection, selectionArgs);
            changed(uri, count > 0);
            return count;
        }
        beginTransaction();
        try {
            count = updateInTransaction(uri, values, selection, selectionArgs);
            changed(uri, count > 0);
            localDB.setTransactionSuccessful();
        } finally {
            endTransaction();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        if (applyingBatch()) {
            count = deleteInTransaction(uri, selection, selectionArgs);
            changed(uri, count > 0);
            return count;
        }
        beginTransaction();
        try {
            count = deleteInTransaction(uri, selection, selectionArgs);
            changed(uri, count > 0);
            localDB.setTransactionSuccessful();
        } finally {
            endTransaction();
        }
        return count;
    }

    /** Runs all operations in one transaction: either all of them stand or none. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        beginTransaction();
        try {
            // Set after beginTransaction so the operations' calls to insert, update and delete
            // join this transaction.
            mApplyingBatch.set(true);
            ContentProviderResult[] results = new ContentProviderResult[operations.size()];
            for (int i = 0; i < operations.size(); i++) {
                // Each operation gets the earlier results, so back-references can point at rows
                // inserted earlier in the same batch.
                results[i] = operations.get(i).apply(this, results, i);
            }
            localDB.setTransactionSuccessful();
            return results;
        } finally {
            // Cleared in finally so a failing batch does not leave later calls on this thread
            // thinking a batch is open.
            mApplyingBatch.set(false);
            endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void changed(Uri uri, boolean wrote) {
        if (wrote) {
            mChangedUris.get().add(uri);
        }
    }

    protected void onEndTransaction() {
        Set<Uri> changed = mChangedUris.get();
        if (!changed.isEmpty()) {
            // The set is removed before notifying, so writes made later on this thread start a
            // fresh set. When nothing changed, the set is kept and no notification is sent.
            mChangedUris.remove();
            for (Uri uri : changed) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            notifyChange();
        }
    }
}
