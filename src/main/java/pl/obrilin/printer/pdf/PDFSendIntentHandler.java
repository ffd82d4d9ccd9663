/*
 * Handles a PDF that is shared or opened through an intent and returns its page items. Content
 * URIs are copied into the app cache directory under the provider's display name, or under a
 * random UUID when none is found, and the resulting file path is passed to PDFHelper. Other URIs
 * are passed on unchanged.
 */
package pl.obrilin.printer.pdf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import pl.obrilin.printer.core.Prefs;
import pl.obrilin.printer.gui.ImageItem;
import pl.obrilin.printer.intent.SendIntentHandler;

public class PDFSendIntentHandler extends SendIntentHandler {

	public static String tryGetContentName(ContentResolver contentResolver, Uri uri) {
	    // Any failure, such as a null cursor or no row, is logged and gives null.
	    try (Cursor cursor = contentResolver.query(uri,new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
	            cursor.moveToFirst();
	            int idx = cursor.getColumnIndex(cursor.getColumnNames()[0]);
	            if (idx>=0){
	                return cursor.getString(idx);
	            }
	    } catch (Exception ignore) {
	        Log.e("content resolver", "unable to get name");
	    }
	    return null;
	}	
	
	public PDFSendIntentHandler(Context context) {		
		super(context);
	}
	
	@Override
	public ImageItem[] handleSend(Intent intent, Prefs prefs){
		// A send intent carries the URI in EXTRA_STREAM, and a view intent carries it as its data.
		Uri pdfUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if(pdfUri == null){
			pdfUri = intent.getData();
		}
		
		try{
		if(pdfUri.toString().startsWith("content://")){
			String name = tryGetContentName(context.getContentResolver(), pdfUri);
			if(name == null){
				name = UUID.randomUUID().toString();
			}
			String file = getAtachement(pdfUri, context, name);
			pdfUri = Uri.parse(file);
		}
		}catch (Exception ex){
			// A null URI makes toString throw; this is only logged, and PDFHelper then returns
			// null for the null URI.
			Log.e(" ATTACHMENT", "Mail attachment failed to resolve");
		}
		
		return PDFHelper.createPDFImageItems(context, prefs, pdfUri);
	}
	
	public String getAtachement(Uri uri, Context context, String name){		
		// keep only the file name so the copy stays inside the cache directory
		if(name!=null){
			name = new File(name).getName();
		}
		if(uri!=null){
			try {		
				InputStream attachment = context.getContentResolver().openInputStream(uri);
		        if(attachment!=null){		        
			        try (attachment; FileOutputStream tmp = new FileOutputStream(context.getCacheDir().getPath() + "/" + name)) {
			        byte[] buffer = new byte[1024];
			        int read;
			        // Copies in 1 KB chunks until read reports no more data, and
			        // try-with-resources closes both streams.
			        while((read = attachment.read(buffer))>0){
			        	tmp.write(buffer, 0, read);
			        }            
			        }
		        }else{
		        	Log.e(" ATTACHMENT", "Mail attachment failed to resolve");
		        }        
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The path is returned whether or not the copy succeeded.
		return context.getCacheDir().getPath() + "/" + name;	
	}
}
