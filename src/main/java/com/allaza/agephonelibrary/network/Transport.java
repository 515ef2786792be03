/*
 * Network transport kinds, each paired with a fixed integer code from 0 to 4 that getIntValue
 * returns.
 */
package com.allaza.agephonelibrary.network;

public enum Transport {
    CELLULAR(0),
    WIFI(1),
    BLUETOOTH(2),
    ETHERNET(3),
    VPN(4);

    private final int intValue;

    private Transport(int intValue){
        this.intValue=intValue;
    }

    public final int getIntValue(){
        return intValue;
    }
}
