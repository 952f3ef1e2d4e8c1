/*
 * Sends HTTP GET requests on a background thread and builds URL-encoded query strings.
 * doInBackground treats each argument as a full URL, sends it, ignores the response and logs
 * failures as warnings. buildQuery joins a map's entries into key=value pairs separated by '&'.
 */
package com.solnora.ozwonder.utils.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequest extends AsyncTask<String, Integer, Void> {
   
	@Override
	protected Void doInBackground(String... params) {
		int count = params.length;
	     for (int i = 0; i < count; i++) {
	    	 // A new client is created for each URL and shut down in the finally block, so one
	    	 // failed request does not stop the next.
	    	 HttpClient httpclient = new DefaultHttpClient();
	    	 try {  	            
	    		    HttpGet httpget = new HttpGet(params[i]);

	    		    // Execute HTTP GET request
	    		    httpclient.execute(httpget);
	    		} catch (Exception e) {
	    			Log.w("HttpRequest",e.getLocalizedMessage());
	    		} finally {
	    			// Releases the client's connection whether or not the request succeeded.
	    			httpclient.getConnectionManager().shutdown();
	    		}
	     }
	     return null;
	}
	
	/**
	 * Returns null for a null map. Values are URL-encoded as UTF-8 but keys are not, and entries
	 * with null values are skipped. Example: {q: "a b"} gives "q=a+b"; pairs appear in the map's
	 * key-set order.
	 */
	public static String buildQuery(HashMap<String,String> args) {
		String query = null;
		if (args != null) {
			try {
				query = "";
				for (int i = 0; i < args.keySet().size(); i++) {
					String key = (String)args.keySet().toArray()[i];
					if (args.get(key) != null) {
						query += key + "=" + URLEncoder.encode(args.get(key),"UTF-8");
						// '&' is added after every written pair except the one at the last key
						// index.
						if (i < args.keySet().size() -1)
							query += "&";
					}
				}
			} catch (UnsupportedEncodingException e) {
				Log.v("SWaves API","failed to build query");
			}
			
		}
		return query;
	}

}
