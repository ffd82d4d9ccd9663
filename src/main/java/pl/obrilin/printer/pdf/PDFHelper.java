/*
 * Turns a PDF, given by URI, into one selectable item per page, and those items into print tasks.
 * createPDFImageItems resolves the URI to a file path, opens it through openPDFFile and wraps each
 * page in a PDFImageItem that shares one MuPDFCore. createPrintTasksFromPDF keeps only the
 * selected items and asks each for its task.
 */
package pl.obrilin.printer.pdf;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.artifex.mupdfdemo.MuPDFCore;

import java.util.ArrayList;
import java.util.HashSet;

import pl.obrilin.printer.core.FileUtils;
import pl.obrilin.printer.core.Prefs;
import pl.obrilin.printer.core.PrintManager;
import pl.obrilin.printer.core.PrintTask;
import pl.obrilin.printer.gui.ImageItem;

public class PDFHelper {
	
	/**
	 * Returns null instead of throwing when the core cannot be created; the exception is only
	 * printed.
	 */
	public static MuPDFCore openPDFFile(Context context, String path){
		MuPDFCore core = null;
		try {
			core = new MuPDFCore(context, path);	
		} catch (Exception e) {
			System.out.println(e);
		}
		return core;
	}
	
	public static ImageItem[] createPDFImageItems(Context context, Prefs prefs, Uri pdfUri){
		return createPDFImageItems(context, prefs, pdfUri, null);
	}
	
	public static ArrayList<PrintTask> createPrintTasksFromPDF(PrintManager printManager, Uri pdfUri, HashSet<Integer> onlyPages){
		ArrayList<PrintTask> tasks = new ArrayList<PrintTask>();		
		// Pages left unselected produce no task, and a null array gives an empty list.
		ImageItem[] data = createPDFImageItems(printManager.context, printManager.printer.prefs, pdfUri, onlyPages);
		if(data!=null){
			for(int i = 0; i<data.length; i++){
				ImageItem item = data[i];
				if(item.selected){
					tasks.add(item.getPrintTask(printManager.context, printManager.printer, printManager.mBluetoothService));
				}
			}
		}
		return tasks;		
	}

	public static ImageItem[] createPDFImageItems(Context context, Prefs prefs, Uri pdfUri, HashSet<Integer> onlyPages) {
		ImageItem[] data = null;
		try {
			if (pdfUri!=null) {
				String path = FileUtils.getPath(context, pdfUri);
				MuPDFCore mCore = PDFHelper.openPDFFile(context, path);
				int pages = mCore.countPages();
				ImageItem[] images = new ImageItem[pages];
				for(int j = 0; j<pages; j++){
					PDFImageItem pdfImage = new PDFImageItem("page " + (j + 1), true, mCore, j, prefs);
					images[j] = pdfImage;
					// With a null set every page stays selected; otherwise index j is selected
					// only if j+1 is in the set, so {1,3} selects indexes 0 and 2.
					if(onlyPages!=null){
						if(onlyPages.contains(j+1)){
							pdfImage.selected = true;
						}else{
							pdfImage.selected = false;
						}
					}
				}
				data = images;
				Log.i("", String.valueOf(pages));
			}
		} catch (Exception ex) {
			// Any failure, including an open that returned null, lands here and leaves the result
			// null.
			ex.printStackTrace();
		}
		return data;
	}
}
