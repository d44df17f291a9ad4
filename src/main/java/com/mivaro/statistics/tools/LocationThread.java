package com.mivaro.statistics.tools;

import android.os.Message;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class LocationThread extends Thread {
	final LocationTask task;

	LocationThread(LocationTask locationtask) {
		super();
		task = locationtask;
	}

	/**
	 * Result goes to task.handler: what 1 carries "country&province&city", and what 2 carries a
	 * failure code string.
	 */
	@Override
	public final void run()
    {
		String s = null;
        HttpResponse httpresponse;
        boolean flag = false;
        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            // Connect and read timeouts are both 20000 ms.
            httpclient.getParams().setParameter("http.connection.timeout", Integer.valueOf(20000));
            httpclient.getParams().setParameter("http.socket.timeout", Integer.valueOf(20000));
            httpresponse = httpclient.execute(new HttpGet(task.url));
            int i = httpresponse.getStatusLine().getStatusCode();
            // Any non-200 status is reported as that code, e.g. "404", through the finally block.
            s = (new StringBuilder()).append(i).toString();
            if(i == 200)
            {
                String s1 = EntityUtils.toString(httpresponse.getEntity());
                DebugLog.logMessage((new StringBuilder("locatePosition=")).append(s1).toString());
                JSONObject jsonobject = new JSONObject(s1);
                // A body with ret other than 1 is reported as "197".
                if(jsonobject.getInt("ret") == 1)
                {
                    String s2 = jsonobject.getString("country");
                    String s5 = jsonobject.getString("province");
                    String s6 = jsonobject.getString("city");
                    StringBuilder stringbuilder = new StringBuilder(String.valueOf(s2));
                    stringbuilder.append("&").append(s5).append("&").append(s6);
                    Message message1 = new Message();
                    message1.obj = stringbuilder.toString();
                    message1.what = 1;
                    task.handler.sendMessage(message1);
                    flag = true;
                } else
                {
                	s = "197";
                }
            }
            
        }
        catch(ClientProtocolException clientprotocolexception)
        {
            // ClientProtocolException is an IOException, so it must be caught before the
            // IOException branch.
            s = "104";
        }
        catch(IOException ioexception)
        {
        	// Codes: 101 unknown host, 103 read timeout, 102 connect timeout, 199 any other I/O
        	// error. A JSON error gives 198.
        	if (ioexception instanceof UnknownHostException){
        		s = "101";
        	} else if (ioexception instanceof SocketTimeoutException) {
        		s = "103";
        	} else if (ioexception instanceof ConnectTimeoutException) {
        		s = "102";
        	} else {
        		s = "199";
        	}
        }
        catch(JSONException jsonexception)
        {
        	s = "198";

        } finally {
	        // Runs on every path without a success message, including unchecked exceptions, where
	        // s may be null or "200".
	        if(!flag)
	        {
	            Message message = new Message();
	            message.obj = s;
	            message.what = 2;
	            task.handler.sendMessage(message);
	        }
        }
    }
}
