/*
 * Turns GeoJSON text or parsed GeoJSON objects into JTS geometries, accepting only Polygon and
 * MultiPolygon. parse() builds the object with GeoJSONFactory and convert() dispatches on its
 * type. Both paths send every polygon through toPolygon(), which maps nested coordinate arrays to
 * rings and rings to JTS polygons using one shared floating-precision factory.
 */
package geo;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;

import org.wololo.geojson.GeoJSON;
import org.wololo.geojson.GeoJSONFactory;
import org.wololo.geojson.MultiPolygon;

public class GeoJsonGeometryConverter {

	private static final GeometryFactory factory = new GeometryFactory(
		new PrecisionModel(PrecisionModel.FLOATING)
	);

	/**
	 * Two values give an x/y coordinate; any other length takes the first three as x, y, z, so
	 * values past the third are dropped.
	 */
	private Coordinate toCoordinate(double[] coordinate) {
		if (coordinate.length == 2) {
			return new Coordinate(coordinate[0], coordinate[1]);
		} else {
			return new Coordinate(coordinate[0], coordinate[1], coordinate[2]);
		}
	}

	private Geometry multiPolygonToGeometry(MultiPolygon geoJsonMP) {
		Polygon[] polygons = new Polygon[geoJsonMP.getCoordinates().length];
		for (int i = 0; i < polygons.length; i++) {
			polygons[i] = toPolygon(geoJsonMP.getCoordinates()[i]);
		}
		return factory.createMultiPolygon(polygons);
	}

	private Geometry polygonToGeometry(org.wololo.geojson.Polygon geoJsonPolygon) {
		return toPolygon(geoJsonPolygon.getCoordinates());
	}
	
	/**
	 * Follows GeoJSON ring order: the first ring is the outer shell and each later ring becomes a
	 * hole, so three rings give one shell and two holes.
	 */
	private Polygon toPolygon(double[][][] coordinates) {
		LinearRing shell = factory.createLinearRing(toCoordinates(coordinates[0]));
		Polygon polygon;
		if (coordinates.length > 1) {
			LinearRing[] holes = new LinearRing[coordinates.length - 1];
			for (int i = 0; i < holes.length; i++) {
				holes[i] = factory.createLinearRing(toCoordinates(coordinates[i + 1]));
			}
			polygon = factory.createPolygon(shell, holes);
		} else {
			polygon = factory.createPolygon(shell);
		}
		return polygon;
	}

	private Coordinate[] toCoordinates(double[][] coordinates) {
		Coordinate[] result = new Coordinate[coordinates.length];
		for (int i = 0; i < coordinates.length; i++) {
			result[i] = toCoordinate(coordinates[i]);
		}
		return result;
	}

	public Geometry parse(String geojson) {
		return convert(GeoJSONFactory.create(geojson));
	}
	
	public Geometry convert(GeoJSON json) {
		if (json instanceof org.wololo.geojson.Polygon) {
			return polygonToGeometry((org.wololo.geojson.Polygon) json);
		} else if (json instanceof MultiPolygon) {
			return multiPolygonToGeometry((MultiPolygon) json);
		} else {
			// Any other GeoJSON type, including a Feature, is rejected here; callers must pass the
			// bare geometry.
			throw new UnsupportedOperationException();
		}
	}
}
