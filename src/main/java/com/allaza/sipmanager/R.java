package com.allaza.sipmanager;

public final class R {
    // non-instantiable class
    private R() {}
}
