/*
 * Supplies the image cells for one page of an emoji grid. The constructor picks a drawable table
 * and a cell size from the emoji type, and fixes which page of that table this adapter serves.
 * getPages reports how many pages the table has, so a caller can build one adapter per page.
 * getCount, getItem and getView all read the row mEmojiRes[mViewPage]. An UNKOWN type leaves the
 * table null, so the adapter reports no pages and no items.
 */
package com.mivaro.snmessenger.session;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivaro.saas.snmessenger.R;

import java.lang.ref.WeakReference;

public class EmojiImageAdapter extends BaseAdapter {

    /**
     * Four pages of 18 entries each, and every page ends with the z001_del drawable at position
     * 17. The 0 on the last page, at position 16, yields an empty cell, because getView clears the
     * image for id 0.
     */
    private static final int[][] THUMB_IDS = new int[][] {
            new int[] {
            R.drawable.snim_a001_smile,
            R.drawable.snim_a002_laughter,
            R.drawable.snim_a003_adore,
            R.drawable.snim_a004_dizzy,
            R.drawable.snim_a005_sweat,
            R.drawable.snim_a006_ice,
            R.drawable.snim_a007_greedy,
            R.drawable.snim_a008_lovely,
            R.drawable.snim_a009_dead,
            R.drawable.snim_a010_blackness,
            R.drawable.snim_a011_titter,
            R.drawable.snim_a012_cry,
            R.drawable.snim_a013_poor,
            R.drawable.snim_a014_wounded,
            R.drawable.snim_a015_yell,
            R.drawable.snim_a016_daze,
            R.drawable.snim_a017_sob,
            R.drawable.z001_del
            },
            new int[] {
            R.drawable.snim_a018_sleep,
            R.drawable.snim_a019_shy,
            R.drawable.snim_a020_fright,
            R.drawable.snim_a021_lust,
            R.drawable.snim_a022_nosepicking,
            R.drawable.snim_a023_guilty,
            R.drawable.snim_a025_bomb_out,
            R.drawable.snim_a024_cool,
            R.drawable.snim_a026_grievance,
            R.drawable.snim_a027_kiss,
            R.drawable.snim_a028_sinister_smile,
            R.drawable.snim_a029_angry,
            R.drawable.snim_a030_gaunt,
            R.drawable.snim_a031_strive,
            R.drawable.snim_a032_adobe,
            R.drawable.snim_a033_complacent,
            R.drawable.snim_a034_vomit,
            R.drawable.z001_del
            },
            new int[] {
            R.drawable.snim_a035_naughty,
            R.drawable.snim_a036_shocked,
            R.drawable.snim_a037_query,
            R.drawable.snim_a038_disdain,
            R.drawable.snim_a039_sickness,
            R.drawable.snim_a040_embarrassed,
            R.drawable.snim_a041_shut_up,
            R.drawable.snim_a042_tired,
            R.drawable.snim_a043_sadness,
            R.drawable.snim_b001_good,
            R.drawable.snim_b002_bad,
            R.drawable.snim_b003_ok_ok,
            R.drawable.snim_b004_tempt,
            R.drawable.snim_b005_no_no,
            R.drawable.snim_b006_handshacke,
            R.drawable.snim_b007_win,
            R.drawable.snim_b008_bye,
            R.drawable.z001_del
            },
            new int[] {
            R.drawable.snim_c001_heart,
            R.drawable.snim_c002_broken_heart,
            R.drawable.snim_c003_sun,
            R.drawable.snim_c004_cake,
            R.drawable.snim_c005_pig,
            R.drawable.snim_c006_coffee,
            R.drawable.snim_c007_bomb,
            R.drawable.snim_c008_shit,
            R.drawable.snim_c009_flower,
            R.drawable.snim_c010_droop_flower,
            R.drawable.snim_c011_knife,
            R.drawable.snim_c012_meal,
            R.drawable.snim_c013_v5,
            R.drawable.snim_c014_beer,
            R.drawable.snim_c015_crow,
            R.drawable.snim_c016_gift,
            0,
            R.drawable.z001_del
            }

    };

