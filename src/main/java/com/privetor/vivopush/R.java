package com.privetor.vivopush;

public final class R {
}
