/*
 * Checks MetProvider's fetching through a local WeatherStub and its parsing of hand-built XML. The
 * XML pairs instant elements (from equal to to) with period elements (from before to), and the
 * tests check how they merge into points, the run of recent points and the six-hour selection.
 */
package com.jalvirix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalvirix.stubs.WeatherStub;
import com.sun.net.httpserver.HttpServer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MetProviderTest {
    /**
     * Every element shares these location attributes; the tests look only at the values inside
     * them.
     */
    private static final String LOCATION = "<location altitude=\"5\" latitude=\"1\" longitude=\"2\">";
    private static final String HUMIDITY = "<humidity value=\"80\"/>";

    /**
     * An instant element carrying every value a point needs. Passing an empty humidity builds one
     * that lacks humidity.
     */
    private static String instant(String time, String humidity) {
        return "<time from=\"" + time + "\" to=\"" + time + "\">" + LOCATION
                + "<temperature value=\"3\"/><windDirection deg=\"90\"/><windSpeed mps=\"4\"/><cloudiness percent=\"50\"/>"
                + "<lowClouds percent=\"1\"/><mediumClouds percent=\"2\"/><highClouds percent=\"3\"/>" + humidity
                + "</location></time>";
    }

    /**
     * A period element ending at to, with precipitation 0.5 and the given symbol id.
     */
    private static String period(String from, String to, String symbol) {
        return "<time from=\"" + from + "\" to=\"" + to + "\">" + LOCATION
                + "<precipitation value=\"0.5\"/><symbol id=\"" + symbol + "\" number=\"4\"/></location></time>";
    }

    /**
     * Sets rawText directly, so parseForecast runs without any fetch.
     */
    private static MetProvider parsed(String times) {
        MetProvider provider = new MetProvider();
        provider.useRawText = true;
        provider.rawText = "<weatherdata><product>" + times + "</product></weatherdata>";
        provider.parseForecast();
        return provider;
    }

    /**
     * An ISO instant h hours after a fixed UTC midnight. Negative h gives hours before it.
     */
    private static String hour(int h) {
        return Instant.parse("2026-12-16T00:00:00Z").plusSeconds(3600L * h).toString();
    }

    @Test
    public void fetchesThroughTheStandInUntilNotModified() throws Exception {
        HttpServer stub = WeatherStub.start(0);
        try {
            MetProvider.baseUrl = "http://127.0.0.1:" + stub.getAddress().getPort();
            MetProvider provider = new MetProvider();
            provider.useRawText = true;
            // The altitude 838 is sent to the server, which writes it into the reply, so
            // responseAltitude reads back as 838.
            provider.setLocation(49.3, 19.95, 838);
            assertTrue(provider.fetchXml().contains("<weatherdata"));
            assertEquals(8, provider.parseForecast().size());
            assertEquals(49.3f, provider.responseLatitude, 0.001f);
            assertEquals(19.95f, provider.responseLongitude, 0.001f);
            assertEquals(838f, provider.responseAltitude, 0f);
            try {
                // The server answers 304 only to a request carrying If-Modified-Since no earlier
                // than its start. The test expects the same provider's second call to meet that
                // and throw, and expects reset() to make the next fetch return the body again.
                provider.fetchXml();
                fail("the second fetch is not modified");
            } catch (MetProvider.NotModifiedException expected) {
            }
            provider.reset();
            assertTrue(provider.fetchXml().contains("<weatherdata"));

            // Here useRawText is left false, so fetchXml returns "" yet parsing still yields 8
            // points. The asserted 215 is not the -10000 that was set, so responseAltitude comes
            // from the reply.
            MetProvider live = new MetProvider();
            live.setLocation(49.3, 19.95, -10000);
            assertEquals("", live.fetchXml());
            assertEquals(8, live.parseForecast().size());
            assertEquals(215f, live.responseAltitude, 0f);

            // A wrong path gets a 404, for which fetchXml returns null.
            MetProvider.baseUrl += "/elsewhere";
            assertNull(new MetProvider().fetchXml());
        } finally {
            stub.stop(0);
        }
    }

    @Test
    public void consecutiveElementsMergeAndRecentPointsStopAtAGap() {
        // Traced: hour 0 with Sun becomes one point. Hour 1 takes Cloud as its 1-hour symbol and
        // Rain, from its (-5, 1) period, as its 6-hour symbol. Hour 3 with Snow is the third
        // point. The two-hour gap between hours 1 and 3 ends the run of recent points, leaving 2.
        MetProvider provider = parsed(instant(hour(0), HUMIDITY) + period(hour(-1), hour(0), "Sun")
                + instant(hour(1), HUMIDITY) + period(hour(0), hour(1), "Cloud") + period(hour(-5), hour(1), "Rain")
                + instant(hour(3), HUMIDITY) + period(hour(2), hour(3), "Snow"));
        assertEquals(3, provider.points.size());
        WeatherPoint first = provider.points.get(0);
        assertEquals(3f, first.temperature, 0f);
        assertEquals("Sun", first.symbolId);
        // no 6-hour element: the 1-hour symbol stands in
        assertEquals("Sun", first.symbolId6h);
        assertEquals("Rain", provider.points.get(1).symbolId6h);
        assertEquals(2, provider.recentPoints.size());
    }

    @Test
    public void aMissingInstantValueFailsTheParse() {
        MetProvider provider = new MetProvider();
        provider.useRawText = true;
        provider.rawText = "<weatherdata><product>" + instant(hour(0), "") + "</product></weatherdata>";
        // A missing humidity value makes parseForecast return null rather than a partial list.
        assertNull(provider.parseForecast());
    }

    @Test
    public void sixHourPointsAreSixHoursApartFromTheNewest() {
        StringBuilder times = new StringBuilder();
        // Thirteen hourly points, hours 0 to 12. Counting back six hours at a time from the newest
        // picks indexes 12, 6 and 0.
        for (int h = 0; h <= 12; h++) {
            times.append(instant(hour(h), HUMIDITY));
        }
        MetProvider provider = parsed(times.toString());
        List<WeatherPoint> expected = new ArrayList<>();
        for (int index : new int[] {0, 6, 12}) {
            expected.add(provider.points.get(index));
        }
        assertEquals(expected, provider.sixHourPoints);
        // two points: each is taken once
        provider = parsed(instant(hour(0), HUMIDITY) + instant(hour(1), HUMIDITY));
        assertEquals(provider.points, provider.sixHourPoints);
    }
}
