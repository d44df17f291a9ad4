/*
 * Submits the SMS verification code the user entered, with the current user's jid and stored
 * password, to the server over HTTPS and reports the server's result code. doPostVerify runs the
 * POST in an AsyncTask. doPostSmsVerificationCode sends the form and reduces the JSON reply to its
 * isSuccess string, which is posted as MSG_SMS_VERIFY_RESULT to the handler set by setHandler, and
 * callers compare that string with the VERIFY_* constants. One instance is kept, and its weakly
 * held Context is replaced by the next caller's once it has been collected.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.model.GlobalKeys;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostVerifyTool
{
	private static PostVerifyTool mPostVerifyTool = null;
	private final String tag = "PostVerifyTool";
	WeakReference<Context> mContext = null;
	/**
	 * Possible isSuccess strings; "0" also stands for any reply that is empty or cannot be parsed.
	 */
	public static final String VERIFY_PARAMS_ERROR = "0";// 参数错误
	public static final String VERIFY_SUCCESS = "1";// 验证成功
	public static final String VERIFY_USER_PASSWORD_ERROR = "2";// 用户名或者密码错误
	public static final String VERIFY_CODE_ERROR = "3";// 验证码错误
	public static final String VERIFY_SEVER_SYSTEM_EOORE = "4";// 服务器系统错误

	private AsyncTask<String, Void, Void> mVerifyAsyncTask = null;

	private PostVerifyTool( Context context )
	{
		mContext = new WeakReference<Context>( context );
	}

	public static PostVerifyTool getInstance( Context mContext )
	{
		if( mPostVerifyTool == null )
		{
			mPostVerifyTool = new PostVerifyTool( mContext );
		}
		else if( mPostVerifyTool.mContext.get() == null )
		{
			mPostVerifyTool.mContext = new WeakReference<Context>( mContext );
		}
		return mPostVerifyTool;
	}

	private String parserSmsVerifyResult( String strResp )
	{
		// Assigned only after getString succeeds, so malformed JSON or a missing isSuccess key
		// returns "0". The branches below only log: {"isSuccess":"3"} logs "verify code error" and
		// returns "3", and an unlisted code such as "7" is returned with only the first log line.
		String verfyiResult = VERIFY_PARAMS_ERROR;
		try
		{
			JSONObject object = new JSONObject( strResp );
			// {"isSuccess":"3"}

			verfyiResult = object.getString( "isSuccess" );
			LogX.d( tag, "verify result is: " + verfyiResult );

			if( !VERIFY_SUCCESS.equals( verfyiResult ) )
			{
				if( VERIFY_PARAMS_ERROR.equals( verfyiResult ) )
				{// set params error
					LogX.d( tag, "set params error" );
				}
				else if( VERIFY_USER_PASSWORD_ERROR.equals( verfyiResult ) )
				{
					LogX.d( tag, "user password error" );
				}
				else if( VERIFY_CODE_ERROR.equals( verfyiResult ) )
				{
					LogX.d( tag, "verify code error" );
				}
				else if( VERIFY_SEVER_SYSTEM_EOORE.equals( verfyiResult ) )
				{
					LogX.d( tag, "server system error" );
				}
			}
		}
		catch( JSONException e )
		{
			LogX.e( tag, e.toString() );

		}
		return verfyiResult;
	}

	/**
	 * 向服务器发送短信验证码请求,以验证用户信息
	 */
	final String doPostSmsVerificationCode( String request, String code, String jid, String password )
	{
		String strResp = null;
		String verfyiResult = VERIFY_PARAMS_ERROR;
		// http请求参数
		Map<String, String> req = new HashMap<String, String>();

		req.put( "verifyCode", code );
		req.put( "jid", jid );
		req.put( "pwd", password );

		// 发http请求
		GlobalKeys.setUseHTTPS( true );
		strResp = NetworkTool.smallDataSyncPost( mNetworkExceptionHandler, request, mContext.get(), true, req);
		GlobalKeys.setUseHTTPS( false );

		LogX.d( tag, "doPostSmsVerificationCode serverData == " + strResp );
		if ( !TextUtils.isEmpty( strResp ) ) 
		{
		    verfyiResult = parserSmsVerifyResult(strResp);
		}

		return verfyiResult;
	}
	
	Handler toastHandler = null;
	private NetworkExceptionHandler mNetworkExceptionHandler = null;

	/**
	 * 提交短信验证码进行验证; isIng为true时取消正在进行的验证
	 */
	public void doPostVerify( String verifyCode, boolean isIng )
	{
		// When isIng is true this only cancels a running task and ignores verifyCode; when isIng
		// is false, an empty code starts nothing, so no result message arrives.
		if( isIng )
		{
			if( mVerifyAsyncTask != null )
			{
				mVerifyAsyncTask.cancel( true );
			}
		}
		else
		{
            if(!TextUtils.isEmpty(verifyCode))
            {
    			mNetworkExceptionHandler = NetworkExceptionHandler.getInstance( mContext.get() );
    			mVerifyAsyncTask = new AsyncTask<String, Void, Void>()
    			{
    				private int error = 0;
    				@Override
    				protected Void doInBackground( String... params )
    				{
    					GlobalKeys.getUseHTTPS();
    					String verifyCodeRequest = "https://" + SnApp.SERVER_HTTP_ADDR.substring( 7 ) + "/mobile/android/bindingVerify.do";
    
    					// Without a network, the handler gets only MSG_DISMISS_PROGRESS_DIALOG and
    					// no MSG_SMS_VERIFY_RESULT; the Toast follows in onPostExecute on the UI
    					// thread.
    					if( !NetworkTool.isConnect( mContext.get() ) )
    					{
    						error = R.string.no_network;
    						toastHandler
    								.sendEmptyMessage( GlobalKeys.MSG_DISMISS_PROGRESS_DIALOG );
    					}
    					else
    					{
    						String password = OperationUser
    								.getOperationUserInstance( SnApp.getAppContext())
    								.getCurrentUserOpenfirePwd();
    						String jid = OperationUser
    								.getOperationUserInstance( SnApp.getAppContext()).getCurrentUserJID();
    						String verify = doPostSmsVerificationCode( verifyCodeRequest,
    								params[0], jid, password );
    						Message msg = toastHandler.obtainMessage();
    						msg.what = GlobalKeys.MSG_SMS_VERIFY_RESULT;
    						msg.obj = verify;
    						toastHandler.sendMessage( msg );
    					}
    					
    					return null;
    				}
    
    				@Override
    				protected void onPostExecute( Void result )
    				{
    					super.onPostExecute( result );
    					if( error != 0 )
    					{
    						Toast.makeText( SnApp.getAppContext(), error,
    								Toast.LENGTH_SHORT ).show();
    					}
    				}
    
    			}.execute( verifyCode );
            }
		}
	}
	
	public void cancelVerify()
	{
		if( mVerifyAsyncTask != null )
		{
			// Same as calling doPostVerify with isIng true; passing true interrupts the worker,
			// and a cancelled task skips onPostExecute.
			mVerifyAsyncTask.cancel( true );
		}
	}
	
	public void setHandler(Handler t_toastHandler)
    {
        toastHandler = t_toastHandler;
    }
}
