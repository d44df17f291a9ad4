/*
 * Stores public-account records in the local database through an ORMLite RuntimeExceptionDao and
 * carries each record's fields in memory. Every static helper gets the DAO from DataBaseHelper
 * using the SnApp application context, so callers need no Context of their own. Lookups by jid go
 * through the private getAccountInfo, which removeAccountInfo and updateOrCreateAccountInfo both
 * reuse before they delete or write. The instance setters derive local image paths from online
 * addresses through PaUtils. The subscription tier is kept as an int from 0 to 2 that maps to
 * EnumSubType.
 */
package com.mivaro.snmessenger.obj;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.publicaccount.utils.PaUtils;
import com.mivaro.snmessenger.util.LogX;

import java.util.List;

public class PaEntity {
    private static final String TAG = "PaEntity";

    /**
     * Enum view of subType: MUST is stored as 0, DEFAULT as 1 and USER as 2.
     */
    public enum EnumSubType {
        MUST,
        DEFAULT,
        USER
    }

    /**
     * Row key used by deleteById and returned by getAutoId; updateOrCreateAccountInfo never
     * overwrites it, so an existing row keeps its key.
     */
    int _id;
    String id;
    int subscriber;
    String subscription;
    int type;
    /**
     * Only 0 to 2 are accepted by setSubType(int); any other stored value still reads back as
     * USER.
     */
    int subType;// 0:must, 1:default, 2:user
    String jid;
    String name;
    String photo;           // online photo address
    String bgimg;           // online background image address
    String localPhoto;      // local photo file path
    String localBgimg;      // local background image file path
    String desc;

    /**
     * Returns the DAO's created-row count, or -1 when accountInfo is null, in which case nothing
     * is written.
     */
    private static int create(final RuntimeExceptionDao<PaEntity, Integer> dao, final PaEntity accountInfo) {
        if (accountInfo != null) {
            return dao.create(accountInfo);
        }
        return -1;
    }

    public static int create(final PaEntity accountInfo) {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<PaEntity, Integer> dao = helper.getRuntimeExceptionDao(PaEntity.class);
        return create(dao, accountInfo);
    }

    /**
     * Builds a where jid = paJid query. A failure while adding the clause or preparing is only
     * logged, and a failed prepare returns null. queryForFirst also yields null when no row
     * matches, so callers treat null as not found.
     */
    private static PaEntity getAccountInfo(final RuntimeExceptionDao<PaEntity, Integer> dao,
                                           final String paJid) {
        final QueryBuilder<PaEntity, Integer> queryBuilder = dao.queryBuilder();
        PreparedQuery<PaEntity> query = null;
        try {
            queryBuilder.where()
                    .eq("jid", paJid);
        }
        catch (final Exception e) {
            LogX.d(TAG, e.toString());
        }

        try {
            query = queryBuilder.prepare();
        }
        catch (final Exception e) {
            LogX.d(TAG, e.toString());
        }
        if (query == null) {
            LogX.d(TAG, "========query fail: paJid = " + paJid);
            return null;
        }
        return dao.queryForFirst(query);
    }

    public static PaEntity getAccountInfo(final String paJid) {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<PaEntity, Integer> dao = helper.getRuntimeExceptionDao(PaEntity.class);
        return getAccountInfo(dao, paJid);
    }

    /**
     * Returns every stored account with no ordering clause.
     */
    public static List<PaEntity> getAccountList() {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<PaEntity, Integer> dao = helper.getRuntimeExceptionDao(PaEntity.class);
        return dao.queryForAll();
    }

    /**
     * Resolves the jid to a row first, then deletes by its _id. Returns -1 when no row has that
     * jid, otherwise the DAO's deleted-row count.
     */
    public static int removeAccountInfo(final String paJid) {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<PaEntity, Integer> dao = helper.getRuntimeExceptionDao(PaEntity.class);
        final PaEntity accountInfo = getAccountInfo(dao, paJid);
        if (accountInfo == null) {
            return -1;
        }
        return dao.deleteById(accountInfo._id);
    }

    public static int removeAccountInfoByAutoId(final int id) {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<PaEntity, Integer> dao = helper.getRuntimeExceptionDao(PaEntity.class);
        return dao.deleteById(id);
    }

