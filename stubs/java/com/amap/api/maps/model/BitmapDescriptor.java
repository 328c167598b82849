// Stand-in for Amap's BitmapDescriptor (a renderer): remembers what a marker icon was made from (a resource
// id, a view, a bitmap, an asset name or a default-marker hue); the stand-in map draws no icons.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
