package com.allaza.agephonecrmapi;

public final class R {

    private R() {
        // empty
    }
}
