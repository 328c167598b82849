package overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a walking path: the line from the start through every step to the end, start and end
 * markers, and a node marker where each later step begins.
 */
public class WalkRouteOverlay extends RouteOverlay {

    private static final int WALK_COLOR = Color.parseColor("#6db74d");

    private WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(amap, start, end);
        this.walkPath = path;
    }

    public void addToMap() {
        List<LatLng> points = new ArrayList<>();
        // The start and end bracket the step points, so the line still joins both markers when
        // getSteps() is null.
        points.add(startPoint);
        List<WalkStep> steps = walkPath.getSteps();
        if (steps != null) {
            for (int i = 0; i < steps.size(); i++) {
                List<LatLng> stepPoints = toLatLngs(steps.get(i).getPolyline());
                // The start marker already stands where the first step begins, so only later steps
                // get a node marker. A step with an empty polyline adds no marker and no points.
                if (i > 0 && !stepPoints.isEmpty()) {
                    addStationMarker(stepPoints.get(0), "步行");
                }
                points.addAll(stepPoints);
            }
        }
        points.add(endPoint);
        addPolyLine(points, WALK_COLOR);
        addStartAndEndMarker();
    }
}
