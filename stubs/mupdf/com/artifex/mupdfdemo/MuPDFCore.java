/*
 * Stand-in for MuPDF's Android binding (MuPDFCore), which no registry serves. It has only the
 * members this app calls and hands the real work, reading and drawing PDF pages, to Apache PDFBox.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class MuPDFCore {
	private final PDDocument document;
	private final PDFRenderer renderer;

	/**
	 * Throws when the file can't be read as a PDF.
	 */
	public MuPDFCore(Context context, String path) throws Exception {
		document = Loader.loadPDF(new File(path));
		renderer = new PDFRenderer(document);
	}

	public synchronized int countPages() {
		return document.getNumberOfPages();
	}

	/**
	 * The page's size in points.
	 */
	public synchronized PointF getPageSize(int page) {
		PDRectangle box = document.getPage(page).getCropBox();
		return new PointF(box.getWidth(), box.getHeight());
	}

	/**
	 * Draws into bm the patchW x patchH part at patchX, patchY of the page scaled to pageW x pageH,
	 * on white.
	 */
	public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX,
			int patchY, int patchW, int patchH, Cookie cookie) {
		int width = Math.min(patchW, bm.getWidth());
		int height = Math.min(patchH, bm.getHeight());
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		// PDFBox clears the page with the background colour first.
		g.setBackground(Color.WHITE);
		g.translate(-patchX, -patchY);
		PointF size = getPageSize(page);
		try {
			renderer.renderPageToGraphics(page, g, pageW / size.x, pageH / size.y);
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		g.dispose();
		bm.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
	}

	public class Cookie {
		/**
		 * This does nothing here, and drawPage never reads the cookie; in MuPDF destroy frees the
		 * cookie's native memory.
		 */
		public void destroy() {
		}
	}
}
