/*
 * Reports whether a passport login exists by counting the cookies persisted under the store name
 * "PassportCookie", and removes that login by clearing the same store. It is a lazily created,
 * synchronized singleton.
 */
package com.mivaro.imengine;

import android.content.Context;

public class MemberAccountProvider
{
	private static MemberAccountProvider mInstance = null;
	private Context mContext;
	
	protected MemberAccountProvider(Context context)
    {
        mContext = context;
    }
	
	/**
	 * Only the first caller's context is kept; any context passed on a later call is ignored.
	 */
	public static synchronized MemberAccountProvider getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new MemberAccountProvider(context);
        }
        return mInstance;
    }
	
	public boolean isEnabled()
	{
		int cookie_num=0;
		PersistentCookieStore cookieStore=new PersistentCookieStore(mContext, "PassportCookie");
		cookie_num=cookieStore.getCookies().size();
		if(cookie_num>0)
		{
			return true;
		}
		else
		{
			return false;
		}	
	}
	
	public boolean removeAccountInfo()
	{
		PersistentCookieStore cookieStore=new PersistentCookieStore(mContext, "PassportCookie");
		cookieStore.clear();
		return true;
	}
	
	

}
