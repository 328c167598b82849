/*
 * Keeps track of every polyline and marker a route overlay adds to an AMap. Subclasses draw
 * through addPolyLine, addStartAndEndMarker and addStationMarker, and callers can later remove
 * everything or fit the camera to it. The start and end are converted once in the constructor, and
 * each drawn polyline's points are also collected for zoomToSpan. Width and node visibility are
 * read at drawing time: setRouteWidth affects only lines drawn afterwards, while
 * setNodeIconVisibility also updates node markers already on the map.
 */
package overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the route overlays: keeps the lines and markers it put on the map so it can take them
 * off again, and fits the camera to them.
 */
public class RouteOverlay {

    protected AMap mAMap;
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected float mWidth = 18f;
    protected boolean nodeIconVisible = true;

    private Marker startMarker;
    private Marker endMarker;
    protected List<Marker> stationMarkers = new ArrayList<>();
    /**
     * Holds the handles the map returned so removeFromMap can take the lines off again.
     */
    private List<Polyline> allPolyLines = new ArrayList<>();
    /**
     * Every point drawn, for zoomToSpan.
     */
    private List<LatLng> allPoints = new ArrayList<>();

    public RouteOverlay(AMap amap, LatLonPoint start, LatLonPoint end) {
        mAMap = amap;
        // A null start or end point throws here.
        startPoint = toLatLng(start);
        endPoint = toLatLng(end);
    }

    public static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * A null list gives an empty list, so callers can pass a step's polyline without checking it
     * first.
     */
    public static List<LatLng> toLatLngs(List<LatLonPoint> points) {
        List<LatLng> list = new ArrayList<>();
        if (points != null) {
            for (LatLonPoint point : points) {
                list.add(toLatLng(point));
            }
        }
        return list;
    }

    protected void addStartAndEndMarker() {
        // The marker handles are kept so removeFromMap can take them off; the start uses a green
        // default pin and the end a red one.
        startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).title("起点"));
        endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).title("终点"));
    }

    /**
     * A node marker (a turn or a through point); hidden while node icons are switched off.
     */
    protected void addStationMarker(LatLng position, String title) {
        Marker marker = mAMap.addMarker(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).title(title));
        // Visibility is applied on creation, so a marker added after setNodeIconVisibility(false)
        // starts out hidden.
        marker.setVisible(nodeIconVisible);
        stationMarkers.add(marker);
    }

    protected void addPolyLine(List<LatLng> points, int color) {
        // A single point cannot form a line, so such runs, for example one holding only a shared
        // join point, are skipped and add nothing to allPoints.
        if (points.size() < 2) {
            return;
        }
        // The points are also recorded so zoomToSpan covers the whole drawn route, not only its
        // ends.
        allPolyLines.add(mAMap.addPolyline(new PolylineOptions().addAll(points).color(color).width(mWidth)));
        allPoints.addAll(points);
    }

    public void setRouteWidth(float width) {
        mWidth = width;
    }

    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
        // Node markers already placed follow the new setting, but the start and end markers are
        // not affected.
        for (Marker marker : stationMarkers) {
            marker.setVisible(visible);
        }
    }

    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        // The lists are cleared after removal, so a second call does nothing and the overlay can
        // be drawn again.
        stationMarkers.clear();
        for (Polyline line : allPolyLines) {
            line.remove();
        }
        allPolyLines.clear();
        // With the points cleared, a later zoomToSpan covers only the start and end.
        allPoints.clear();
    }

    /**
     * Moves the camera so the start, the end and the whole drawn route are in view.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(startPoint);
        builder.include(endPoint);
        for (LatLng point : allPoints) {
            builder.include(point);
        }
        // 100 is the padding in pixels kept between the bounds and the map edge; the start and end
        // are always included, so the bounds are never empty.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }
}
