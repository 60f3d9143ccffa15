/*
 * Points ElevationService at a local ElevationStub and checks the elevation returned for two
 * places, and 0 for a refused request.
 */
package com.jalvirix.elevation;

import static org.junit.Assert.assertEquals;

import com.jalvirix.stubs.ElevationStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class ElevationServiceTest {
    @Test
    public void elevationOfTheNearestPlaceAndZeroForAFailedAnswer() throws Exception {
        HttpServer stub = ElevationStub.start(0);
        try {
            // baseUrl is static, so the address stays in force for later calls in the same JVM.
            ElevationService.baseUrl = "http://127.0.0.1:" + stub.getAddress().getPort();
            assertEquals(1987.0, ElevationService.fetchElevation(49.23, 19.98, "key"), 0.0);
            assertEquals(-430.0, ElevationService.fetchElevation(31.5, 35.5, "key"), 0.0);
            // A latitude of 91 is out of range, so the server answers 400, and the service is
            // expected to return 0 rather than throw.
            assertEquals(0.0, ElevationService.fetchElevation(91, 19.98, "key"), 0.0);
        } finally {
            stub.stop(0);
        }
    }
}
