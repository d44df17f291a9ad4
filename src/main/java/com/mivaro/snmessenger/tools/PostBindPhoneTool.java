/*
 * Asks the server to send an SMS verification code for binding a phone number to the current user.
 * doPostBindPhone starts an AsyncTask that checks connectivity, issues a GET built from the phone
 * number and the user's jid, turns the JSON isSuccess code into a boolean, and posts
 * MSG_INPUT_PHONE_NUMBER_COMPLETE carrying that boolean to the handler given by setHandler.
 * Failure codes also post their own message to that handler, and a missing network posts a dismiss
 * message and later shows a Toast. setHandler must be called before doPostBindPhone, because every
 * result reaches the caller only through that handler.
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

import org.json.JSONException;
import org.json.JSONObject;

public class PostBindPhoneTool
{
	/**
	 * One instance per process. The context from the first getInstance call is kept, weakly so it
	 * can still be collected; once it is, the next getInstance call's context takes its place.
	 */
	private static PostBindPhoneTool mPostBindPhoneTool = null;
	private final String tag = "PostBindPhoneTool";
	private WeakReference<Context> mContext = null;
	
	/**
	 * Values of the server's isSuccess field; each failure code maps to its own message in
	 * parserRequestVerifyResult.
	 */
	private final int PARMS_ERROR = 0;//参数错误
	private final int SUCCESS = 1;//验证成功
	private final int PHONE_NUM_BINDED = 2;//手机号已经绑定
	private final int USER_HAS_BINDED = 3;//用户已经绑定
	private final int RETRY_REQUEST_LATER = 4;//  重试次数过多，30分钟后重试
	private final int SEND_SMS_FAILURE = 5;//短信发送失败
	private final int JID_NOT_EXIST = 6;//jid不存在
	private AsyncTask<String, Void, String> mRequestPhoneBindingTask = null;

	private PostBindPhoneTool( Context context )
	{
		mContext = new WeakReference<Context>( context );
	}

	public static PostBindPhoneTool getInstance( Context mContext )
	{
		if( mPostBindPhoneTool == null )
		{
			mPostBindPhoneTool = new PostBindPhoneTool( mContext );
		}
		else if( mPostBindPhoneTool.mContext.get() == null )
		{
			mPostBindPhoneTool.mContext = new WeakReference<Context>( mContext );
		}
		return mPostBindPhoneTool;
	}

	/**
	 * 判断请求是否成功
	 * 
	 * @param strResp
	 *            : 服务器返回信息
	 * @return :true表示请求成功
	 */
	private boolean parserRequestVerifyResult(String strResp) {
		try {
			JSONObject object = new JSONObject( strResp );

			 // isSuccess arrives as a string and is parsed to int; a non-numeric value throws
			 // NumberFormatException, which is not caught here and ends in the task's generic
			 // catch, so no completion message is sent. Example: {"isSuccess":"2"} posts
			 // MSG_BIND_PHONE_HAS_BINDED and returns false.
			 switch (Integer.parseInt(object.getString( "isSuccess" ))) {
			 case PARMS_ERROR:
				 toastHandler.sendEmptyMessage( GlobalKeys.MSG_BIND_PHONE_PARAMS_ERROR );
				 break;
			 case SUCCESS:
				 return true;
			 case PHONE_NUM_BINDED:
				 toastHandler.sendEmptyMessage( GlobalKeys.MSG_BIND_PHONE_HAS_BINDED );
				 break;
			 case USER_HAS_BINDED:
				 toastHandler.sendEmptyMessage( GlobalKeys.MSG_BIND_PHONE_USER_HAS_BINDED );
				 break;
			 case RETRY_REQUEST_LATER:
				 toastHandler.sendEmptyMessage( GlobalKeys.MSG_BIND_PHONE_RETRY_MORE );
				 break;
			 case SEND_SMS_FAILURE:
				 toastHandler.sendEmptyMessage( GlobalKeys.MSG_BIND_PHONE_SEND_SMS_FAILURE );
				 break;
			 case JID_NOT_EXIST:
				 toastHandler.sendEmptyMessage( GlobalKeys.MSG_BIND_PHONE_JID_NOT_EXIST );
				 break;
			 default:
				 break;
			}
		} 
		catch( JSONException e ) 
		{
			LogX.e(tag, e.toString() );

		}
		return false;
	}

	/**
	 * 请求发送短信验证码
	 * 
	 * @param request
	 *            ：地址路径
	 */
	final boolean doGetRequestForVerificationCode( String request ) 
	{
		String strResp = null;
		boolean verfyiResult = false;
		strResp = NetworkTool.smallDataSyncGet( mNetworkExceptionHandler, request, SnApp.getAppContext(), false);

		if ( TextUtils.isEmpty( strResp ) ) 
		{
		    // An empty or null reply only dismisses the progress dialog; the caller still receives
		    // MSG_INPUT_PHONE_NUMBER_COMPLETE with false.
		    toastHandler.sendEmptyMessage( GlobalKeys.MSG_DISMISS_PROGRESS_DIALOG );
		} 
		else
		{
		    verfyiResult = parserRequestVerifyResult(strResp);
		}
		return verfyiResult;

	}

	Handler toastHandler = null;
	private NetworkExceptionHandler mNetworkExceptionHandler = null;
	
	public void doPostBindPhone( String phoneNumber )
	{
		mNetworkExceptionHandler = NetworkExceptionHandler.getInstance( mContext.get() );
		mRequestPhoneBindingTask = new AsyncTask<String, Void, String>(){
			// Set on the worker thread and read in onPostExecute, which AsyncTask runs on the UI
			// thread after doInBackground finishes, so the no-network Toast is shown from there.
			private int error = 0;
			@Override
			protected String doInBackground( String... params )
			{
				try
				{
					if( !NetworkTool.isConnect( SnApp.getAppContext() ) )
			        {
			            error = R.string.no_network;
			            toastHandler.sendEmptyMessage( GlobalKeys.MSG_DISMISS_PROGRESS_DIALOG );
			        }
			        else
			        {
			        	String httpAddr = SnApp.SERVER_HTTP_ADDR;
			        	String jid = OperationUser.getOperationUserInstance( SnApp.getAppContext()).getCurrentUserJID();
			        	// The phone number and jid are joined into the query string by plain
			        	// concatenation.
			        	String request = httpAddr + "/mobile/android/requireBinding.do?phoneNo="+params[0]+"&jid="+jid;
			            Boolean hasReceivedRequestForVerificationCode = doGetRequestForVerificationCode(request);
			            
			            Message msg = toastHandler.obtainMessage();
    			        msg.what = GlobalKeys.MSG_INPUT_PHONE_NUMBER_COMPLETE;
    			        msg.obj = hasReceivedRequestForVerificationCode;
    			        toastHandler.sendMessage(msg);
			        	
			        }
				}
				catch( Exception e )
				{
					LogX.e(tag, e.toString());
				}
				return null;
			}
			@Override
			protected void onPostExecute( String result )
			{
				super.onPostExecute( result );
				if( error != 0 )
		        {
		            Toast.makeText( SnApp.getAppContext(), error, Toast.LENGTH_SHORT).show();
		        }
			}
			
		}.execute( phoneNumber );
	}
	
	public void cancelVerify()
	{
		if( mRequestPhoneBindingTask != null )
		{
			// Passing true interrupts the worker thread; a cancelled AsyncTask skips
			// onPostExecute, so its no-network Toast is not shown.
			mRequestPhoneBindingTask.cancel( true );
		}
	}
	
	public void setHandler(Handler t_toastHandler)
    {
        toastHandler = t_toastHandler;
    }

}
