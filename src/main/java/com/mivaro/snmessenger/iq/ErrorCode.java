/*
 * Integer result codes for IQ handling: zero is success, small values are generic outcomes, and
 * the 10000 range marks authentication, server and parameter failures.
 */
package com.mivaro.snmessenger.iq;

/**
 * 通用错误码 <br>
 */
public class ErrorCode
{
    /** 成功 */
    public static final int OK = 0;
    
    /** 失败 */
    public static final int FAIL = 1;
    
    /** 未找到 */
    public static final int NOT_FOUND = 2;
    
    /** 认证失败 */
    public static final int AUTH_FAIL = 10001;
    
    /** 服务异常 */
    public static final int SERVER_ERROR = 10002;
    
    /** 参数异常 无法构成一个合法的IQ */
    public static final int PARAM_ERROR = 10004;
        
    private ErrorCode()
    {
        
    }
}
