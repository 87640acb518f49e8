/*
 * Loads country outline polygons from raw GeoJSON resources named by ISO code, off the main
 * thread, and hands them to CountryIdentificationService. doInBackground uses only the first list
 * passed to execute(). loadPolygons reads each resource as a Feature, re-serialises its geometry
 * for GeoJsonGeometryConverter, and stores a PreparedPolygon under the numeric code from
 * PolygonCodes. The result reaches the service in onPostExecute.
 */
package geo;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.List;

import org.locationtech.jts.geom.Polygonal;
import org.locationtech.jts.geom.prep.PreparedPolygon;

import logging.Logger;
import util.ResourceUtils;

import org.wololo.geojson.Feature;
import org.wololo.geojson.GeoJSONFactory;

import country.CountryIdentificationService;
import country.PolygonCodes;

public final class PolygonLoader extends AsyncTask<List<String>, Void, SparseArray<PreparedPolygon>> {

	private static final String LOG_TAG = "PolygonLoader";

	/**
	 * Held weakly so the task does not keep the context alive; once the context is collected,
	 * loadFeature throws and the whole load fails.
	 */
	private WeakReference contextRef;

	public PolygonLoader(Context context) {
		contextRef = new WeakReference(context);
	}

	/**
	 * A read error is only logged, so whatever text was read is still parsed; the stream is closed
	 * in every case. The resource must hold a GeoJSON Feature, otherwise the cast throws.
	 */
	private Feature loadFeature(String countryIsoCode) {
		Context context = (Context) contextRef.get();
		if (context == null) {
			throw new NullPointerException("Context is null!");
		}
		int resourceId = ResourceUtils.getResourceId(context, countryIsoCode, "raw", context.getPackageName());
		Resources resources = context.getResources();
		InputStream inputStream = resources.openRawResource(resourceId);
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			while (true) {
				int n = reader.read(buffer);
				if (n == -1) {
					break;
				}
				writer.write(buffer, 0, n);
			}
		} catch (Exception e) {
			Logger.error(LOG_TAG, e.getMessage(), e);
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				Logger.error(LOG_TAG, e.getMessage(), e);
			}
		}
		return (Feature) GeoJSONFactory.create(writer.toString());
	}

	public SparseArray loadPolygons(List countryIsoCodes) {
		GeoJsonGeometryConverter converter = new GeoJsonGeometryConverter();
		SparseArray polygons = new SparseArray();
		for (Object obj : countryIsoCodes) {
			String countryIsoCode = (String) obj;
			Logger.debug(LOG_TAG, "Loading polygon by countryIsoCode: " + countryIsoCode);
			try {
				Feature feature = loadFeature(countryIsoCode);
				// The geometry must convert to a Polygon or MultiPolygon for the Polygonal cast,
				// and the ISO code must appear in PolygonCodes.countryCodes to give the int key.
				PreparedPolygon polygon = new PreparedPolygon((Polygonal) converter.parse(feature.getGeometry().toString()));
				polygons.put(PolygonCodes.countryCodes.get(countryIsoCode), polygon);
			} catch (Exception e) {
				Logger.error(LOG_TAG, "Please check app configuration! Unable to load polygon via ISO code: " + countryIsoCode, e);
				// One failing code aborts the whole load, so no partial array is returned.
				throw e;
			}
		}
		return polygons;
	}

	@SafeVarargs
	protected final SparseArray loadInBackground(List... params) {
		try {
			Logger.debug(LOG_TAG, "Start async polygon loading.");
			return loadPolygons(params[0]);
		} catch (Exception e) {
			// Wrapping the failure lets it propagate out of doInBackground, so deliverPolygons is
			// not called for this run.
			throw new RuntimeException(e);
		}
	}

	protected void deliverPolygons(SparseArray result) {
		Logger.debug(LOG_TAG, "Finished async polygon loading.");
		CountryIdentificationService.getInstance().setPolygons(result);
	}

	@Override
	protected SparseArray<PreparedPolygon> doInBackground(List<String>... params) {
		return loadInBackground(params);
	}

	@Override
	protected void onPostExecute(SparseArray<PreparedPolygon> result) {
		deliverPolygons(result);
	}
}
