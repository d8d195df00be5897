package example.reportflutterplugin.kinfoc;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * 文件存储器
 *
 */
public class FileStore {
    
    private Context context=null;
    
    public FileStore(Context context)
    {
        this.context=context;
    }
    
    /**
     * 以加独占锁的方式写文件，若当前正在写入，会失败
     * @throws IOException 
     */
    public boolean writeLocked(String subdir, String filename,byte[] content) throws IOException
    {
        boolean writeStatus=false;
        String pathName=PathUtils.getStorePath(context);
        // Without a storage root nothing is opened and false is returned.
        if(TextUtils.isEmpty(pathName)==true){
            return false;
        }
        File file=new File(pathName+File.separatorChar+subdir,filename);
        // If the subdirectory does not exist, this throws, and the caller gets an IOException.
        // Opened for append so that the contents are cut only once the lock is held.
        FileOutputStream output=new FileOutputStream(file,true);
        FileLock lock=null;
        try
        {
            // tryLock returns null while another process holds the lock. In that case the write is
            // skipped, the file is left as it was and false is returned instead of blocking.
            lock=output.getChannel().tryLock();
            if(lock!=null){
                output.getChannel().truncate(0);
                output.write(content);
                writeStatus=true;
            }
        }catch (Throwable e) {
            writeStatus=false;
        }finally{
            if(lock!=null){
                lock.release();
            }
            output.close();
        }
        return writeStatus;
    }
    
    /**
     * 读取文本文件
     * @param file 要读取的文件名
     * @throws IOException 
     */
    public static byte[] readFile(File file) throws IOException
    {
        FileInputStream input=new FileInputStream(file);
        try{
            // available() only sets the copy buffer size, capped at 1024 bytes. The loop still
            // reads to the end of the file.
            int size=input.available();
            if(size>1024)
            {
                size=1024;
            }
            // A file that reports zero available bytes gives null, not an empty array.
            if(size<=0)
            {
                return null;
            }
            
            byte[] buffer=new byte[size];  
            ByteArrayOutputStream output=new ByteArrayOutputStream();
            int count;
            while((count = input.read(buffer)) != -1){  
                output.write(buffer, 0, count);  
            } 
            return output.toByteArray();
        }finally{
            input.close();
        }
        
    }
    
}
