package com.welrotia.jucaihu.helper;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	
	
	public static String HOST = "https://www.sync-service.example/";

	public static String post(String Url, List<NameValuePair> params) throws Exception{
		
		Log.i("SYNC", Url+ " start");
		
		if(!Url.contains("http://")){
			Url = HOST + Url;
		}
		
        HttpPost httppost = new HttpPost(Url);
        // Parameters are sent as a UTF-8 form-encoded body.
        HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8"); 
        httppost.setEntity(entity);
        
        HttpClient httpClient = new DefaultHttpClient();
        // Turns off Expect: 100-continue, so the body is sent without first waiting for the
        // server's interim reply.
        httpClient.getParams().setParameter("http.protocol.expect-continue",false);
		
        HttpResponse response = httpClient.execute(httppost);
        if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
      	  throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
        }
        
        String syncResultString = EntityUtils.toString(response.getEntity(), "utf-8");
        Log.i("SYNC", syncResultString);
        
        Log.i("SYNC", Url + " end");
        

        
        return syncResultString;
	}
	

    public static String get(String url) throws Exception{
        if(!url.contains("http://")){
            url = HOST + url;
        }

        String syncResultString = "";
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        HttpResponse response =  client.execute(httpGet);

        HttpEntity entity = response.getEntity();
        // The status is checked only when the response has a body; with no entity an empty string
        // is returned whatever the status.
        if (entity != null) {
            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){

                throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
            }
            syncResultString = EntityUtils.toString(entity, "utf-8");

        }
        return syncResultString;
    }
}
