/*
 * Downloads the weather service's classic XML location forecast for a stored position and turns it
 * into lists of WeatherPoint. fetchXml sends a conditional GET and leaves the body either as the
 * open stream or, with useRawText set, fully read into rawText. parseForecast reads from whichever
 * source useRawText selects, so the flag must match between the two calls. Parsing builds points
 * and then derives sixHourPoints, a thinned series about six hours apart, and recentPoints, the
 * leading hourly run.
 */
package com.jalvirix.weather;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.jalvirix.solar.SunCalculator;

public class MetProvider {
    /**
     * Counts accepted 200 and 203 responses. It is static, so it is shared by all instances and is
     * never reset here.
     */
    public static long requestCount = 0;

    /** The weather service's base address; runs and tests point it at a stand-in. */
    public static String baseUrl = "https://api.met.no";

    /**
     * Device-clock time of the last accepted response, sent as If-Modified-Since on the next
     * fetch. When it is null the request is unconditional.
     */
    public Date lastModified;
    public static int millisPerHour = 60 * 60 * 1000;
    public ArrayList<WeatherPoint> points;
    public ArrayList<WeatherPoint> sixHourPoints;
    public ArrayList<WeatherPoint> recentPoints;
    public InputStream stream;
    public static long lastUpdateMillis = 0;
    public boolean useRawText = false;
    public boolean notModified;
    public String rawText;
    /**
     * Local midnight of the first parsed element's start time. It is filled only while null, so
     * later parses, even after reset, reuse the first value.
     */
    public Date startOfDay;

    double longitude, latitude;
    int altitude;
    public float responseAltitude, responseLatitude, responseLongitude;

    public MetProvider() {
        longitude = 19.51;
        latitude = 50.08;
        altitude = 0;
    }

    public SunCalculator sunCalculator = new SunCalculator();

    public interface Mapper<T, R> {
        R getValue(T var);
    } ;

    public static interface PointFloatGetter {
        float getValue(WeatherPoint point);
    } ;

    /**
     * Reads one attribute of the first descendant with the given tag. A missing tag gives a
     * NullPointerException and an empty or non-numeric value gives a NumberFormatException; either
     * one aborts parseForecast.
     */
    protected float readFloatStrict(Element element, String tag, String attr) {
        NodeList list = element.getElementsByTagName(tag);
        Element node = (Element) list.item(0);
        String val = node.getAttribute(attr);
        return Float.parseFloat(val);
    }

    /**
     * Lenient read for optional fields: any failure reads as 0, so an absent value looks the same
     * as a real zero.
     */
    protected float readFloat(Element element, String tag, String attr) {
        try {
            return readFloatStrict(element, tag, attr);
        } catch (Exception ex) {
        }
        return 0;
    }

    protected String readStringStrict(Element element, String tag, String attr) {
        NodeList list = element.getElementsByTagName(tag);
        Element node = (Element) list.item(0);
        return node.getAttribute(attr);
    }

    protected String readString(Element element, String tag, String attr) {
        try {
            return readStringStrict(element, tag, attr);
        } catch (Exception ex) {
        }
        return "";
    }

    public class NotModifiedException extends Exception {
    }

