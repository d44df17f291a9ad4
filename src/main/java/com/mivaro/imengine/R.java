package com.mivaro.imengine;

public final class R {
}
