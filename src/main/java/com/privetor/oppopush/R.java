package com.privetor.oppopush;

public final class R {}
