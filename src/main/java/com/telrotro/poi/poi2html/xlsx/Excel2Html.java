/*
 * Builds one standalone HTML page from a workbook, opened read-only with no password. A single
 * formatter and formula evaluator serve every cell, so formula cells show their computed results
 * in the same display format as plain values. Each sheet adds a heading with its escaped name and
 * a bordered table with one row per row index.
 */
package com.telrotro.poi.poi2html.xlsx;

import android.text.Html;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;

/**
 * Writes every sheet of an xls or xlsx workbook out as an HTML table, cells as Excel shows them.
 */
public class Excel2Html {

    public static String convert(File src, String outDir, String imgDir) throws Exception {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/></head><body>");
        // Try-with-resources closes the workbook even when a sheet fails to convert.
        try (Workbook workbook = WorkbookFactory.create(src, null, true)) {
            DataFormatter formatter = new DataFormatter();
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
                Sheet sheet = workbook.getSheetAt(s);
                html.append("<h3>").append(Html.escapeHtml(sheet.getSheetName())).append("</h3>");
                html.append("<table style=\"border-collapse:collapse\" border=1 bordercolor=\"black\">");
                // Row numbers with no stored row still emit an empty tr, so blank lines inside the
                // used range keep their place.
                for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
                    Row row = sheet.getRow(r);
                    html.append("<tr>");
                    if (row != null) {
                        // getLastCellNum is one past the last cell index (or -1 for a row with no
                        // cells, which skips the loop); starting at 0 turns leading missing cells
                        // into empty tds so columns line up across rows.
                        for (int c = 0; c < row.getLastCellNum(); c++) {
                            Cell cell = row.getCell(c);
                            String text = cell == null ? "" : formatter.formatCellValue(cell, evaluator);
                            // Escaping keeps cell text such as "a<b" from being read as markup.
                            html.append("<td>").append(Html.escapeHtml(text)).append("</td>");
                        }
                    }
                    html.append("</tr>");
                }
                html.append("</table>");
            }
        }
        return html.append("</body></html>").toString();
    }
}
