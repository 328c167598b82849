// Stand-in for Amap's UiSettings (a renderer): the stand-in map draws no controls and has no pinch, rotate
// or tilt; of these switches only the scroll gesture counts (dragging the MapView moves the camera).
package com.amap.api.maps;

public class UiSettings {
    private boolean scroll = true;

    public void setAllGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scroll;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