    public ArrayList<WeatherPoint> parseForecast() {
        WeatherPoint point = null;
        Calendar calendar = Calendar.getInstance();

        try {
            InputStream in = (useRawText) ? new ByteArrayInputStream(rawText.getBytes()) : stream;
            if (in == null) {
                return null;
            }
            //Get the DOM Builder Factory
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            //Get the DOM Builder
            factory.setIgnoringElementContentWhitespace(true);
            try {
                // External general and parameter entities are not resolved. A parser that rejects
                // a feature skips the rest of these settings and parses with its defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();

            //Load and Parse the XML document
            //document contains the complete XML as a Tree.
            Document document = builder.parse(in);

            NodeList nodeList = document.getElementsByTagName("time");

            points=new ArrayList<WeatherPoint>();
            // A placeholder with a null toTime, so the first element always opens a new point. The
            // placeholder itself is never added, and the first real point gets a null
            // previousToTime.
            point = new WeatherPoint();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element) nodeList.item(i);
                String from = element.getAttribute("from");
                String to = element.getAttribute("to");
                Date toD = sdf.parse(to);
                Date fromD = sdf.parse(from);
                // Whole hours from start to end, truncated. An instant element, where from equals
                // to, gives 0; 12:00 to 13:00 gives 1; 12:00 to 18:00 gives 6. Any other length
                // matches no branch below, and its values are skipped.
                long hours = (toD.getTime() - fromD.getTime()) / millisPerHour;
                if (startOfDay == null) {
                    calendar.setTime(fromD);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    startOfDay = calendar.getTime();
                }
                // Consecutive elements with the same end time merge into one point, so the 13:00
                // instant and the 12:00 to 13:00 period fill one object. fromTime comes from the
                // first of them.
                if (point == null || !toD.equals(point.toTime)) {

                    WeatherPoint newPoint = new WeatherPoint();
                    this.points.add(newPoint);
                    if (point != null)
                        newPoint.previousToTime = point.toTime;
                    point = newPoint;
                    point.fromTime = fromD;
                    point.toTime = toD;
                    // Fraction of days since startOfDay: an end 30 hours after it gives 30 / 24 =
                    // 1.25.
                    point.toDayOffset = (point.toTime.getTime() - startOfDay.getTime()) / (24F * millisPerHour); //TODO:Support daylight saving time
                    point.fromDayOffset = (point.fromTime.getTime() - startOfDay.getTime()) / (24F * millisPerHour); //TODO:Support daylight saving time
                    System.out.println("jskw loop" + toD);
                    Element locationElement = (Element) element.getElementsByTagName("location").item(0);
                    responseAltitude = Float.parseFloat(locationElement.getAttribute("altitude"));
                    responseLatitude = Float.parseFloat(locationElement.getAttribute("latitude"));
                    responseLongitude = Float.parseFloat(locationElement.getAttribute("longitude"));
                }
                if (hours == 0) {
                    point.temperature = readFloatStrict(element, "temperature", "value");
                    point.windDirection = readFloatStrict(element, "windDirection", "deg");
                    point.windSpeed = readFloatStrict(element, "windSpeed", "mps");
                    point.cloudiness = readFloatStrict(element, "cloudiness", "percent");
                    point.lowClouds = readFloatStrict(element, "lowClouds", "percent");
                    point.mediumClouds = readFloatStrict(element, "mediumClouds", "percent");
                    point.highClouds = readFloatStrict(element, "highClouds", "percent");
                    point.fog = readFloat(element, "fog", "percent");
                    point.humidity = readFloatStrict(element, "humidity", "value");
                } else if (hours == 1) {
                    point.precipitation = readFloatStrict(element, "precipitation", "value");
                    point.symbolNumber = (int) readFloatStrict(element, "symbol", "number");
                    point.symbolId = readStringStrict(element, "symbol", "id");
                }
                else if (hours == 6) {
                    point.precipitation6h = readFloat(element, "precipitation", "value");
                    point.symbolNumber6h =(int) readFloat(element, "symbol", "number");
                    point.symbolId6h = readString(element, "symbol", "id");
                }
            }
        } catch (Exception ex) {

            // On failure sixHourPoints and recentPoints keep their old lists, and points holds
            // either the earlier list or the partly filled new one.
            Logger.getLogger(MetProvider.class.getName()).log(Level.WARNING, null, ex);
            return null;
        }
        for (WeatherPoint p : points) {
            // Points with no six-hour element fall back to the hourly symbol. A six-hour element
            // without a symbol leaves an empty id, which is not null, so that point gets no
            // fallback.
            if (p.symbolId6h==null){
                p.symbolId6h=p.symbolId;
                p.symbolNumber6h=p.symbolNumber;
            }
        }
        // Walks back from the last point, keeping it and then the point whose end is closest to
        // six hours earlier, again and again. With hourly points ending at hours 0 to 10, the
        // first pass keeps hour 10. It walks back until hour 3 is farther from hour 4 than hour 4
        // was, and resumes at hour 4. The next pass reaches index 0 and keeps hour 0, giving hours
        // 0, 4 and 10.
        sixHourPoints = new ArrayList<WeatherPoint>();
        int i=points.size()-1;
        while (i>=0) {
            point = points.get(i);
            sixHourPoints.add(0, point);
            calendar.setTime(point.toTime);
            calendar.add(Calendar.HOUR_OF_DAY, -6);
            long minMillis = Math.abs(point.toTime.getTime() - calendar.getTimeInMillis());
            i--;
            while (i>0) {
                point = points.get(i);
                // stop once the distance to the target time grows again
                long newMillis = Math.abs(point.toTime.getTime() - calendar.getTimeInMillis());
                if (newMillis > minMillis) {
                    // Here i is one before the closest point. Adding 2, then the decrement at the
                    // bottom of the outer loop, leaves i on that point, so the next pass keeps it
                    // and searches from it.
                    i += 2;
                    break;
                }
                minMillis = newMillis;
                i--;
            }
            if (i==0){
                // the walk reached the start: the first point too is a candidate
                if (Math.abs(points.get(0).toTime.getTime() - calendar.getTimeInMillis()) <= minMillis)
                    point = points.get(0);
                // When the first point is farther from the target, the point last examined is
                // added instead.
                sixHourPoints.add(0, point);
            }
            i--;
        }
        // Leading run of points whose end times are at most one hour apart: ends at 10:00, 11:00,
        // 12:00 and 18:00 keep the first three. toHours truncates, so a gap under two hours still
        // counts as one.
        this.recentPoints=new ArrayList<WeatherPoint>();
        for (WeatherPoint p:this.points){
            if (p.previousToTime!=null && TimeUnit.MILLISECONDS.toHours(p.toTime.getTime()-p.previousToTime.getTime())>1)
                break;
            this.recentPoints.add(p);
        }
        return points;
    }

    /**
     * Clearing lastModified makes the next fetch unconditional. points, rawText, stream and
     * startOfDay are kept.
     */
    public void reset() {
        this.lastModified = null;
        this.recentPoints = null;
        this.sixHourPoints = null;
    }

    public void setLocation(double latitude, double longitude, double altitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        // Altitude is truncated to an int. The value -10000 makes fetchXml leave the altitude
        // parameter out.
        this.altitude = (int) altitude;
        sunCalculator.setLocation(latitude, longitude);
    }

    /**
     * Returns rawText on success, which stays an empty string unless useRawText is set. Returns
     * null on an I/O error or on any status other than 200, 203 or 304, and throws
     * NotModifiedException on 304.
     */
    public String fetchXml() throws NotModifiedException {
    	StringBuilder sb=new StringBuilder();
        this.rawText = "";
    	try {
            String urlString;
            // Locale.US keeps a dot as the decimal separator. %.2f rounds the coordinates, so
            // 50.0849 is sent as 50.08.
            if (altitude != -10000)
                urlString = String.format(Locale.US,baseUrl + "/weatherapi/locationforecast/2.0/classic?lat=%.2f&lon=%.2f&altitude=%d"

            ,this.latitude,this.longitude,this.altitude);
            else
                urlString = String.format(Locale.US,baseUrl + "/weatherapi/locationforecast/2.0/classic?lat=%.2f&lon=%.2f"
            ,this.latitude,this.longitude);

            URL url = new URL(urlString);
            System.out.println("MetProvider:alt=" + this.altitude);
            System.out.println("MetProvider:Url=" + urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            //add request header
            con.setRequestProperty("User-Agent", "JSK Weather 1.0 , weather-app at mail.example");

            int responseCode;

            con.setRequestMethod("GET");

            if (lastModified!=null)
             con.setIfModifiedSince(lastModified.getTime());
            
            con.connect();
            responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
            {
            	this.notModified = true;
                System.out.println("MetProvider:DataNotModified");
            	throw new NotModifiedException();
            }
            else if (responseCode == HttpURLConnection.HTTP_OK || responseCode==HttpURLConnection.HTTP_NOT_AUTHORITATIVE) {
                this.notModified = false;
                if ("gzip".equals(con.getContentEncoding())) {
                    stream = new GZIPInputStream(con.getInputStream());
                } else
                    stream = con.getInputStream();
                lastModified = new Date();
                MetProvider.requestCount += 1;
            }
            else
            {
            	return null;
            }
            

            // With useRawText the stream is read to the end and closed here, with lines joined by
            // newline characters, so parseForecast must read rawText. Otherwise the stream stays
            // open for parseForecast to consume.
            if (useRawText) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(stream));
                String inputLine;


                try {
                    while ((inputLine = in.readLine()) != null) {
                        sb.append(inputLine + "\n");
                    }
                } finally {
                    in.close();
                }
                this.rawText = sb.toString();
            }
            }
	        catch(IOException ie){
	        	 return null;
	        }
	        return this.rawText;
        
    }
}
