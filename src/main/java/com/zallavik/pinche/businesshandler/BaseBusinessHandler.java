/*
 * Sends JSON or multipart POST requests to the app's servlets and returns the response body as a
 * string. The handle methods build the URL from a base address plus the servlet name, choose https
 * or http, and attach the stored cookie when role is set, then delegate to private requestHttp
 * overloads. The byte-array and File overloads wrap their data in a multipart entity and funnel
 * into one multipart sender, while JSON goes through its own sender. Each request uses a fresh
 * client whose connection manager is shut down afterwards, and a login call whose reply has ret 0
 * saves that client's cookies.
 */
package com.zallavik.pinche.businesshandler;

import android.util.Log;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheConstant;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.util.PincheTools;
import com.zallavik.pinche.util.SSLSocketFactoryEx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// 商务逻辑基类
public class BaseBusinessHandler {

    /**
     * Always https, whatever role is; role only decides whether the saved cookie is sent.
     */
    protected String handleHttpsRequest(String servlet, String param,
            boolean role, boolean login) {
        StringBuffer sb = new StringBuffer(PincheConstant.HTTPS_URL);
        sb.append(servlet);

        String cookie = null;

        if (role)
            cookie = PincheTools.getCookie();

        // 发出此次请求
        return requestHttp(sb.toString(), param, cookie, login, true);
    }

    /**
     * Multipart form of the above, also always https; fileData may be null to send only params.
     */
    protected String handleHttpsRequest(String servlet,
            Map<String, String> params, byte[] fileData, String[] fileInfo,
            boolean role, boolean login) {
        StringBuffer sb = new StringBuffer(PincheConstant.HTTPS_URL);
        sb.append(servlet);

        String cookie = null;

        if (role)
            cookie = PincheTools.getCookie();

        return requestHttp(sb.toString(), params, fileData, fileInfo, cookie,
                true, login);
    }

    protected String handleHttpRequest(String servlet, String param,
            boolean role, boolean login) {
        // A call that carries the session cookie goes over https, as login does.
        StringBuffer sb = new StringBuffer(role ? PincheConstant.HTTPS_URL
                : PincheConstant.HTTP_URL);
        sb.append(servlet);

        String cookie = null;

        if (role)
            cookie = PincheTools.getCookie();

        // The JSON sender takes login before https, the reverse of the multipart senders' order,
        // so arguments must be passed to match each signature.
        return requestHttp(sb.toString(), param, cookie, login, role);
    }

    /**
     * fileInfo holds the part name at index 0 and the file name at index 1.
     */
    protected String handleHttpRequest(String servlet,
            Map<String, String> params, byte[] fileData, String[] fileInfo,
            boolean role, boolean login) {
        StringBuffer sb = new StringBuffer(role ? PincheConstant.HTTPS_URL
                : PincheConstant.HTTP_URL);
        sb.append(servlet);

        String cookie = null;

        if (role)
            cookie = PincheTools.getCookie();

        return requestHttp(sb.toString(), params, fileData, fileInfo, cookie,
                role, login);
    }

    /**
     * Sends a File as a part named filekey; with a null file only the params are posted.
     */
    protected String handleHttpRequest(String servlet,
            Map<String, String> params, File file, String filekey,
            boolean role, boolean login) {
        StringBuffer sb = new StringBuffer(role ? PincheConstant.HTTPS_URL
                : PincheConstant.HTTP_URL);
        sb.append(servlet);

        String cookie = null;

        if (role)
            cookie = PincheTools.getCookie();

        return requestHttp(sb.toString(), params, file, filekey, cookie, role,
                login);
    }

