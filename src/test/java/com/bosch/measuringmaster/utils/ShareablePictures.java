package com.bosch.measuringmaster.utils;

import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Lets tests share the files the app writes into the public Pictures folder (PDF and JPEG exports)
 * through its file provider, as on a device.
 */
public final class ShareablePictures {

    private ShareablePictures() {
    }

    /**
     * Places the external storage around the public Pictures folder, as on a device, and drops
     * the storage roots the file provider kept from an earlier test.
     */
    public static void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }
}
