/*
 * Parses a global search reply into a UserSearchResult. It walks pull events until the query end
 * tag. An item start tag begins a new entry, a field start tag records its var name, and each
 * value's text goes into the setter that matches the most recent var name. On the item end tag,
 * the entry is added to the result.
 */
package com.mivaro.imengine.packet;

import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析全局搜索用户的返回结果
 *
 */
public class UserSearchProvider implements IQProvider {
    private final String tag = "UserSearchProvider";

    @Override
    public IQ parseIQ(final XmlPullParser parser) throws IOException, XmlPullParserException {
        UserSearchResult userSearchResult = new UserSearchResult();
        // Holds the var of the last field seen. Each value is routed by this, not by its own
        // attributes.
        String searchName = null;
        UserSearchResult.Item item = null;

        boolean finish = false;
        while (!finish) {
            final int eventType = parser.next();
            switch (eventType) {
                case XmlPullParser.START_TAG:

                    if (parser.getName().equals("item")) {
                        item = new UserSearchResult.Item();
                    }
                    if (parser.getName().equals("field")) {
                        searchName = parser.getAttributeValue("", "var");
                    }
                    if (parser.getName().equals("value")) {
                        final String value = parser.nextText();

                        // Values that are empty or only whitespace are skipped, so the item keeps
                        // whatever that property held before.
                        if(value==null || value.trim().length()<=0){
                            break;
                        }

                        // Matching is exact and case-sensitive. Any var not listed here, for
                        // example "age", is read but not stored. For example, field var=name with
                        // value Ann calls setName("Ann").
                        if (searchName.equals("username")) {
                            item.setUserName(value);
                        } else if (searchName.equals("name")) {
                            item.setName(value);
                        }else if (searchName.equals("email")) {
                            item.setEmail(value);
                        } else if (searchName.equals("jid")) {
                            item.setJid(value);
                        }else if (searchName.equals("nickname")) {
                            item.setNickName(value);
                        }else if (searchName.equals("sign")) {
                            item.setSign(value);
                        }else if (searchName.equals("sex")) {
                            item.setSex(value);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:

                    if (parser.getName().equals("item")) {
                        // The item is added only at its end tag, after all its fields have been
                        // applied.
                        userSearchResult.addItem(item);
                    }

                    if (parser.getName().equals("query")) {
                        finish = true;
                    }
                    break;
            }
        }

        // Logs the collected list before returning it.
        Log.d(tag, "ParseIQ list=" + userSearchResult.getList().toString());
        return userSearchResult;
    }
}
