/*
 * Background thread that fetches task.url and reports the outcome to task.handler. When the status
 * is 200 and the JSON field "ret" is 1, it posts a what-1 message with "country&province&city".
 * Otherwise the finally block posts a what-2 message carrying a string code: the HTTP status, or a
 * fixed code for the failure kind.
 */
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class LocationThread extends Thread {
	final LocationTask task;

	LocationThread(LocationTask locationtask) {
		super();
		task = locationtask;
	}

	@Override
	public final void run()
    {
		String code = null;
        HttpResponse httpresponse;
        boolean sent = false;
        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            // Both the connect and the read timeout are 20000 ms.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Integer.valueOf(20000));
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, Integer.valueOf(20000));
            httpresponse = httpclient.execute(new HttpGet(task.url));
            int status = httpresponse.getStatusLine().getStatusCode();
            // Holding the status as the code means a non-200 reply is reported as its number, e.g.
            // "404", with no body read.
            code = (new StringBuilder()).append(status).toString();
            if(status == 200)
            {
                String body = EntityUtils.toString(httpresponse.getEntity());
                DebugLog.logMessage((new StringBuilder("locatePosition=")).append(body).toString());
                JSONObject jsonobject = new JSONObject(body);
                // A missing "ret", "country", "province" or "city" throws JSONException, which is
                // reported as "198".
                if(jsonobject.getInt("ret") == 1)
                {
                    String country = jsonobject.getString("country");
                    String province = jsonobject.getString("province");
                    String city = jsonobject.getString("city");
                    StringBuilder location = new StringBuilder(String.valueOf(country));
                    location.append("&").append(province).append("&").append(city);
                    Message success = new Message();
                    success.obj = location.toString();
                    success.what = 1;
                    task.handler.sendMessage(success);
                    sent = true;
                } else
                {
                	// A 200 reply whose ret isn't 1 is reported as "197".
                	code = "197";
                }
            }
            
        }
        catch(ClientProtocolException clientprotocolexception)
        {
            // ClientProtocolException is an IOException, so this catch has to come before the
            // IOException one; in the other order the code would not compile.
            code = "104";
        }
        catch(IOException ioexception)
        {
        	// Unknown host gives "101", connect timeout "102", read timeout "103", and any other
        	// I/O failure "199".
        	if (ioexception instanceof UnknownHostException){
        		code = "101";
        	} else if (ioexception instanceof SocketTimeoutException) {
        		code = "103";
        	} else if (ioexception instanceof ConnectTimeoutException) {
        		code = "102";
        	} else {
        		code = "199";
        	}
        }
        catch(JSONException jsonexception)
        {
        	code = "198";

        } finally {
	        // Runs on every path without a success message, including unchecked exceptions, where
	        // code may be null or "200".
	        if(!sent)
	        {
	            Message message = new Message();
	            message.obj = code;
	            message.what = 2;
	            task.handler.sendMessage(message);
	        }
        }
    }
}
