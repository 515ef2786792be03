package com.allaza.filelogprovider;

public final class R {
    // non-instantiable class
    private R() {}
}
