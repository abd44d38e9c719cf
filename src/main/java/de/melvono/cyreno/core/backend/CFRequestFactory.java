/*
 * Builds Apache HttpClient requests against one of two base URLs, chosen by ApiType. Every request
 * gets gzip Accept-Encoding and the caller's User-Agent. GET puts all parameters in the query
 * string, while POST splits them between query string and form body. The base host comes from the
 * cyreno.server system property if it is set when the class loads, and from a fixed default
 * otherwise.
 */
package de.melvono.cyreno.core.backend;

import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.enums.CFHttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

public class CFRequestFactory
{
    private static String apiUrl = System.getProperty("cyreno.server") != null ? System.getProperty("cyreno.server") + "/api/" : "https://api.service.example/api/";
    private static String restApiUrl = System.getProperty("cyreno.server") != null ? System.getProperty("cyreno.server") + "/restapi/" : "https://api.service.example/restapi/";
    /**
     * Derived from apiUrl at class load, so these callbacks follow the same server property.
     */
    public final static String TWITTER_CALLBACK = apiUrl + "twitterCallback";
    public final static String GOOGLE_CALLBACK = apiUrl + "google_callback";

    public static enum ApiType {
        API, REST_API
    }

    /**
     * Only reorders the arguments for createRequest. It returns null when httpMethod is none of
     * GET, POST, DELETE or PUT, including null.
     */
    public HttpUriRequest getHttpAPIRequest(ApiType apiType, String apiFunction, CFHttpMethod httpMethod, List<NameValuePair> parameters, String httpUserAgent) throws URISyntaxException, UnsupportedEncodingException {
        return createRequest(apiType, httpMethod, apiFunction, parameters, httpUserAgent);
    }

    private HttpUriRequest createRequest(ApiType apiType, CFHttpMethod method, String apiFunction, List<NameValuePair> params, String httpUserAgent) throws URISyntaxException, UnsupportedEncodingException
    {
        HttpUriRequest request = null;

        String baseApiUrl;
        // A null apiType throws NullPointerException from the switch, and any value other than
        // REST_API uses apiUrl.
        switch(apiType){
            case REST_API:
                baseApiUrl = restApiUrl;
                break;
            case API:
            default:
                baseApiUrl = apiUrl;
                break;
        }

        if(method == CFHttpMethod.GET)
        {
            HttpGet myRequest = new HttpGet();
            request = myRequest;

            StringBuilder requestString = new StringBuilder(baseApiUrl + apiFunction);

            if(params != null)
            {
                // Joins names and values with "&" in UTF-8 form encoding, so [a=1, b=x y] gives
                // "a=1&b=x+y". A non-null empty list still appends a bare "?".
                String parameters = URLEncodedUtils.format(params, "UTF-8");
                requestString.append("?");
                requestString.append(parameters);
            }

            URI requestUri = new URI(requestString.toString());

            myRequest.setURI(requestUri);
            // The server may answer gzip-compressed, so whoever reads the response must handle
            // gzip content.
            myRequest.addHeader("Accept-Encoding", "gzip");
            myRequest.addHeader("User-Agent", httpUserAgent);
            Log.d("GET", myRequest.getURI().toString());
        }
        else if(method == CFHttpMethod.POST)
        {
            HttpPost myRequest = new HttpPost();
            request = myRequest;

            StringBuilder requestString = new StringBuilder(baseApiUrl + apiFunction);

            List<NameValuePair> getParams = new ArrayList<NameValuePair>();
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();

            if(params != null)
            {
                // "sessionkey" goes to both the query string and the body, because no continue
                // follows it. "response" goes only to the query, and every other pair only to the
                // body. For example, [sessionkey=k, response=r, q=1] gives URL
                // "...?sessionkey=k&response=r" and body "sessionkey=k&q=1".
                for(NameValuePair nvp : params)
                {
                    if(nvp.getName().equals("sessionkey"))
                    {
                        getParams.add(nvp);
                    }
                    if(nvp.getName().equals("response"))
                    {
                        getParams.add(nvp);
                        continue;
                    }
                    postParams.add(nvp);
                }
            }

            // When no query parameters were picked out, the URL gets no "?" at all.
            if(getParams.size() > 0)
            {
                String parameters = URLEncodedUtils.format(getParams, "UTF-8");
                requestString.append("?");
                requestString.append(parameters);
            }

            if(postParams.size() > 0)
            {
                // Without a charset argument the form entity is encoded as ISO-8859-1, the same as
                // the client's content charset. Its constructor declares
                // UnsupportedEncodingException, which is why the method throws it.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams);
                myRequest.setEntity(entity);
            }

            URI requestUri = new URI(requestString.toString());
            myRequest.setURI(requestUri);
            myRequest.addHeader("Accept-Encoding", "gzip");
            myRequest.addHeader("User-Agent", httpUserAgent);
        }
        else if(method == CFHttpMethod.DELETE)
        {
            HttpDelete myRequest = new HttpDelete();
            request = myRequest;

            myRequest.addHeader("Accept-Encoding", "gzip");
            myRequest.addHeader("User-Agent", httpUserAgent);
        }
        else if(method == CFHttpMethod.PUT)
        {
            HttpPut myRequest = new HttpPut();
            request = myRequest;

            myRequest.addHeader("Accept-Encoding", "gzip");
            myRequest.addHeader("User-Agent", httpUserAgent);
        }

        return request;
    }
}
