/*
 * Handles the one sub-function code of the save-to-mail feature: addSubFunction sets bit 0x01 in
 * the inherited flag for that exact code and ignores any other code or null.
 */
package com.mivaro.snmessenger.functionmanager;

public class SaveToMailFunction extends Function {

    public static final String FUNCTION_CODE_TRANSFER_TO_MAIL = "FA_FILEM";
    
    public static final int ENABLE_TRANSFER_TO_MAIL = 0x01;
    
    protected SaveToMailFunction(String functionCode) {
        super(functionCode);
    }

    @Override
    public void addSubFunction(String subFunctionCode) {
        if(FUNCTION_CODE_TRANSFER_TO_MAIL.equals(subFunctionCode)) {
            mSubFunctionFlag |= ENABLE_TRANSFER_TO_MAIL;
            
        } 
    }
}
