package com.mivaro.imengine;

public final class R$style {
    /**
     * Generated theme ids. Refer to them by name.
     */
    public static final int AppBaseTheme = 0x7f070000;
    public static final int AppTheme = 0x7f070001;
}
