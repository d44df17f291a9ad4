/*
 * Turns raw upload byte counts into whole-number percentages and forwards each change to an
 * ImageSendRecv.ProcessingCallback. onProcessing returns false once stopThread has matched this
 * callback's message by id and session, or when the forwarded callback returns false.
 */
package com.mivaro.snmessenger.util;

import com.mivaro.snmessenger.obj.MessageData;

import org.springframework.http.converter.HttpMessageConverter;

public class UploadProcessingCallback extends HttpMessageConverter.ProcessingCallback {
    private int lastProgressValue = 0;
    /**
     * Taken from the third constructor argument; stopThread compares against it.
     */
    private MessageData msg;
    private boolean isGoingOn = true;

    public UploadProcessingCallback(int bytesate,Object callback,Object objs,Object objs1,Object objs2,Object objs3,Object objs4) {
        super(bytesate,callback,objs,objs1,objs2,objs3,objs4);
        this.msg = (MessageData) objs;
    }


    @Override
    public boolean onProcessing(int readBytes, int contentLength,Object callback,Object objs,Object objs1,Object objs2,Object objs3,Object objs4) {
        if(!isGoingOn) 
            return false;
        // The long multiply keeps large byte counts from overflowing int; for example, 512 of 2048
        // bytes gives 25.
        int currentProgressValue = (int) (((long) readBytes * 100) / contentLength);
        if (currentProgressValue > 100)
            currentProgressValue = 99;
        if (currentProgressValue != lastProgressValue) {
        	if(callback != null){
	            // Recorded only when a callback exists, so without one every call repeats the
	            // comparison.
	            lastProgressValue = currentProgressValue;
	            if(!((ImageSendRecv.ProcessingCallback) callback).onProcessing(readBytes, contentLength,
	                    (MessageData) objs, objs2, objs3,objs4))
	                return false;
        	}
        }
        return isGoingOn;
    }


	public void stopThread(MessageData objs) {
		// Both id and session must match; any other message leaves the flag untouched.
		if(msg.getId()==objs.getId()&&msg.getSessionID().equals(objs.getSessionID())){
			isGoingOn = false;
		}
	}
}
