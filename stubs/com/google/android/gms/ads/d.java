// Stand-in for the Google Mobile Ads SDK (a service that is not rebuilt): the ad size.
package com.google.android.gms.ads;

public final class d {

    /** The standard banner, 320x50 dp. */
    public static final d a = new d(320, 50);

    private final int width;
    private final int height;

    public d(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
