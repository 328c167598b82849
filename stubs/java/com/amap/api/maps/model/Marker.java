// Stand-in for Amap's Marker (a renderer): a point the stand-in map keeps (position, texts, object, flags);
// its info window is the view the map's InfoWindowAdapter gives, shown inside the MapView.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private static int count;

    private final AMap map;
    private final String id = "Marker" + (++count);
    private LatLng position;
    private String title, snippet;
    private Object object;
    private BitmapDescriptor icon;
    private float anchorU, anchorV, rotateAngle;
    private boolean visible, clickable = true, infoWindowEnable, top, removed;

    /** Made by AMap.addMarker. */
    public Marker(AMap map, MarkerOptions o) {
        this.map = map;
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        icon = o.icon;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        rotateAngle = o.rotateAngle;
        visible = o.visible;
        infoWindowEnable = o.infoWindowEnable;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (isInfoWindowShown()) {
            map.layoutInfoWindow();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        // The anchor is only stored: taps and info-window placement ignore it, unlike the SDK.
        anchorU = u;
        anchorV = v;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public void setInfoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
        if (!enable) {
            hideInfoWindow();
        }
    }

    /** The stand-in places the window above the marker always. */
    public void setAutoOverturnInfoWindow(boolean autoOverturn) {
    }

    /** Puts this marker above the others: it wins taps where markers overlap. */
    public void setToTop() {
        top = true;
    }

    public boolean isTop() {
        return top;
    }

    /** Asks the map's InfoWindowAdapter for the view and shows it above the marker (one window at a time). */
    public void showInfoWindow() {
        if (visible && infoWindowEnable && !removed) {
            map.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            map.showInfoWindow(null);
        }
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    public void remove() {
        hideInfoWindow();
        removed = true;
        map.removeOverlay(this);
    }

    public void destroy() {
        remove();
        object = null;
    }
}
