/*
 * Builds an A4 PDF quotation for one Cotizacion and writes it into a gh_cotizaciones folder under
 * the app's external files directory. generateCotizacionPDF runs a fixed sequence: openDocument
 * creates the file and binds an iText Document to a PdfWriter, then come the metadata, the header
 * image, the client information table and the line-item table with a running total, and finally
 * the document is closed. The steps share the document and paragraph fields, so every content step
 * needs openDocument to have run first. Any exception is logged and turned into a false return
 * value.
 */
package com.norvovio.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.norvovio.act.InfoCotizActivity;
import com.norvovio.act.R;
import com.norvovio.bean.Cliente;
import com.norvovio.bean.CotDetalle;
import com.norvovio.bean.Cotizacion;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class TemplatePDF {

	/**
	 * Supplies the resources for the header drawable and the application context for the external
	 * files directory.
	 */
	InfoCotizActivity act;
	Cotizacion cot;

	/**
	 * Assigned only in openDocument and null before that, so the add and close methods must not
	 * run first.
	 */
	private Document document;
	private File pdfFile;
	/**
	 * Each section builder replaces this field with a fresh Paragraph, so no content carries over
	 * between sections.
	 */
	private Paragraph paragraph;
	private Font fHeader;
	private Font fText;
	/**
	 * A bold copy of the 8 pt text font, used for values, subtotals and the total.
	 */
	private Font fSubtotal; // font footer

	/**
	 * createTable takes its column count from this array's length, which must stay at five to
	 * match the five widths it sets.
	 */
	private String[] header = {"N°", "Artículo", "Cantidad", "Precio", "Subtotal"};

	public TemplatePDF(InfoCotizActivity act, Cotizacion cot) {
		this.cot = cot;
		this.act = act;
		fHeader = new Font(Font.FontFamily.HELVETICA, 9.0f, Font.BOLD);
		fText = new Font(Font.FontFamily.HELVETICA, 8.0f);
		fSubtotal = new Font(fText);
		fSubtotal.setStyle(Font.BOLD);
	}

	public boolean generateCotizacionPDF() {
		boolean c = true;
		try {
			Cliente cli = cot.getCliente();
			// With id 15 and RUC 20123456789, the name becomes "GH_COT_15_20123456789", and
			// createFile adds ".pdf"; a repeat run for the same quotation and client replaces the
			// earlier file.
			openDocument("GH_COT_" + cot.getIdcotizacion() + "_" + cli.getRuc());


			addMetaData("Cotizacion Distribuidora Modelo", "Cotización para cliente: " + cli.getRuc(),
					"Distribuidora Modelo");

			// iText lays out flowing elements in the order they are added, so this order fixes the
			// page: image, then client block, then items table.
			addHeaderDocument();
			addBodyTableInformation();
			createTable(header, cot.getDetalle());

			closeDocument();
		} catch (Exception e) {
			// Reached on any failure, such as a null client or an I/O error; closeDocument is
			// skipped on this path.
			Log.e("ghPdf", e.getMessage());
			c = false;
		}
		return c;
	}

	public void addHeaderDocument() throws DocumentException, IOException {

		// Define paragraph
		paragraph = new Paragraph();

		// Get image
		Drawable d = act.getResources().getDrawable(R.drawable.header);
		// The cast needs R.drawable.header to be a bitmap resource; any other drawable type throws
		// ClassCastException, which generateCotizacionPDF catches.
		BitmapDrawable bitDw = ((BitmapDrawable) d);
		Bitmap bmp = bitDw.getBitmap();

		// Image to pdf
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Android ignores the quality argument for lossless PNG, so the bitmap is re-encoded
		// unchanged for Image.getInstance.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		Image image = Image.getInstance(stream.toByteArray());

		// Cambiamos su posición para colocarla en el documento
		int indentation = 0; // Margen izquierdo para la imagen
		// Gives the percentage that stretches the image to the usable width. On A4 (595 pt wide)
		// with iText's default 36 pt margins, the usable width is 523 pt, so a 1046-unit-wide
		// image gets 50.
		float scaler = ((document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin() - indentation) / image.getWidth()) * 100;
		// Fixes the image's lower-left corner at the left margin, 762 pt above the bottom, which
		// is 80 pt below the top of an 842 pt A4 page.
		image.setAbsolutePosition(document.leftMargin(), 762f);
		image.scalePercent(scaler);
		paragraph.add(image);

		// Espaciado
		paragraph.setSpacingAfter(10);

		// Add header paragraph to document
		document.add(paragraph);
	}

	/**
	 * Builds a borderless six-column block with the client, address, route and the two dates.
	 * Every row must fill exactly six columns.
	 */
	private void addBodyTableInformation() throws DocumentException {
		Cliente cliente = cot.getCliente();
		// Define paragraph
		paragraph = new Paragraph();

		// Define main table
		PdfPTable mainTable = new PdfPTable(6);
		mainTable.setWidthPercentage(100);
		// The widths add up to 100, so each one reads as a percentage of the full-width table.
		mainTable.setWidths(new int[]{11, 35, 12, 15, 12, 15});
		mainTable.setHorizontalAlignment(Element.ALIGN_LEFT);

		// Define main cell
		PdfPCell mainCell = new PdfPCell();
		mainCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		mainCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		// Every row is fixed at 12 pt and does not grow, so a long name or address has no extra
		// lines to wrap into.
		mainCell.setFixedHeight(12f);
		mainCell.setPaddingLeft(10);
		mainCell.setBorder(0);

		// Row 1
		mainCell.setPhrase(new Phrase("Cliente:", fText));
		// One cell object serves as a template: addCell copies it, so later changes to its phrase
		// or colspan leave rows already added unchanged. Here 1 + 5 columns complete the row.
		mainCell.setColspan(1);
		mainTable.addCell(mainCell);
		mainCell.setPhrase(new Phrase("[" + cliente.getRuc() + "] " + cliente.getNombres(), fSubtotal));
		mainCell.setColspan(5);
		mainTable.addCell(mainCell);

		// Row 2

		mainCell.setPhrase(new Phrase("Direccion:", fText));
		mainCell.setColspan(1);
		mainTable.addCell(mainCell);
		mainCell.setPhrase(new Phrase(cliente.getDireccion(), fSubtotal));
		mainCell.setColspan(5);
		mainTable.addCell(mainCell);

		// Row 3
		mainCell.setColspan(1);
		// The colspan is reset to 1 because it was left at 5, and this row holds six single-column
		// cells.
		mainCell.setPhrase(new Phrase("Ruta:", fText));
		mainTable.addCell(mainCell);
		mainCell.setPhrase(new Phrase(cliente.getDescruta(), fSubtotal));
		mainTable.addCell(mainCell);

		mainCell.setPhrase(new Phrase("Fch. Cotiz.:", fText));
		mainTable.addCell(mainCell);
		// The quotation date comes from the Cotizacion. The emission date is the current moment's
		// Date.toString() passed through the same formatter.
		mainCell.setPhrase(new Phrase(util.dateFormat(cot.getFechaemision()), fSubtotal));
		mainTable.addCell(mainCell);

		mainCell.setPhrase(new Phrase("Fch. Emisión:", fText));
		mainTable.addCell(mainCell);
		mainCell.setPhrase(new Phrase(util.dateFormat(new Date().toString()), fSubtotal));
		mainTable.addCell(mainCell);

		// Settings paragraph
		paragraph.add(mainTable);
		// The 40 pt gap before this block leaves room under the absolutely positioned header
		// image.
		paragraph.setSpacingBefore(40f);
		paragraph.setSpacingAfter(10f);

		// Add paragraph to document
		document.add(paragraph);

	}

	/**
	 * createFile has to run first so that pdfFile exists when the output stream opens it.
	 */
	private void openDocument(String prefix) throws DocumentException, IOException {
		// Creating document and an instance of WriterPDF
		createFile(prefix);
		document = new Document(PageSize.A4);
		// The writer must be bound to the document before open; the stream stays owned by the
		// writer until the document closes.
		PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
		document.open();
	}

	/**
	 * getExternalFilesDir(null) returns an app-specific directory, or null when shared storage is
	 * not available.
	 */
	private void createFile(String prefix) throws IOException {

		// External Storage:
		File externalStorage = act.getApplicationContext().getExternalFilesDir(null);
		Log.w("distmodelo", "\nExternal file system root: " + externalStorage);

		// Create folder to store PDF cotizacion
		File folder = new File(externalStorage, "gh_cotizaciones");
		if (!folder.exists()) {
			boolean created = folder.mkdirs();
			Log.w("distmodelo", "respuesta creacion: " + created);
		}

		// Define PDF file to folder
		pdfFile = new File(folder, prefix + ".pdf");
		// Deleting and then creating the file gives an empty file each time, so an equal prefix
		// overwrites the previous PDF.
		if (pdfFile.exists()) {
			pdfFile.delete();
		}

		pdfFile.createNewFile();

	}

	/**
	 * Closing finishes and flushes the PDF; a file left unclosed is not a complete document.
	 */
	private void closeDocument() {
		document.close();
	}

	private void addMetaData(String title, String subject, String author) {
		document.addTitle(title);
		document.addSubject(subject);
		document.addAuthor(author);
	}

	/**
	 * Exceptions here are logged and rethrown, so generateCotizacionPDF returns false if the table
	 * fails. The header array must have five entries to match the five widths.
	 */
	private void createTable(String[] header, ArrayList<CotDetalle> table) throws DocumentException {
		try {
			int i = 0;
			paragraph = new Paragraph();
			paragraph.setFont(fText);
			PdfPTable pdfTable = new PdfPTable(header.length);
			pdfTable.setWidthPercentage(100);
			// The five widths add up to 100, and the description column takes 53% of the width.
			pdfTable.setWidths(new int[]{5, 53, 12, 15, 15});
			// Marks the first row as a header, so iText repeats it on each new page when the table
			// splits.
			pdfTable.setHeaderRows(1);

			// Define templates
			PdfPCell templateCellN = new PdfPCell(); // plantilla para columna Númeration
			templateCellN.setHorizontalAlignment(Element.ALIGN_CENTER);
			templateCellN.setVerticalAlignment(Element.ALIGN_MIDDLE);
			templateCellN.setFixedHeight(12f);

			PdfPCell templateCellDesc = new PdfPCell();
			templateCellDesc.setHorizontalAlignment(Element.ALIGN_LEFT);
			templateCellDesc.setVerticalAlignment(Element.ALIGN_MIDDLE);
			templateCellDesc.setFixedHeight(12f);
			templateCellDesc.setPaddingLeft(3);

			PdfPCell templateCellCant = new PdfPCell();
			templateCellCant.setHorizontalAlignment(Element.ALIGN_CENTER);
			templateCellCant.setVerticalAlignment(Element.ALIGN_MIDDLE);
			templateCellCant.setFixedHeight(12f);

			PdfPCell templateCellPrice = new PdfPCell();
			templateCellPrice.setHorizontalAlignment(Element.ALIGN_RIGHT);
			templateCellPrice.setVerticalAlignment(Element.ALIGN_MIDDLE);
			templateCellPrice.setFixedHeight(12f);
			templateCellPrice.setPaddingRight(3);

			PdfPCell templateCellSub = new PdfPCell();
			templateCellSub.setHorizontalAlignment(Element.ALIGN_RIGHT);
			templateCellSub.setVerticalAlignment(Element.ALIGN_MIDDLE);
			templateCellSub.setFixedHeight(12f);
			templateCellSub.setPaddingRight(3);
			// Only the subtotal column gets the green background; the other templates keep the
			// default.
			templateCellSub.setBackgroundColor(BaseColor.GREEN);

			// Creating header
			for (i = 0; i < header.length; i++) {
				PdfPCell cell = new PdfPCell(new Phrase(header[i], fHeader));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cell.setBackgroundColor(BaseColor.ORANGE);
				cell.setFixedHeight(13f);
				pdfTable.addCell(cell);
			}

			// Add values to table
			int nItem = 1;
			CotDetalle cotDetalle;
			double montoTotal = 0;
			// nItem starts at 1 and grows in the loop's update clause, so rows are numbered 1, 2,
			// 3 in list order. An empty list yields only the header and the total row with 0.
			for (Iterator<CotDetalle> tableIterator = table.iterator(); tableIterator.hasNext(); nItem++) {
				cotDetalle = tableIterator.next();
				// Agregando número de item
				templateCellN.setPhrase(new Phrase(String.valueOf(nItem), fText));
				pdfTable.addCell(templateCellN);
				// Agregando descripción
				templateCellDesc.setPhrase(new Phrase(cotDetalle.getArticuloDescripcion(), fText));
				pdfTable.addCell(templateCellDesc);
				// Cantidad
				double cant = cotDetalle.getCantidad();
				String c = cant + "";
				// Whole quantities drop the decimal part: 3.0 prints as "3", while 2.5 stays
				// "2.5".
				if (cant % 1 == 0) {
					c = (int) cant + "";
				}
				templateCellCant.setPhrase(new Phrase(c, fText));
				pdfTable.addCell(templateCellCant);
				// Precio
				templateCellPrice.setPhrase(new Phrase("S/." + " " + util.roundDoubleString(cotDetalle.getPrecio()), fText));
				pdfTable.addCell(templateCellPrice);
				// Agregando subtotal
				double stotal = cotDetalle.getPrecio() * cotDetalle.getCantidad();
				montoTotal += stotal;
				String subtotal = util.roundDoubleString(stotal);
				templateCellSub.setPhrase(new Phrase("S/." + subtotal, fSubtotal));
				pdfTable.addCell(templateCellSub);
			}

			// Última fila para monto total
			PdfPCell cellSubLast = new PdfPCell();
			// The label spans four columns, so the amount cell that follows falls under the
			// Subtotal column and the 4 + 1 cells complete the row.
			cellSubLast.setColspan(4);
			cellSubLast.setPhrase(new Phrase("Monto Total: S/.", fSubtotal));
			cellSubLast.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cellSubLast.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cellSubLast.setPaddingRight(5);
			cellSubLast.setBorder(0);
			cellSubLast.setFixedHeight(17f);
			pdfTable.addCell(cellSubLast);
			// Celda con el monto total
			PdfPCell cellMonto = new PdfPCell();
			// The amount is printed without a currency prefix because the label before it already
			// ends in "S/.".
			cellMonto.setPhrase(new Phrase(util.roundDoubleString(montoTotal), fSubtotal));
			cellMonto.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cellMonto.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cellMonto.setFixedHeight(17f);
			cellMonto.setPaddingRight(5);
			pdfTable.addCell(cellMonto);

			paragraph.add(pdfTable);
			document.add(paragraph);
		} catch (Exception ex) {
			Log.e("ghPdf", ex.toString());
			throw ex;
		}
	}

}
