/*
 * Single-method callback that receives a number string when getting an SMS succeeds.
 */
package com.mivaro.snmessenger.receiver.util;

public interface SmsFilterCallback {
    void getSmsSuccess(String contextNumber);
}
