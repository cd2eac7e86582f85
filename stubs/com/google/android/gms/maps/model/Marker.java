// Stand-in for Google Maps' Marker: a pin on the map, with what the app set on it.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;
    private Object tag;
    private float alpha = 1f;

    public Marker(MarkerOptions options) {
        title = options.title;
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
