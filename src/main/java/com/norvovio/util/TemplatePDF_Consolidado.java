/*
 * Writes an A4 PDF that lists a set of CotDetalle lines with item number, article id, description
 * and quantity, followed by a row with the total quantity. The file goes into the same
 * gh_cotizaciones folder under the app's external files directory. generatePDF runs a fixed
 * sequence: open the file and the PdfWriter, add the metadata, the centered title, then the table,
 * and close. The document and paragraph fields carry state between these steps, and any exception
 * is logged and reported as a false return value.
 */
package com.norvovio.util;

import android.util.Log;

import com.norvovio.act.SendCotizActivity;
import com.norvovio.bean.CotDetalle;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class TemplatePDF_Consolidado {

    /**
     * Used only to reach the application context for the external files directory.
     */
    SendCotizActivity act;
    /**
     * Read once by createTable, in iteration order, to fill the rows and add up the quantities.
     */
    List<CotDetalle> listaCotDet;

    private Document document;
    private File pdfFile;
    private Paragraph paragraph;
    private Font fHeader;
    private Font fTitle;
    private Font fText;
    private Font fFooter; // font footer

    /**
     * The four titles set the table's column count and must stay in step with the four widths in
     * createTable.
     */
    private String[] header = {"N°", "Id Artículo", "Artículo", "Cantidad"};

    public TemplatePDF_Consolidado(SendCotizActivity act, List<CotDetalle> listaCotDet) {
        this.act = act;
        this.listaCotDet = listaCotDet;
        fHeader = new Font(Font.FontFamily.HELVETICA, 9.0f, Font.BOLD);
        fTitle = new Font(Font.FontFamily.HELVETICA, 12.0f, Font.BOLD);
        fText = new Font(Font.FontFamily.HELVETICA, 8.0f);
        fFooter = new Font(fText);
        fFooter.setStyle(Font.BOLD);
    }

    /**
     * filename is given without an extension, since ".pdf" is appended, and an existing file with
     * that name is replaced. copContable is used only inside the title text.
     */
    public boolean generatePDF(String filename, String copContable) {
        boolean c = true;
        try {
            openDocument(filename);

            addMetaData("Distribuidora Modelo ", " Consolidado de artículos. ",
                    "Distribuidora Modelo");
            addHeaderDocument(copContable);
            createTable(header);

            closeDocument();
        } catch (Exception e) {
            // Any failure ends here with a false return; closeDocument is not reached on this
            // path.
            Log.e("ghPdf", e.getMessage());
            c = false;
        }
        return c;
    }

    private void openDocument(String prefix) throws DocumentException, IOException {
        // Creating document and an instance of WriterPDF
        createFile(prefix);
        document = new Document(PageSize.A4);
        // The writer must be bound to the document before open is called.
        PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
        document.open();
    }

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
        // Delete then create leaves a fresh empty file, so rerunning with the same filename
        // overwrites the previous PDF.
        if (pdfFile.exists()) {
            pdfFile.delete();
        }

        pdfFile.createNewFile();
    }

    private void addMetaData(String title, String subject, String author) {
        document.addTitle(title);
        document.addSubject(subject);
        document.addAuthor(author);
    }

    public void addHeaderDocument(String copContable) throws DocumentException, IOException {
        paragraph = new Paragraph();
        // With copContable "A01", the title reads "Consolidado de artículos de A01" in bold 12 pt,
        // centered above the table.
        paragraph.add(new Phrase("Consolidado de artículos de " + copContable, fTitle));
        paragraph.setAlignment(Element.ALIGN_CENTER);
        paragraph.setSpacingAfter(10);
        document.add(paragraph);
    }

    /**
     * Exceptions here are logged and rethrown, so generatePDF returns false if the table fails.
     * The four widths must match the four header entries.
     */
    private void createTable(String[] header) throws DocumentException {
        try {
            int i = 0;
            paragraph = new Paragraph();
            paragraph.setFont(fText);

            PdfPTable pdfTable = new PdfPTable(header.length);
            pdfTable.setWidthPercentage(100);
            // The widths add up to 100, and the description column takes 70% of the width.
            pdfTable.setWidths(new int[]{5, 10, 70, 15});
            pdfTable.setHeaderRows(1);

            // Define templates
            PdfPCell templateCellN = new PdfPCell(); // plantilla para columna Númeration
            templateCellN.setHorizontalAlignment(Element.ALIGN_CENTER);
            templateCellN.setVerticalAlignment(Element.ALIGN_MIDDLE);
            templateCellN.setFixedHeight(12f);

            PdfPCell templateCellId = new PdfPCell();
            templateCellId.setHorizontalAlignment(Element.ALIGN_CENTER);
            templateCellId.setVerticalAlignment(Element.ALIGN_MIDDLE);
            templateCellId.setFixedHeight(12f);
            templateCellId.setPaddingLeft(3);

            PdfPCell templateCellDesc = new PdfPCell();
            templateCellDesc.setHorizontalAlignment(Element.ALIGN_LEFT);
            templateCellDesc.setVerticalAlignment(Element.ALIGN_MIDDLE);
            templateCellDesc.setFixedHeight(12f);
            templateCellDesc.setPaddingLeft(3);

            PdfPCell templateCellCant = new PdfPCell();
            templateCellCant.setHorizontalAlignment(Element.ALIGN_CENTER);
            templateCellCant.setVerticalAlignment(Element.ALIGN_MIDDLE);
            templateCellCant.setFixedHeight(12f);
            // Only the quantity column is highlighted in green.
            templateCellCant.setBackgroundColor(BaseColor.GREEN);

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
            double cantTotal = 0;
            // nItem grows in the loop's update clause, so numbering starts at 1. An empty list
            // leaves only the header and a total of 0.
            for (Iterator<CotDetalle> tableIterator = listaCotDet.iterator(); tableIterator.hasNext(); nItem++) {
                cotDetalle = tableIterator.next();
                // Agregando número de item
                templateCellN.setPhrase(new Phrase(String.valueOf(nItem), fText));
                pdfTable.addCell(templateCellN);

                // Id articulo
                templateCellId.setPhrase(new Phrase(String.valueOf(cotDetalle.getIdarticulo()), fText));
                // String.valueOf turns the id into text whatever its type is.
                pdfTable.addCell(templateCellId);

                // Agregando descripción
                templateCellDesc.setPhrase(new Phrase(cotDetalle.getArticuloDescripcion(), fText));
                pdfTable.addCell(templateCellDesc);

                // Cantidad
                double cant = cotDetalle.getCantidad();
                String c = cant + "";
                // Whole quantities print without decimals: 4.0 becomes "4", while 1.5 stays "1.5".
                // The total then adds the raw values, so 4 + 1.5 gives 5.5.
                if (cant % 1 == 0) {
                    c = (int) cant + "";
                }
                templateCellCant.setPhrase(new Phrase(c, fText));
                pdfTable.addCell(templateCellCant);

                // Actualizando acumulado de artículos.
                cantTotal = cantTotal + cant;
            }

            // Última fila para el total de artículos
            PdfPCell cellSubLast = new PdfPCell();
            // The label spans three columns, so the total cell falls under the Cantidad column and
            // the 3 + 1 cells complete the row.
            cellSubLast.setColspan(3);
            cellSubLast.setPhrase(new Phrase("Total de artículos: ", fFooter));
            cellSubLast.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cellSubLast.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cellSubLast.setPaddingRight(5);
            cellSubLast.setBorder(0);
            cellSubLast.setFixedHeight(17f);
            pdfTable.addCell(cellSubLast);
            // Celda con la cantidad total
            PdfPCell cellCanTotal = new PdfPCell();
            // The total is formatted by the same rounding helper used for amounts, while each
            // row's quantity uses the whole-number check.
            cellCanTotal.setPhrase(new Phrase(util.roundDoubleString(cantTotal), fFooter));
            cellCanTotal.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellCanTotal.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cellCanTotal.setFixedHeight(17f);
            cellCanTotal.setPaddingRight(5);
            pdfTable.addCell(cellCanTotal);

            paragraph.add(pdfTable);
            document.add(paragraph);
        } catch (Exception ex) {
            Log.e("ghPdf", ex.toString());
            throw ex;
        }
    }

    /**
     * Closing finishes the PDF file, so it must be the last step after all content has been added.
     */
    private void closeDocument() {
        document.close();
    }

}
