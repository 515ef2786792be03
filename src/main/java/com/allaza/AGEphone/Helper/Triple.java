package com.allaza.AGEphone.Helper;

/**
 * Three values held together, like android.util.Pair with a third member.
 */
public class Triple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    public Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
