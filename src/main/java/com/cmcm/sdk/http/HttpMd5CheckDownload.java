/*
 * A variant of HttpDownload whose download step can verify the MD5 of the body. When extra is a
 * non-null String, it is taken as the expected hex digest. The input stream is then wrapped in a
 * DigestInputStream, so the digest builds up as chunks are read, and the result is compared
 * case-insensitively once the stream ends. Status codes match the parent's, with 1009 added for a
 * mismatch.
 */
package com.cmcm.sdk.http;

import com.cmcm.sdk.utils.Miscellaneous;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class HttpMd5CheckDownload extends HttpDownload
{
    
    @Override
    protected int urlDownloadImpl(String strurl, ReqNotify req, Object extra) 
    {
        int nRet = 1000;
        HttpURLConnection httpConnection = null;
        InputStream finStream = null;
        // The cast sits outside the try, so a non-String extra throws ClassCastException up to
        // downloadData, which reports it as 1017; null skips verification.
        String strMd5 = (String) extra;
        
        try
        {
            URL url = new URL(strurl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(HTTP_TIMEOUT);
            httpConnection.setReadTimeout(HTTP_TIMEOUT);
            httpConnection.setUseCaches(false);
            httpConnection.connect();
            if (httpConnection instanceof HttpURLConnection)
            {
                int nCode = httpConnection.getResponseCode();
                if (nCode >= HttpURLConnection.HTTP_BAD_REQUEST)
                {
                    // HTTP error status is reported offset by 2000
                    return 2000 + nCode;
                }
            }
            finStream = httpConnection.getInputStream();
            MessageDigest md5Check = null;
            
            if (strMd5 != null)
            {
                md5Check =  MessageDigest.getInstance("MD5");
                // Wrapping after getInputStream means only body bytes are hashed, and since the
                // loop reads through the wrapper, every chunk written to the file is also
                // digested.
                finStream = new DigestInputStream(finStream, md5Check);
            }
            
            int ndata = 0;
            byte[] buffer = new byte[8192];
            while ((ndata = finStream.read(buffer)) > 0)
            {
                nRet = req.urlDown(buffer, ndata);
                if (nRet != 1000)
                {
                    return nRet;
                }
                mDownObserver.downloadObserver(
                        2, 1000, 
                        mRecved, null);
                this.mRecved += ndata;
                appendBytes(buffer);
            }
            
            // Reached only when the loop ran to end of stream; an early return from a stop or
            // write failure skips verification.
            if (md5Check != null)
            {
                String strRealMd5 = Miscellaneous.encodeHex(
                        md5Check.digest());
                // compareToIgnoreCase lets the expected digest be given in upper or lower case
                // hex.
                if (strRealMd5.compareToIgnoreCase(strMd5) != 0)
                { 
                    return 1009;
                }
            }
        }
        catch (UnknownHostException e)
        {
            this.mErrorDes = e.getMessage();
            return 1011;
        }
        catch (SocketTimeoutException e)
        {
            this.mErrorDes = e.getMessage();
            return 1019;
        }
        catch (IOException e)
        {
            this.mErrorDes = e.getMessage();
            return 1020;
        }
        catch (Exception e)
        {
            // This catch also receives any failure to obtain the MD5 MessageDigest; unlike the
            // other catches it leaves mErrorDes unchanged.
            return 1010;
        }
        finally
        {
            if (finStream != null)
            {
                try
                {
                    finStream.close();
                }
                catch (IOException e)
                {
                }
            }
            if (httpConnection != null)
            {
                httpConnection.disconnect();
            }
        }
        
        return 1000;
    }
}
