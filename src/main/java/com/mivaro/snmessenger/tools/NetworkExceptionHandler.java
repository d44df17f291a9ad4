/*
 * Shows a short Toast for each of five network-related message codes posted to it, and for a
 * finished download also forwards MSG_DOWNLOAD_COMPLETE to one registered handler. A single
 * instance is created on the main looper of the first caller's Context, so messages sent from
 * background threads are handled, and their Toasts shown, on the UI thread.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.model.GlobalKeys;

/**
 * 弹出对应网络错误提示
 *
 */
public class NetworkExceptionHandler extends Handler
{
	
	private static NetworkExceptionHandler mNetworkExceptionHandler = null;
	/**
	 * One listener slot: setHandler replaces any earlier handler, and while it is null a finished
	 * download is only toasted.
	 */
	private Handler mHandler = null;
	private NetworkExceptionHandler( Looper looper )
	{
		super(looper);
	}
	
	public  static NetworkExceptionHandler getInstance( Context context )
	{
		if( mNetworkExceptionHandler == null )
		{
			// Only the first Context matters; later calls reuse this instance whatever Context
			// they pass.
			mNetworkExceptionHandler = new NetworkExceptionHandler( context.getMainLooper() );
		}
		
		return mNetworkExceptionHandler;
	}
	
	@Override
	public void handleMessage( Message msg )
	{
		super.handleMessage( msg );
		switch ( msg.what ) {
	    case GlobalKeys.MSG_NO_NETWORK:
	        Toast.makeText( SnApp.getAppContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
	        break;
	        
	    case GlobalKeys.MSG_NOT_GET_FILE_SIZE:
	        Toast.makeText( SnApp.getAppContext(), R.string.not_get_file_size, Toast.LENGTH_SHORT).show();
	        break;
	    
	    case GlobalKeys.MSG_DOWNLOAD_COMPLETE:
	        // 下载完成后通知外部Handler
	        Toast.makeText( SnApp.getAppContext(), R.string.download_file_complete, Toast.LENGTH_SHORT).show();
	        if( mHandler != null )
	        {
	        	mHandler.sendEmptyMessage( GlobalKeys.MSG_DOWNLOAD_COMPLETE );
	        }
	        break;
	        
	    case GlobalKeys.MSG_RESPONSE_FAILURE:
	    	Toast.makeText( SnApp.getAppContext(), R.string.server_response_failure, Toast.LENGTH_SHORT).show();
	    	break;
	    	
	    case GlobalKeys.MSG_SERVER_NOT_RESPONSE:
	    	Toast.makeText( SnApp.getAppContext(), R.string.server_not_response, Toast.LENGTH_SHORT).show();
	    	break;
	    // Codes not listed above are ignored.
	    default:
			break;
		}
	}
	
	public void setHandler( Handler handler )
	{
		mHandler = handler;
	}
}
