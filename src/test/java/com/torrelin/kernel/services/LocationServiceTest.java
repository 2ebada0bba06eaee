/*
 * Robolectric test of the LocationService singleton, which writes each position to the static
 * FlightConfig fields and SPHelper's last location and reports it to its listener. The test grants
 * location permissions, adds an orientation sensor, then calls init() and start() before feeding
 * fixes through the shadow LocationManager. The calls list records each listener callback in
 * order, so the last entry shows the latest report. The time field grows with every fix so each
 * one is newer than the one before.
 */
package com.torrelin.kernel.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.logan.flight.FlightConfig;
import com.torrelin.baselib.configs.PhoneConfig;
import com.torrelin.baselib.utils.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final List<String> calls = new ArrayList<>();
    private long time = 1000;

    /**
     * Accuracy is 5 m and the time rises by 1000 ms per call. Idling the main looper for 1000 ms
     * lets callbacks posted by the service run before the asserts.
     */
    private void fix(LocationManager manager, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(time += 1000);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void fixesHeadingFailoverAndRelease() {
        Application app = RuntimeEnvironment.getApplication();
        // Without these grants the service could not register for location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor must exist for the service to find one and deliver headings.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        LocationService service = LocationService.getInstance();
        service.setOnLocationChangedListener(new LocationService.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(double lat, double lng) {
                calls.add(lat + "," + lng);
            }

            @Override
            public void onPhoneOrientationChanged(float phoneOrientation) {
                calls.add("heading " + phoneOrientation);
            }
        });
        // 11 is a marker: if init() wrote a position, gpsLat would change, and it stays 11 because
        // nothing was saved.
        FlightConfig.gpsLat = 11;
        // Nothing saved and no fix yet: refresh(null) keeps the old state.
        service.init();
        assertNull(SPHelper.getInstance().getLastLocation());
        assertEquals(11, FlightConfig.gpsLat, 0);
        service.start();

        // Outside China the fix is used as it is.
        fix(manager, 48.8566, 2.3522);
        assertEquals(48.8566, FlightConfig.gpsLat, 1e-9);
        assertEquals(2.3522, FlightConfig.gpsLng, 1e-9);
        assertArrayEquals(new double[]{48.8566, 2.3522}, SPHelper.getInstance().getLastLocation(), 1e-9);
        assertEquals("48.8566,2.3522", calls.get(calls.size() - 1));
        assertFalse(PhoneConfig.isInChinaHomeland);

        // Inside China the client gives gcj02; the service converts it back and stores that.
        fix(manager, 39.9042, 116.4074);
        assertTrue(PhoneConfig.isInChinaHomeland);
        // The tolerances are about 5 m: one degree of latitude is about 111 km, and one degree of
        // longitude near 40° latitude is about 85 km. The conversion back is approximate, so exact
        // equality cannot hold.
        assertEquals(39.9042, FlightConfig.gpsLat, 5 / 111000.0);
        assertEquals(116.4074, FlightConfig.gpsLng, 5 / 85000.0);
        assertEquals(39.9042, SPHelper.getInstance().getLastLocation()[0], 5 / 111000.0);

        // Heading from the sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(compass).setValues(new float[]{90f, 0f, 0f}).build());
        assertEquals("heading 90.0", calls.get(calls.size() - 1));

        // Offline the client fails, and the system provider's fix goes through unconverted.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The extra idle lets the service see the lost network before the next fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        fix(manager, 40.0, 116.5);
        assertEquals(40.0, FlightConfig.gpsLat, 1e-9);
        assertEquals(116.5, FlightConfig.gpsLng, 1e-9);
        // The heading of 90 from the sensor event is still held in gpsDirection, because fixes do
        // not overwrite it.
        assertEquals(90, FlightConfig.gpsDirection);

        // release() builds everything again and fixes keep coming.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // After release() the listener set earlier still receives reports, as the last call entry
        // shows.
        service.release();
        fix(manager, 51.5, -0.12);
        assertEquals(51.5, FlightConfig.gpsLat, 1e-9);
        assertEquals("51.5,-0.12", calls.get(calls.size() - 1));
    }
}
