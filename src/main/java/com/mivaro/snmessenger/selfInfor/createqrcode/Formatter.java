/*
 * Declares a one-method transform that encoders apply to each contact value.
 */
package com.mivaro.snmessenger.selfInfor.createqrcode;

interface Formatter {

    String format(String value);

}