    /**
     * Six pages: the first five hold 8 drawables each and the last holds 3. Unlike the CLOUD
     * table, no page has a delete entry.
     */
    private static final int[][] THUMB_IDS_LION = new int[][] {
        new int[] {
            R.drawable.snim_lion_smile,
            R.drawable.snim_lion_grin,
            R.drawable.snim_lion_come,
            R.drawable.snim_lion_titter,
            R.drawable.snim_lion_applaud,
            R.drawable.snim_lion_shy,
            R.drawable.snim_lion_dig,
            R.drawable.snim_lion_nice
        },
        new int[] {
            R.drawable.snim_lion_run,
            R.drawable.snim_lion_call,
            R.drawable.snim_lion_mua,
            R.drawable.snim_lion_tongue,
            R.drawable.snim_lion_wuyu,
            R.drawable.snim_lion_kiss,
            R.drawable.snim_lion_but,
            R.drawable.snim_lion_han
        },
        new int[] {
            R.drawable.snim_lion_cry,
            R.drawable.snim_lion_heng,
            R.drawable.snim_lion_lookd,
            R.drawable.snim_lion_anger,
            R.drawable.snim_lion_shock,
            R.drawable.snim_lion_roar,
            R.drawable.snim_lion_sad,
            R.drawable.snim_lion_sleep
        },
        new int[] {
            R.drawable.snim_lion_foodie,
            R.drawable.snim_lion_peek,
            R.drawable.snim_lion_richer,
            R.drawable.snim_lion_fc,
            R.drawable.snim_lion_morning,
            R.drawable.snim_lion_bome,
            R.drawable.snim_lion_eat,
            R.drawable.snim_lion_money
        },
        new int[] {
            R.drawable.snim_lion_passby,
            R.drawable.snim_lion_gift,
            R.drawable.snim_lion_ok,
            R.drawable.snim_lion_v,
            R.drawable.snim_lion_bye,
            R.drawable.snim_lion_share,
            R.drawable.snim_lion_strong,
            R.drawable.snim_lion_heart
        },
        new int[] {
            R.drawable.snim_lion_break,
            R.drawable.snim_lion_rose,
            R.drawable.snim_lion_fade
        }
    };

    /**
     * UNKOWN selects no table; CLOUD and LION select THUMB_IDS and THUMB_IDS_LION.
     */
    public static enum EmojiTypes {
        UNKOWN, CLOUD, LION;
    }

    private final String TAG = "EmojiImageAdapter";
    /**
     * Held weakly; getView creates new cells from whatever mContext.get() returns at that moment.
     */
    private final WeakReference<Context> mContext;
    /**
     * Index into the outer table array, not range-checked here. It must be below getPages(), for
     * example 0–3 for CLOUD and 0–5 for LION.
     */
    private int mViewPage;
    private int[][] mEmojiRes;
    private int mItemSize;

    public EmojiImageAdapter(Context context, int viewPage, EmojiTypes type) {
        mContext = new WeakReference<Context>(context);
        mViewPage = viewPage;
        Resources res = context.getResources();
        switch(type){
            case CLOUD:
                mEmojiRes = THUMB_IDS;
                // getDimensionPixelOffset truncates to whole pixels. For UNKOWN mItemSize stays 0.
                mItemSize = res.getDimensionPixelOffset(R.dimen.emoji_size_small);
                break;
            case LION:
                mEmojiRes = THUMB_IDS_LION;
                mItemSize = res.getDimensionPixelOffset(R.dimen.emoji_size_large);
                break;
            default:
                mEmojiRes = null;
                break;
        }
    }

    /**
     * Row length of the selected page; for example, CLOUD page 3 gives 18 and LION page 5 gives 3.
     */
    public int getCount() {
        int[] ra = null;
        if (null != mEmojiRes) {
            ra = mEmojiRes[mViewPage];
        }
        return null != ra ? ra.length : 0;
    }

    public Object getItem(int position) {
        // Returns the raw drawable id, boxed as an Integer. A 0 entry comes back as 0, not null.
        return null != mEmojiRes ? mEmojiRes[mViewPage][position] : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getPages() {
        return null != mEmojiRes ? mEmojiRes.length : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled view is reused only if its tag string equals this position's string, so a
        // view tagged "3" serves only position 3. Otherwise a fresh square ImageView is built at
        // mItemSize pixels.
        if (convertView == null || !TextUtils.equals(String.valueOf(position), (String)convertView.getTag())) {
            imageView = new ImageView(mContext.get());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
            imageView.setTag(String.valueOf(position));
        } else {
            imageView = (ImageView) convertView;
        }
        int thumbID = 0;
        if (null != mEmojiRes) {
            thumbID = mEmojiRes[mViewPage][position];
        }
        // Id 0 clears the drawable, so a reused cell never keeps an old image.
        if (thumbID != 0) {
            imageView.setImageResource(thumbID);
        } else {
            imageView.setImageDrawable(null);
        }
        return imageView;
    }

}
