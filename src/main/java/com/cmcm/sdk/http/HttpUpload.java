/*
 * Sends one form-encoded POST and maps its outcome to an internal result code. uploadData wraps
 * urlUploadImpl, calling the observer with event 1 before and event 3 plus the code after, and
 * turns 1000 into true. It writes the inherited mUrl, mDownObserver and mErrorDes, so an instance
 * should serve one call at a time; HttpThreadPool makes a new one per report.
 */
package com.cmcm.sdk.http;

import android.text.TextUtils;

import com.cmcm.sdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpUpload extends Download
{

	protected StringBuilder mSb = null;
	
    public HttpUpload()
    {
		super();
    }
    
	/**
	 * No request is made; it returns true for any input.
	 */
	@Override
	public boolean downloadData( String sUrl, String strSavePath, DownloadObserver observer, Object param )
	{
		return true;
	}
	
	/**
	 * 以 POST 方式上报参数，结果码为 1000 时返回 true
	 */
	public boolean uploadData( String sUrl, String strSavePath, DownloadObserver observer, Object param )
	{
		boolean bRet = true;
		mUrl = sUrl;
		// A null URL returns false before the observer is stored or called.
		if( sUrl == null ) {
			return false;
		}
		
		mDownObserver = observer;
		try 
		{
			mDownObserver.downloadObserver( 1, 1000, 0, null );
			LogUtils.d("sUrl: "+sUrl+" \nparam: "+param);
			int nError = urlUploadImpl( sUrl, param );
			LogUtils.d("========上报结果====："+nError);
			if( nError != 1000 )
			{
				bRet = false;
				mDownObserver.downloadObserver( 3, nError, mRecved, mErrorDes );
			}
			else
			{
				mDownObserver.downloadObserver( 3, nError, mRecved, null );
			}
		} catch (Exception e) {
			// Exceptions from urlUploadImpl or the observer become 1017, a code urlUploadImpl
			// never returns.
			mDownObserver.downloadObserver( 3, 1017, mRecved, null );
			bRet = false;
		}
		return bRet;
	}
	
	protected static final int HTTP_TIMEOUT = 30*1000;
	// 返回码：1000 成功，2000 服务端失败，1001 参数错误，1011 DNS，1019 超时，1020 IO 异常，1010 其他异常
	protected int urlUploadImpl(String sUrl, Object param) {
		// Null or non-String payloads give 1001 without opening a connection.
		if (param == null || !(param instanceof String)) {
			return 1001;
		}
		
		HttpURLConnection urlConnection = null;
	    InputStream inputStream = null;
	    DataOutputStream output = null;
        BufferedReader br = null;
        
        try {
        	int code=500;
            URL url = new URL(sUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_TIMEOUT);
            urlConnection.setReadTimeout(HTTP_TIMEOUT);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // getBytes() uses the platform default charset, UTF-8 on Android, matching the Charset
            // header.
            byte[] paramBytes = ((String)param).getBytes();
            output = new DataOutputStream(urlConnection.getOutputStream());
            output.write(paramBytes, 0, paramBytes.length);
            output.flush();
            // HttpURLConnection throws an IOException here for HTTP error statuses, so those
            // usually end as 1020 rather than 2000.
            inputStream=urlConnection.getInputStream();
            if (inputStream!=null) {
                br = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                StringBuffer sb = new StringBuffer("");
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                String body = sb.toString();
                // A non-empty body must be JSON: optInt defaults to 0, so an object without code
                // counts as 1000, and a non-JSON body throws and yields 1010.
                if (!TextUtils.isEmpty(body)) {
                    JSONObject dataJson = new JSONObject(body);
                    code = dataJson.optInt("code");
                    if (code == 0) {
                        return 1000;
                    }
                    return 2000;
                }
                // An empty body falls back to the HTTP status, where any 2xx is success.
                code=urlConnection.getResponseCode();
                if (code >= 200 && code < 300) {
                    return 1000;
                } else {
                    return 2000;
                }
                
            }else{
            	code=urlConnection.getResponseCode();
            }
            // Reached only when getInputStream returned null.
            if(code>=200&&code<300){
            	return 1000;
            }else{
            	return 2000;
            }
        } catch (java.net.UnknownHostException e) {
        	mErrorDes = e.getMessage();
        	return 1011;
        } catch (java.net.SocketTimeoutException e) {
        	mErrorDes = e.getMessage();
        	return 1019;
        } catch (java.io.IOException e) {
        	mErrorDes = e.getMessage();
        	return 1020;
        } catch (Exception e) {
        	mErrorDes = e.getMessage();
        	return 1010;
        } finally {
            if (inputStream != null) {
            	try {
            		inputStream.close();
				} catch (IOException e) {
				}
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }
	}

	
}
