/*
 * Static helpers over polygons held in a SparseArray of PreparedPolygon values keyed by int id.
 * They compute great-circle distance in metres, find the nearest polygon vertex to a point, and
 * return the id of the first polygon containing a point. Coordinates store x as longitude and y as
 * latitude, so the nearest-point helpers pass them to haversineDistance in latitude-first order.
 */
package geo;

import android.util.SparseArray;

import androidx.core.util.Pair;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.prep.PreparedPolygon;

public final class GeoUtils {

	/**
	 * Haversine formula with the radius taken in kilometres, so the final *1000 gives metres.
	 * Example: (0,0) to (0,1) gives halfCentralAngle ≈ 0.008727 rad and an arc of about 111,319 m.
	 */
	public static double haversineDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
		double deltaLatitude = Math.toRadians(endLatitude - startLatitude);
		double deltaLongitude = Math.toRadians(endLongitude - startLongitude);
		double startLatitudeRadians = Math.toRadians(startLatitude);
		double endLatitudeRadians = Math.toRadians(endLatitude);
		double halfCentralAngle = Math.asin(Math.sqrt(Math.pow(Math.sin(deltaLatitude / 2), 2) +
						Math.pow(Math.sin(deltaLongitude / 2), 2) * Math.cos(startLatitudeRadians) * Math.cos(endLatitudeRadians)));
		double radius = 6378.1;
		double arc = 2 * radius * halfCentralAngle;
		return arc * 1000;
	}

	/**
	 * Compares only vertices, not points along edges, so the result is the nearest vertex across
	 * all polygons. With an empty array the pair is (Double.MAX_VALUE, coordinate 0,0).
	 */
	public static Pair nearestPointInPolygons(double longitude, double latitude, SparseArray polygons) {
		double minDistance = Double.MAX_VALUE;
		double nearestPointLongitude = 0;
		double nearestPointLatitude = 0;
		int nPolygon = polygons.size();
		Geometry geom;
		for (int polyId = 0; polyId < nPolygon; polyId++) {
			PreparedPolygon pg = (PreparedPolygon) polygons.valueAt(polyId);
			geom = pg.getGeometry();
			int nPoints = geom.getNumPoints();
			Coordinate[] coordinates = geom.getCoordinates();
			for (int pointId = 0; pointId < nPoints; pointId++) {
				Coordinate coord = coordinates[pointId];
				double x = coord.x;
				double y = coord.y;
				double distance = haversineDistance(latitude, longitude, y, x);
				if (distance < minDistance) {
					minDistance = distance;
					nearestPointLongitude = x;
					nearestPointLatitude = y;
				}
			}
		}
		return new Pair(minDistance, new Coordinate(nearestPointLongitude, nearestPointLatitude));
	}

	public static Pair nearestPointInPolygon(double longitude, double latitude, Integer polygonId, SparseArray polygons) {
		double minDistance = Double.MAX_VALUE;
		double nearestPointLongitude = 0;
		double nearestPointLatitude = 0;
		// polygonId must be a key in polygons, since get() returns null for an absent key and
		// getGeometry() is called on that result directly.
		PreparedPolygon pg = (PreparedPolygon) polygons.get(polygonId);
		Geometry geom = pg.getGeometry();
		int nPoints = geom.getNumPoints();
		Coordinate[] coordinates = geom.getCoordinates();
		for (int pointId = 0; pointId < nPoints; pointId++) {
			Coordinate coord = coordinates[pointId];
			double x = coord.x;
			double y = coord.y;
			double distance = haversineDistance(latitude, longitude, y, x);
			if (distance < minDistance) {
				minDistance = distance;
				nearestPointLongitude = x;
				nearestPointLatitude = y;
			}
		}
		return new Pair(minDistance, new Coordinate(nearestPointLongitude, nearestPointLatitude));
	}

	/**
	 * Tests polygons in SparseArray index order and returns the key of the first one that contains
	 * the point, or null when none does.
	 */
	public static Integer findPolygonContaining(Coordinate coordinate, SparseArray polygons) {
		Point point = new GeometryFactory().createPoint(coordinate);
		int nPolygon = polygons.size();
		for (int polyId = 0; polyId < nPolygon; polyId++) {
			PreparedPolygon pg = (PreparedPolygon) polygons.valueAt(polyId);
			if (pg.contains(point)) {
				return polygons.keyAt(polyId);
			}
		}
		return null;
	}
}
