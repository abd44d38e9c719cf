/*
 * Builds a new DefaultHttpClient on each call. It uses HTTP/1.1, ISO-8859-1 content charset,
 * Expect: 100-continue and 30-second connect and read timeouts. It routes http on port 80 and
 * https on 443 through a thread-safe connection manager and adds a custom retry handler.
 */
package de.melvono.cyreno.core.backend;

import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.adapters.NoInternetConnectionInterface;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class CFHTTPClient
{
	private static String TAG = CFHTTPClient.class.getSimpleName();

    public static DefaultHttpClient getCFHTTPClient(NoInternetConnectionInterface noInternetConnectionInterface)
    {
        final HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // With expect-continue the client sends the headers first and waits for the server's 100
        // response before sending a request body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        // timeouts
        final int timeoutConnection=30000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        final int timeoutSocket=30000;
        // The socket timeout limits the wait between data packets once connected, separately from
        // the connect timeout above. Both are in milliseconds.
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

        final SchemeRegistry schReg = new SchemeRegistry();

        // https scheme
        final HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

        final SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();

        // The cast restores the X509HostnameVerifier type that setHostnameVerifier needs, because
        // the local is declared as the javax HostnameVerifier. Browser-compatible matching lets a
        // wildcard certificate name cover subdomains at any depth.
        socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
        schReg.register(new Scheme("https", socketFactory, 443));
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // ThreadSafeClientConnManager pools connections so the returned client can be used from
        // several threads at once.
        final ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params,schReg);
        final DefaultHttpClient unsecureClient = new DefaultHttpClient(conMgr, params);

        HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler()
        {
            public boolean retryRequest(IOException exception, int executionCount, HttpContext context)
            {
                boolean retry = false;
                Log.d("AppServiceFlow", "executionCount "+executionCount);
                // executionCount is the number of attempts made so far, so a request runs at most
                // twice. For example, the first failure has count 1 and may be retried, and the
                // second has count 2 and returns false.
                if(executionCount < 2)
                {
                    // An interrupted or timed-out I/O operation is retried once.
                    if(exception instanceof InterruptedIOException)
                    {
                        exception.printStackTrace();
                        //Timeout
                        retry = true;
                    }
                    else if(exception instanceof SocketTimeoutException)
                    {
                        exception.printStackTrace();
                        retry = true;
                    }
                    else if(exception instanceof UnknownHostException)
                    {
                        // Unknown host: no retry
                    }
                    else if(exception instanceof ConnectException)
                    {
                        // no retry
                    }
                    else if(exception instanceof SSLException)
                    {
                        // no retry
                    }
                    else
                    {
                        // Retry only requests without an entity
                        HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
                        // A request that carries a body, such as a POST with a form entity, is not
                        // retried, because resending could repeat its effect. GET and DELETE
                        // requests can be retried.
                        if(!(request instanceof HttpEntityEnclosingRequest))
                        {
                            retry = true;
                        }
                    }
                }
                return retry;
            }
        };
        // Replaces the client's default retry handler, so the retry rules above decide every
        // retry.
        unsecureClient.setHttpRequestRetryHandler(myRetryHandler);
        return unsecureClient;
    }
}
