/*
 * Static helpers that read and write single values in a named SharedPreferences file opened with
 * MODE_PRIVATE. Each writer builds an Editor, puts one key and saves it, using the blocking
 * commit() on API level 8 or below and the asynchronous apply() above that, except the string
 * writer, which always calls apply(). Each reader returns a fixed fallback (null, false or 0) when
 * the key is empty or the stored value has another type, and logs a warning for the empty key.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.mivaro.snmessenger.util.LogX;

public class ModifySharedPreference
{
	private static final String tag = "SuningIMClient";
	
	/**
	 * API level at or below which writes use commit(); apply() exists only from API level 9, so
	 * calling it on level 8 would fail.
	 */
	private static final int minSdkVersion = 8;
	
	public static void clearStringSharedPreferences( Context context, String preferences, String keywords )
    {
        Editor editor = context.getSharedPreferences( preferences, Context.MODE_PRIVATE).edit();
        // Putting null for a string removes the key from the file, so a later
        // getPreferencesStringValue returns null.
        editor.putString( keywords, null );
		if( android.os.Build.VERSION.SDK_INT <= minSdkVersion )
		{
		    editor.commit();
		}
		else
		{
			editor.apply();
		}
    }
	
	public static void clearLongSharedPreferences( Context context, String preferences, String keywords )
    {
        Editor editor = context.getSharedPreferences( preferences, Context.MODE_PRIVATE).edit();
        // Unlike the string version, this keeps the key and stores -1, so getPreferencesLongValue
        // afterwards returns -1 rather than its absent-key fallback of 0.
        editor.putLong( keywords, -1 );
		if( android.os.Build.VERSION.SDK_INT <= minSdkVersion )
		{
		    editor.commit();
		}
		else
		{
			editor.apply();
		}
    }
	
	public static void clearIntSharedPreferences( Context context, String preferences, String keywords )
    {
        Editor editor = context.getSharedPreferences( preferences, Context.MODE_PRIVATE).edit();
        // Same -1 marker for ints: getPreferencesIntValue then returns -1, while a key that was
        // never written returns 0.
        editor.putInt( keywords, -1 );
		if( android.os.Build.VERSION.SDK_INT <= minSdkVersion )
		{
		    editor.commit();
		}
		else
		{
			editor.apply();
		}
    }
	
	public static void commitBooleanSharedPreferences( Context context, String preferences, String key, boolean value )
	{
		if( !TextUtils.isEmpty( key ) )
		{
			Editor editor = context.getSharedPreferences( preferences, Context.MODE_PRIVATE).edit();
			editor.putBoolean( key, value );
			if( android.os.Build.VERSION.SDK_INT <= minSdkVersion )
			{
			    editor.commit();
			}
			else
			{
				editor.apply();
			}
		}
		else
		{
			LogX.w( tag, "commit preference key or value is null"  );
		}
	}
	
	public static void commitStringSharedPreferences( Context context, String preferences, String key, String value )
	{
		// Both key and value must be non-empty, so this cannot store an empty string; removing a
		// string goes through clearStringSharedPreferences instead.
		if( !TextUtils.isEmpty( key ) && !TextUtils.isEmpty( value ) )
		{
			Editor editor = context.getSharedPreferences( preferences, Context.MODE_PRIVATE).edit();
			editor.putString( key, value );
			editor.apply();
		}
		else
		{
			LogX.w( tag, "commit preference key or value is null"  );
		}
	}
	
	public static void commitLongSharedPreferences( Context context, String preferences, String keywords, long longValue )
    {
		if( !TextUtils.isEmpty( keywords ) )
		{
			Editor editor = context.getSharedPreferences( preferences, Context.MODE_PRIVATE).edit();
	        editor.putLong( keywords, longValue );
			if( android.os.Build.VERSION.SDK_INT <= minSdkVersion )
			{
			    editor.commit();
			}
			else
			{
				editor.apply();
			}
		}
		else
		{
			LogX.w( tag, "commit preference key or value is null"  );
		}
    }
	
	public static void commitIntSharedPreferences( Context context, String preferences, String keywords, int intValue )
    {
		if( !TextUtils.isEmpty( keywords ) )
		{
			Editor editor = context.getSharedPreferences( preferences, Context.MODE_PRIVATE).edit();
	        editor.putInt( keywords, intValue );
			if( android.os.Build.VERSION.SDK_INT <= minSdkVersion )
			{
			    editor.commit();
			}
			else
			{
				editor.apply();
			}
		}
		else
		{
			LogX.w( tag, "commit preference key or value is null"  );
		}
    }
	
	public static String getPreferencesStringValue( Context context, String preferences, String keywords )
    {
        String preferencesValue = null;
        if( TextUtils.isEmpty( keywords ) )
        {
    		LogX.w( tag, "get_Preferences_StringValue() :key's length is null " );
        }
        else
        {
        	SharedPreferences mSharedPreferences = context.getSharedPreferences( preferences, Context.MODE_PRIVATE);
        	try
            {
				// A key stored with another type makes getString throw ClassCastException, which
				// is swallowed, so the method returns null just as for a missing key.
				preferencesValue = mSharedPreferences.getString( keywords, null );
			}
            catch( ClassCastException e )
            {
			}
        }
        return preferencesValue;
    }
	
	public static boolean getPreferencesBooleanValue( Context context, String preferences, String keywords, boolean defValue )
    {
        boolean preferencesValue = false;
        if( TextUtils.isEmpty( keywords ) )
        {
    		LogX.w( tag, "get_Preferences_BooleanValue() :key's length is null " );
        }
        else
        {
        	SharedPreferences mSharedPreferences = context.getSharedPreferences( preferences, Context.MODE_PRIVATE);
        	try
            {
				// defValue is used only when the key is absent; an empty key or a stored
				// non-boolean both give false, even when defValue is true.
				preferencesValue = mSharedPreferences.getBoolean( keywords, defValue );
			}
            catch( ClassCastException e )
            {
			}
        }
        return preferencesValue;
    }
	
	public static int getPreferencesIntValue( Context context, String preferences, String keywords )
    {
        int preferencesValue = 0;
        if( TextUtils.isEmpty( keywords ) )
        {
    		LogX.w( tag, "get_Preferences_IntValue() :key's length is null " );
        }
        else
        {
        	SharedPreferences mSharedPreferences = context.getSharedPreferences( preferences, Context.MODE_PRIVATE);
        	try
            {
				// A missing key reads as 0, the same as a stored 0, while a key cleared by
				// clearIntSharedPreferences reads as -1.
				preferencesValue = mSharedPreferences.getInt( keywords, 0 );
			}
            catch( ClassCastException e )
            {
			}
        }
        return preferencesValue;
    }
	
	public static long getPreferencesLongValue( Context context, String preferences, String keywords )
    {
        long preferencesValue = 0;
        if( TextUtils.isEmpty( keywords ) )
        {
    		LogX.w( tag, "get_Preferences_IntValue() :key's length is null " );
        }
        else
        {
        	SharedPreferences mSharedPreferences = context.getSharedPreferences( preferences, Context.MODE_PRIVATE);
        	try
            {
        		// As with ints, a missing or mistyped key gives 0 and a cleared key gives -1.
        		preferencesValue = mSharedPreferences.getLong( keywords, 0 );
			}
            catch( ClassCastException e )
            {
			}
        }
        return preferencesValue;
    }
}
