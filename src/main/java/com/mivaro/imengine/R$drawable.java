package com.mivaro.imengine;

/**
 * Generated resource id. Refer to it by name, not by its number.
 */
public final class R$drawable {
    public static final int ic_launcher = 0x7f020134;
}
