/*
 * Posts a form-encoded body to a URL over HttpURLConnection, reads the reply as text, and can
 * parse that text into an org.json array or object. Both JSON helpers call loadUrl. They return
 * null when it returns null or when the text does not parse, so callers see null for any network
 * or format failure.
 */
package com.tordedex.blazingteens.game;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
    /**
     * Returns null both when the request fails and when the reply is not a JSON array; for
     * example, a reply of {"a":1} gives null.
     */
    public static JSONArray getJsonArrayFromUrl(String _url, String rawData) {
        try {
        	String result = loadUrl(_url, rawData);
        	if (result == null) return null;
            return new JSONArray(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
	/**
	 * 根据URL返回一个JSON对象
	 * 
	 * @param _url
	 *            指定的URL
	 * @return JSONObject
	 */
	public static JSONObject getJsonFromUrl(String _url, String rawData) {
		try {
			String result = loadUrl(_url, rawData);
			if (result == null) return null;
			return new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the reply body with its line breaks dropped, because readLine strips them and the
	 * lines are appended back to back. Returns null for a malformed URL or for any exception
	 * during connect, write or read.
	 */
	public static String loadUrl(String _url, String rawData) {
		System.out.println("loadUrl==>_url="+_url+"; rawData="+rawData);
		// A null body is sent as an empty POST rather than skipped.
		if(rawData==null) rawData="";
		HttpURLConnection urlConnection = null;
		InputStreamReader in = null;
		String result = null;

		try {
			URL url = null;
			try {
				url = new URL(_url);
			} catch (Exception e1) {
				System.out.println("loadUrl==>resuerr=");
				e1.printStackTrace();
			}
			if (url != null) {
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				urlConnection.setRequestProperty("Charset", "utf-8");

				System.out.println("connect before");
				DataOutputStream _out = new DataOutputStream(urlConnection
						.getOutputStream());
				// writeBytes sends only the low byte of each char, so the body goes out as one
				// byte per character.
				_out.writeBytes(rawData); 
				System.out.println("connect after");
				_out.flush();
				_out.close();

				in = new InputStreamReader(urlConnection.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				StringBuffer strBuffer = new StringBuffer();
				String line;
				while ((line = buffer.readLine()) != null) {
					strBuffer.append(line);
				}
				result = strBuffer.toString();
			} else {
				result = null;
			}
		} catch (Exception e) {
			System.out.println("loadUrl==>resuerr=");
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println("loadUrl==>result="+result);
		return result;
	}

	private static int getInt(byte[] data) {
		int sum = 0;
		if (data == null) {
			sum = -1;
		} else {
			for (int i = 0; i < data.length; i++) {
				sum += (data[i] & 0xFF) << 8 * i;
			}
		}
		return sum;
	}
}
