/*
 * Persists a list of Org entries in shared preferences as JSON and reads them back. putData keeps
 * the list in memory and writes the output of orgs2String under one key. getData always re-reads
 * and parses the stored string rather than returning the in-memory list. Access goes through the
 * eagerly created singleton, and clearSP removes the stored entry.
 */
package com.mivaro.snmessenger.organize;

import android.text.TextUtils;

import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryStone {
    private static final String TAG = GalleryStone.class.getSimpleName();

    private static final String KEY = "galleryAdapterData";

    private static GalleryStone mGalleryStone = new GalleryStone();

    private List<Org> mOrgs;

    private GalleryStone() {
    }

    public static void clearSP() {
        SpUtil.removeDataFromSP(TAG, KEY);
    }

    public static GalleryStone getInstance() {
        return mGalleryStone;
    }

    /**
     * JSONObject.quote escapes the value and wraps it in quotes, which are stripped here: a"b is
     * quoted as "a\"b" and returned as a\"b. A null value becomes the text null through
     * String.valueOf.
     */
    private static String escape(Object value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    private String orgs2String() {
        // A null or empty list is stored as an empty string, which getData treats as no data and
        // answers with an empty list.
        if (mOrgs == null || mOrgs.isEmpty()) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("{\"orgs\":[");
        int size = mOrgs.size();
        for (int index = 0; index < size; index++) {
            Org org = mOrgs.get(index);
            buffer.append("{");
            buffer.append("\"orgId\":\"");
            buffer.append(escape(org.getId()));
            buffer.append("\",");
            buffer.append("\"orgName\":\"");
            buffer.append(escape(org.getName()));
            buffer.append("\",");
            buffer.append("\"parentId\":\"");
            buffer.append(escape(org.getParentId()));
            buffer.append("\",");
            buffer.append("\"chSpell\":\"");
            // A null chSpell is written as an empty string, whereas the other fields always go
            // through escape.
            if (org.getChSpell() != null) {
                buffer.append(escape(org.getChSpell()));
            }
            buffer.append("\"");
            buffer.append("}");
            if (index != size - 1) {
                buffer.append(",");
            }
        }
        buffer.append("]}");
        LogX.d(TAG, "GalleryAdapter data to json:" + buffer.toString());
        return buffer.toString();
    }

    public List<Org> getData() {
        List<Org> list = new ArrayList<Org>();
        String jsonDate = SpUtil.getDataFromSP(TAG, KEY, "");

        if (!TextUtils.isEmpty(jsonDate)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonDate);
                if (jsonObject.has("orgs")) {
                    JSONArray orgs = jsonObject.getJSONArray("orgs");
                    LogX.d("--" + KEY + "----ORG--> ", orgs.toString());
                    // If parsing fails partway, the JSONException is logged and the entries read
                    // before the failure are still returned.
                    for (int index = 0; index < orgs.length(); index++) {
                        list.add(Org.format2Org((JSONObject) orgs.get(index)));
                    }
                    return list;
                }
            } catch (JSONException e) {
                LogX.e(TAG, "" + e.toString());
            }
        }
        return list;
    }

    public void putData(final List<Org> orgs) {
        mOrgs = orgs;
        SpUtil.putDataToSP(TAG, KEY, orgs2String());
    }
}
