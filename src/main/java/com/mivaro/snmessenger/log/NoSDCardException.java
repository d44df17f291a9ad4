package com.mivaro.snmessenger.log;

/**
 * 无SDCard异常
 *
 */
public class NoSDCardException extends Exception {
    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 1L;
}
