/*
 * Downloads a URL into a local file over HttpURLConnection and reports progress through the
 * inherited observer. downloadData checks the URL and path, opens the output file and sends event
 * 1. It then calls urlDownloadImpl, which streams 8192-byte chunks through ReqNotify into the
 * file, sending event 2 for each chunk and adding to mRecved. The int status it returns, where
 * 1000 means success, goes out with event 3 and decides the boolean result. Subclasses override
 * urlDownloadImpl to change how the stream is read.
 */
package com.cmcm.sdk.http;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpDownload extends Download
{
    
    /**
     * Used for both the connect and the read timeout, in milliseconds as HttpURLConnection
     * expects.
     */
    protected static final int HTTP_TIMEOUT = 55000;
    protected StringBuilder mSb = null;
    
    /**
     * Sink for each chunk read from the network; its status code lets urlDownloadImpl end the loop
     * on a write failure or a stop request.
     */
    protected class ReqNotify
    {
        FileOutputStream mOs;
        
        public ReqNotify(FileOutputStream filOs)
        {
            this.mOs = filOs;
        }
        
        /**
         * Writes the first nLen bytes, then checks the stop flag, so a chunk arriving after a stop
         * is still written before 1002 is returned; a write IOException returns 1006 without
         * checking the flag, and a null stream only checks the flag.
         */
        public int urlDown(byte[] bData, int nLen)
        {
            if (this.mOs != null)
            {
                try
                {
                    this.mOs.write(bData, 0, nLen);
                }
                catch (IOException e)
                {
                    return 1006;
                }
            }
            
            if (HttpDownload.this.isStopped())
            {
                return 1002;
            }
            
            return 1000;
        }
    }
    
    protected void appendBytes(byte[] bData)
    {
        if (bData == null)
        {
            return;
        }
        else if (mSb == null)
        {
            mSb = new StringBuilder();
        }
    }

    @Override
    public boolean downloadData(String downURL, String saveFilePath,
            DownloadObserver listener, Object extra)
    {
        // The fields are set before validation, so they hold the requested values even when false
        // is returned without any observer event.
        this.mUrl = downURL;
        this.mPath = saveFilePath;
        if (TextUtils.isEmpty(downURL) || TextUtils.isEmpty(saveFilePath))
        {
            return false;
        }
        
        this.mDownObserver = listener;
        boolean bRet = false;
        FileOutputStream filOs = null;
        try
        {
            // Opening the stream creates or truncates the file before any network access, so a
            // failed download can leave an empty or partial file.
            filOs = new FileOutputStream(mPath);
            ReqNotify req = new ReqNotify(filOs);
            this.mDownObserver.downloadObserver(1, 
                    1000, 0, null);
            int nRet = urlDownloadImpl(mUrl, req, extra);
            
            if (nRet != 1000)
            {
                // For thrown failures mErrorDes holds the exception message set in
                // urlDownloadImpl; for HTTP error statuses it keeps whatever value it already had.
                this.mDownObserver.downloadObserver(3, 
                        nRet, mRecved, mErrorDes);
            }
            else
            {
                // once the data is downloaded the result stays successful
                bRet = true;
                // mSb is null when appendBytes never ran, which gives an empty result string
                // rather than null.
                String strResult = mSb == null ? "" : mSb.toString();
                this.mDownObserver.downloadObserver(3, 
                        nRet, mRecved, strResult);
            }
            
        }
        catch (FileNotFoundException e)
        {
            // 1018 marks a file that could not be opened for writing; any other exception,
            // including one thrown by the observer, becomes 1017.
            this.mDownObserver.downloadObserver(3, 
                    1018, mRecved, null);
            e.printStackTrace();
        }
        catch (Exception e)
        {
            this.mDownObserver.downloadObserver(3, 
                    1017, mRecved, null);
        }
        finally
        {
            // The file is closed on every path out of the try block.
            if (filOs != null)
            {
                try
                {
                    filOs.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return bRet;
    }
    
    /**
     * Returns 1000 on success or an error code; the early returns still run the finally block, so
     * the stream and the connection are released on every path.
     */
    protected int urlDownloadImpl(String strurl, ReqNotify req, Object extra)
    {
        int nRet = 1000;
        HttpURLConnection httpConnection = null;
        InputStream finStream = null;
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
            
            int ndata = 0;
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop and leads to the final return
            // of 1000.
            while ((ndata = finStream.read(buffer)) > 0)
            {
                nRet = req.urlDown(buffer, ndata);
                if (nRet != 1000)
                {
                    return nRet;
                }
                // The progress event is sent before mRecved grows, so it reports the bytes
                // received before this chunk: for chunks of 8192 and 100 bytes the events report 0
                // and 8192, and mRecved ends at 8292.
                mDownObserver.downloadObserver(
                        2, nRet, mRecved, null);
                this.mRecved += ndata;
                appendBytes(buffer);
            }
        }
        catch (UnknownHostException e)
        {
            // The catches go from most specific to least: UnknownHostException and
            // SocketTimeoutException are IOException subclasses and would otherwise map to 1020.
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
            this.mErrorDes = e.getMessage();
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
