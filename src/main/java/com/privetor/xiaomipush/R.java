package com.privetor.xiaomipush;

public final class R {
}
