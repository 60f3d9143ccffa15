/*
 * Looks up the elevation at one latitude/longitude pair from a JSON web service and returns it as
 * a double. Any HTTP status other than 200 yields 0.
 */
package com.jalvirix.elevation;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvirix.network.HttpUtil;

public class ElevationService {
    /** The elevation web service's base address; runs and tests point it at a stand-in. */
    public static String baseUrl = "https://maps.googleapis.com";

    public static double fetchElevation(double latitude,double longitude,String key) throws IOException, JSONException{
        String url = baseUrl + "/maps/api/elevation/json?locations="+latitude+","+longitude+"&key="+key;
        StringBuffer res=new StringBuffer();
        int statusCode=HttpUtil.get(url, res);
        if (statusCode == HttpURLConnection.HTTP_OK){
            String json=res.toString();
            JSONObject object = new JSONObject(json);
            JSONArray results = object.getJSONArray("results");
                // Only the first result is read. An empty results array makes getJSONObject(0)
                // throw JSONException, which passes up to the caller.
                JSONObject result = results.getJSONObject(0);
                String elevation=result.getString("elevation");
                return Double.parseDouble(elevation);
        }
        return 0;
    }
}