    /**
     * post请求，发送json数据
     * 
     * @param url
     *            链接地址
     * @return 返回值
     */
    private String requestHttp(String url, String jsonMsg, String cookie,
            boolean login, boolean https) {
        System.err.println("request url is " + url);

        String result = null;
        DefaultHttpClient httpClient = null;
        // https needs the client that trusts the bundled certificate; plain http uses a default
        // client.
        if (https)
            httpClient = getNewHttpClient();
        else
            httpClient = new DefaultHttpClient();

        try {
            StringEntity se = new StringEntity(jsonMsg, HTTP.UTF_8);
            HttpPost hp = new HttpPost(url);

            if (cookie != null)
                hp.setHeader("Cookie", cookie);

            hp.setHeader("Content-Type", "application/json");
            hp.setHeader("Content-Encoding", HTTP.UTF_8);

            hp.setEntity(se);

            HttpResponse hr = httpClient.execute(hp);

            result = handleResponse(hr);

            // Only login calls inspect the body: it must be JSON with an int ret, and ret 0 saves
            // the client's cookies before the client is shut down. A non-JSON login reply throws
            // here and becomes a PincheException.
            if (login && result != null) {
                JSONObject jo = new JSONObject(result);
                int ret = jo.getInt("ret");

                if (ret == 0)
                    PincheTools.saveCookie(httpClient);
            }

            System.err.println("response data is " + result
                    + " for request " + url);
        } catch (Exception e) {
            // Every failure, from building the entity to parsing a login reply, is rethrown
            // unchecked as PincheException with the cause.
            throw new PincheException(e);
        } finally {
            // The client is created per call, so its connections are released here whether the
            // request succeeded or not.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * post请求，用于发送文件
     * 
     * @param url
     *            链接地址
     * @param params
     *            post数据
     * @param fileData
     *            文件内容
     * @param fileInfo
     *            参数名及文件名
     * @return 返回值
     */
    private String requestHttp(String url, Map<String, String> params,
            byte[] fileData, String[] fileInfo, String cookie, boolean https,
            boolean login) {
        MultipartEntity postData = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);

        // fileInfo is read only when fileData is non-null, so a null file may come with any
        // fileInfo.
        if (fileData != null) {
            StringBuilder sb = new StringBuilder(fileInfo[1]);
            ContentBody cb = new ByteArrayBody(fileData, sb.toString());
            postData.addPart(fileInfo[0], cb);
        }

        // Both file forms meet in the shared multipart sender below, which adds the text parts and
        // sends.
        return requestHttp(url, params, postData, cookie, https, login);
    }

    private String requestHttp(String url, Map<String, String> params,
            File fileData, String filekey, String cookie, boolean https,
            boolean login) {
        MultipartEntity postData = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);

        if (fileData != null) {
            ContentBody cb = new FileBody(fileData);
            postData.addPart(filekey, cb);
        }

        return requestHttp(url, params, postData, cookie, https, login);
    }

    private String requestHttp(String url, Map<String, String> params,
            MultipartEntity postData, String cookie, boolean https, boolean login) {
        String result = null;
        DefaultHttpClient httpClient = null;
        if (https)
            httpClient = getNewHttpClient();
        else
            httpClient = new DefaultHttpClient();

        try {
            // Each map entry becomes a UTF-8 text part added after any file part; null or empty
            // params add nothing.
            if (params != null && params.size() > 0) {
                Iterator<String> it = params.keySet().iterator();
                if (it != null && it.hasNext()) {
                    while (it.hasNext()) {
                        String key = it.next();
                        postData.addPart(
                                key,
                                new StringBody(params.get(key), Charset
                                        .forName(HTTP.UTF_8)));
                    }
                }
            }

            HttpPost hp = new HttpPost(url);

            if (cookie != null)
                hp.setHeader("Cookie", cookie);

            hp.setEntity(postData);

            HttpResponse hr = httpClient.execute(hp);

            // A non-200 reply yields null here, which skips the login cookie step and is returned
            // to the caller as null.
            result = handleResponse(hr);

            if (login && result != null) {
                JSONObject jo = new JSONObject(result);
                int ret = jo.getInt("ret");

                if (ret == 0)
                    PincheTools.saveCookie(httpClient);
            }

            System.err.println("response data is " + result
                    + " for request " + url);
        } catch (Exception e) {
            throw new PincheException(e);
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Decodes the body as UTF-8 only for status 200; any other status is logged and gives null
     * rather than an exception. Example: a 404 reply returns null and logs a line that starts with
     * Error Response code 404.
     */
    private final String handleResponse(HttpResponse hr) throws IOException {
        String result = null;

        if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            result = EntityUtils.toString(hr.getEntity(), HTTP.UTF_8);
        else {
            StringBuilder sb = new StringBuilder("Error Response code ");
            sb.append(hr.getStatusLine().getStatusCode()).append(" :");
            sb.append(hr.getStatusLine().toString());
            Log.i("", sb.toString());
        }

        return result;
    }

    /**
     * Get a https client which trusts the certificate bundled in assets
     */
    private DefaultHttpClient getNewHttpClient() {
        InputStream inputStream = null;
        try {
            // The certificate file must be present in assets; any failure to read or parse it, or
            // to build the client, becomes a PincheException carrying no cause.
            inputStream = PincheApp.context.getAssets().open("server.crt");
            // 通过assets文件获取Certificate
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate cer = cf.generateCertificate(inputStream);
            // 得到证书的仓库
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // Loading with null creates an empty store, which must be done before an entry can be
            // set.
            trustStore.load(null, null);
            // 把证书放入仓库，取名为“trust”
            trustStore.setCertificateEntry("trust", cer);
            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // These schemes give http port 8080 and https port 8443 as the defaults used when a
            // URL names no port.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 8080));
            schemeRegistry.register(new Scheme("https", sf, 8443));

            // A thread-safe manager is built for each client; requestHttp shuts it down once the
            // request ends.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, schemeRegistry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            throw new PincheException();
        } finally {
            // Close errors are ignored so they cannot replace the returned client or the exception
            // already being thrown.
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }
}
