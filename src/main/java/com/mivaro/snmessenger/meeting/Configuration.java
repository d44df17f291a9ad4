/*
 * Holds a process-wide flag saying whether the server supports receipts; false until set.
 */
package com.mivaro.snmessenger.meeting;

public class Configuration {

    private static boolean mSupportReceipts = false;

    public static void setServerSupportMucReceipts(boolean support) {
        mSupportReceipts = support;
    }

    public static boolean supportReceipts() {
        return mSupportReceipts;
    }
}
