package com.allaza.b5000pushapi;

public final class R {
    // non-instantiable class
    private R() {}
}
