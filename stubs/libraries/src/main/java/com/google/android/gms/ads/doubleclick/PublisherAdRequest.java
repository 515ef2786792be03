// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (play-services-ads, served by no registry
// here; ads are not rebuilt): a request for an ad, with nothing in it.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