    /**
     * Deletes all the given auto ids in one DAO call and returns the DAO's deleted-row count.
     */
    public static int removeAccountInfoByAutoId(final List<Integer> ids) {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<PaEntity, Integer> dao = helper.getRuntimeExceptionDao(PaEntity.class);
        return dao.deleteIds(ids);
    }

    /**
     * Upsert keyed by jid. When a row exists, its fields are overwritten from accountInfo and the
     * row is updated, keeping its stored _id and subType. Otherwise accountInfo itself is
     * inserted. accountInfo must be non-null, because its jid is read before any check.
     */
    public static int updateOrCreateAccountInfo(final PaEntity accountInfo) {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<PaEntity, Integer> dao = helper.getRuntimeExceptionDao(PaEntity.class);
        final PaEntity entity = getAccountInfo(dao, accountInfo.getJid());
        int ret = -1;
        if (entity != null) {
            entity.bgimg = accountInfo.bgimg;
            entity.desc = accountInfo.desc;
            entity.id = accountInfo.id;
            entity.jid = accountInfo.jid;
            entity.localBgimg = accountInfo.localBgimg;
            entity.localPhoto = accountInfo.localPhoto;
            entity.name = accountInfo.name;
            entity.photo = accountInfo.photo;
            entity.subscriber = accountInfo.subscriber;
            entity.subscription = accountInfo.subscription;
            entity.type = accountInfo.type;
            ret = dao.update(entity);
        }
        else {
            ret = create(dao, accountInfo);
        }
        return ret;
    }

    /**
     * No-argument constructor that ORMLite needs to build instances from rows.
     */
    public PaEntity() { }

    public int getAutoId() { return this._id; }
    public String getBgimgLocalPhotoPath() { return localBgimg; }
    public String getDesc() { return desc; }
    public String getId() { return id; }
    public String getJid() { return jid; }
    public String getLocalPhotoPath() { return localPhoto; }
    public String getName() { return name; }
    /**
     * A new PaEntity has subType 0 and so reads as MUST; any value other than 0 or 1 reads as
     * USER.
     */
    public EnumSubType getSubType() {
        switch (subType) {
            case 0:
                return EnumSubType.MUST;
            case 1:
                return EnumSubType.DEFAULT;
            default:
                return EnumSubType.USER;
        }
    }
    public int getSubscriber() { return subscriber; }
    public String getSubscription() { return subscription; }
    public int getType() { return type; }

    /**
     * localBgimg is derived from the online address only while it is empty, so a later call with a
     * new address keeps the first local path. The online address itself is always replaced.
     */
    public void setBgimg(final String bgimg) {
        if (TextUtils.isEmpty(localBgimg)) {
            this.localBgimg = PaUtils.getPicLocalPath(bgimg);
        }
        this.bgimg = bgimg;
    }
    public void setDesc(final String desc) { this.desc = desc; }
    public void setId(final String id) { this.id = id; }
    public void setJid(final String jid) { this.jid = jid; }
    public void setName(final String name) { this.name = name; }
    /**
     * photo is assigned first because the local path is computed from this.photo. As with
     * backgrounds, an existing localPhoto is kept.
     */
    public void setPhoto(final String photo) {
        this.photo = photo;
        if (TextUtils.isEmpty(localPhoto)) {
            this.localPhoto = PaUtils.getPicLocalPath(this.photo);
        }
    }
    /**
     * Out-of-range values are ignored rather than clamped, so setSubType(3) leaves the previous
     * tier in place.
     */
    public void setSubType(final int type) {
        if (type >= 0
                && type <= 2) {
            this.subType = type;
        }
    }
    /**
     * Writes the int code that getSubType maps back; anything other than MUST or DEFAULT is stored
     * as 2.
     */
    public void setSubType(final EnumSubType type) {
        switch (type) {
            case MUST:
                this.subType = 0;
            break;
            case DEFAULT:
                this.subType = 1;
            break;
            default:
                this.subType = 2;
            break;
        }
    }
    public void setSubscriber(final int subscriber) { this.subscriber = subscriber; }
    public void setSubscription(final String subscription) { this.subscription = subscription; }
    public void setType(final int type) { this.type = type; }
}
