package device;

import android.content.Context;

import java.io.InputStream;

import logging.Logger;

import services.AppServices;

import util.ByteUtils;

/**
 * Helpers of the sensor session: byte logging, and the firmware the app carries for the sensor.
 */
public final class SensorUtils {

    private SensorUtils() {
    }

    public static void logBytes(final String tag, final byte[] data) {
        Logger.verbose(tag, ByteUtils.INSTANCE.bytesToHex(data));
    }

    /**
     * Opens the firmware file the sensor names: a raw resource of that name, res/raw/NAME.bin.
     */
    public static InputStream openFirmware(final Context context, final String fileName) {
        return context.getResources().openRawResource(context.getResources().getIdentifier(fileName, "raw", context.getPackageName()));
    }

    /**
     * The version of the firmware the app carries, main then minor, as the store holds it.
     */
    public static int[] getFirmwareVersion() {
        return new int[] {AppServices.INSTANCE.getAppStore().getSensorFirmwareMajorVersion(), AppServices.INSTANCE.getAppStore().getSensorFirmwareMinorVersion()};
    }
}
