package in.galronia.advancedshare;

import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareFileHelper {
	private final PluginRegistry.Registrar registrar;
	private final String authority;

	private String filePath;
	private String fileExtension;
	private String mimeType;

	private Uri uri;

	/**
	 * The string is parsed as given; a plain path with no scheme matches neither check, so
	 * hasContent returns false.
	 */
	public ShareFileHelper(PluginRegistry.Registrar registrar, String filepath) {
		this.registrar = registrar;

		this.authority = registrar.context().getPackageName() + ".adv_provider";

		this.filePath = filepath;
		this.uri = Uri.parse(filePath);
	}

	/**
	 * A MIME type passed here is kept by isContentOrFileUri but replaced by the type parsed from a
	 * data URI.
	 */
	public ShareFileHelper(PluginRegistry.Registrar registrar, String filepath, String mimeType){
         this.registrar = registrar;

		 this.authority = registrar.context().getPackageName() + ".adv_provider";

		 this.filePath = filepath;
		 this.uri = Uri.parse(filePath);
		 this.mimeType = mimeType;
	}

	/**
	 * getFileExtensionFromUrl gives an empty string rather than null when there is no extension,
	 * and the type lookup then returns null.
	 */
	private String mimeTypeFromUrl(String url) {
		final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return null;
	}

	public boolean hasContent(){
		return isDataUri() || isContentOrFileUri();
	}

	public boolean isDataUri(){
		if(uri.getScheme() != null && uri.getScheme().equals("data")) {
		  // Takes the media type before the first ';' or ','; e.g. "image/png;base64,..." gives
		  // "image/png".
		  this.mimeType = uri.getSchemeSpecificPart().split("[;,]")[0];
		  return true;
		}else {
		  return false;
	    }
	}

	public boolean isContentOrFileUri(){
		if(uri.getScheme() != null && (uri.getScheme().equals("content") || uri.getScheme().equals("file"))) {
		   if(mimeType == null) {
			   mimeType = mimeTypeFromUrl(uri.toString());
			   if(mimeType == null) {
				   String filePath = getFilePathFromUri(uri);
				   if(filePath == null){ 
					   return false;
				   }
				    mimeType = mimeTypeFromUrl(filePath);
					if(mimeType == null){ 
					   mimeType = "*/*";
					}
			   }
		   }
   
		   return true;
		}else{
		   return false;
		}
 	}

	public String getMimeType(){
		if(mimeType == null){
			 return "*/*";
		}
		 
		return mimeType;
	}

	private String getFilePathFromUri(Uri uri) {
	   	String filePath = null;
	     String[] projection = { MediaStore.MediaColumns.DATA };
	     // loadInBackground runs the query synchronously on the calling thread; the DATA column
	     // holds a file system path, and filePath stays null when no row comes back.
	     Cursor cursor = new CursorLoader(registrar.context(), uri, projection, null, null, null).loadInBackground();
	     try {
	     if (cursor != null && cursor.moveToFirst()) {
	         int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
	         filePath = cursor.getString(columnIndex);
	       }
	     } finally {
	         if (cursor != null) cursor.close();
	     }
        
        return filePath;
	}

	public Uri getShareUri() {
        // Uses whatever MIME type is known at this point; a type with no mapped extension yields
        // null here.
        fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getMimeType());
		
		if(isDataUri()){
			String pathName = registrar.context().getCacheDir().getPath();

			// Names the file by the current epoch second, e.g. 12345678 ms gives "12345".
			String fileName = "" + (System.currentTimeMillis() / 1000);

			// Everything after ";base64," (8 characters) is the payload that Base64.decode turns
			// into the file contents.
			String encodedFileString = uri.getSchemeSpecificPart().substring(uri.getSchemeSpecificPart()
					.indexOf(";base64,") + 8);

			try {
				File file = new File(pathName, fileName + "." + fileExtension);

				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try {
					fileOutputStream.write(Base64.decode(encodedFileString, Base64.DEFAULT));
					fileOutputStream.flush();
				} finally {
					fileOutputStream.close();
				}

				// FileProvider throws IllegalArgumentException if the cache directory is not among
				// the provider's configured paths.
				return FileProvider.getUriForFile(registrar.context(), authority, file);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}else if(isContentOrFileUri()){
			 // Builds a File from the URI's path component and shares it under the same authority.
			 Uri fileUri = Uri.parse(filePath);
			 return FileProvider.getUriForFile(registrar.context(), authority, new File(fileUri.getPath()));
		
		}else {
         	 return null;
	    }
		
	}

}
