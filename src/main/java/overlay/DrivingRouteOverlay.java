package overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving path: the line through its steps, optionally coloured by traffic, with start,
 * end and through-point markers (addToMap) or as a bare bus-line track (addToMapBus).
 */
public class DrivingRouteOverlay extends RouteOverlay {

    private static final int ROUTE_COLOR = Color.parseColor("#537edc");
    private static final int BUS_COLOR = Color.parseColor("#00a827");

    private DrivePath drivePath;
    private List<LatLonPoint> throughPointList;
    /**
     * Traffic colouring is on by default; when it is off, every step uses the base colour.
     */
    private boolean isColorfulline = true;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPointList) {
        super(amap, start, end);
        this.drivePath = path;
        // The context is not kept, and throughPointList may be null.
        this.throughPointList = throughPointList;
    }

    public void setIsColorfulline(boolean colorfulline) {
        isColorfulline = colorfulline;
    }

    public void addToMap() {
        // Draws the line first, then the start and end markers, then one marker per through point.
        // The through-point markers stay hidden while node icons are off.
        drawPath(ROUTE_COLOR);
        addStartAndEndMarker();
        if (throughPointList != null) {
            for (LatLonPoint point : throughPointList) {
                addStationMarker(toLatLng(point), "途经点");
            }
        }
    }

    /**
     * A bus line's track: only the line, in the bus colour where there is no traffic data.
     */
    public void addToMapBus() {
        drawPath(BUS_COLOR);
    }

    /**
     * Runs from the start through every step to the end. Points go into one run while the colour
     * stays the same; a colour change closes the run as a polyline and the next run starts at its
     * last point, so the pieces join.
     */
    private void drawPath(int color) {
        List<LatLng> run = new ArrayList<>();
        int runColor = color;
        // The start point opens the first run, so the line reaches the start marker even if the
        // first step begins elsewhere.
        run.add(startPoint);
        if (drivePath.getSteps() != null) {
            for (DriveStep step : drivePath.getSteps()) {
                List<TMC> tmcs = step.getTMCs();
                // A step with traffic data is drawn from its TMC pieces instead of its own
                // polyline, so it is never drawn twice. A step without traffic data uses its
                // polyline in the base colour.
                if (isColorfulline && tmcs != null && !tmcs.isEmpty()) {
                    for (TMC tmc : tmcs) {
                        int tmcColor = getTrafficColor(tmc.getStatus(), color);
                        // Equal colours extend the current run. For example, green, green, red
                        // gives one green line and a red line starting at the last green point.
                        if (tmcColor != runColor) {
                            // Two colour changes in a row leave a one-point run, which addPolyLine
                            // skips.
                            run = closeRun(run, runColor);
                            runColor = tmcColor;
                        }
                        run.addAll(toLatLngs(tmc.getPolyline()));
                    }
                } else {
                    if (color != runColor) {
                        run = closeRun(run, runColor);
                        runColor = color;
                    }
                    run.addAll(toLatLngs(step.getPolyline()));
                }
            }
        }
        // The end point closes the last run, and that run is always drawn.
        run.add(endPoint);
        addPolyLine(run, runColor);
    }

    private List<LatLng> closeRun(List<LatLng> run, int color) {
        addPolyLine(run, color);
        List<LatLng> next = new ArrayList<>();
        // run is never empty here, since it always holds the start point or a carried-over point.
        next.add(run.get(run.size() - 1));
        return next;
    }

    /**
     * Colour for a traffic status; an unknown status keeps the line's own colour.
     */
    private int getTrafficColor(String status, int color) {
        // Status strings must match exactly. Clear traffic uses the same green as BUS_COLOR.
        if (status == null) {
            return color;
        }
        switch (status) {
            case "畅通":
                return Color.parseColor("#00a827");
            case "缓行":
                return Color.parseColor("#ffb300");
            case "拥堵":
                return Color.parseColor("#e53935");
            case "严重拥堵":
                return Color.parseColor("#8b0000");
            default:
                return color;
        }
    }
}
