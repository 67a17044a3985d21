package com.telrotro.poi.poi2html.word;

import android.text.Html;
import android.util.Base64;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableRow;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Writes a doc, docx or plain text file out as one HTML page with the tags of a BasicSet. The
 * file is the one the BasicSet was built with (its image prefix); pictures are inlined.
 */
public class WordUtils {

    public final BasicSet set;
    public final StringBuilder html = new StringBuilder();

    public WordUtils(BasicSet set) {
        this.set = set;
    }

    public static WordUtils convert(BasicSet set) throws Exception {
        WordUtils utils = new WordUtils(set);
        String path = set.getImagePrefix();
        utils.html.append(set.getHtmlHeader());
        try (InputStream in = new FileInputStream(path)) {
            if (path.endsWith(".docx")) {
                utils.writeDocx(new XWPFDocument(in));
            } else if (path.endsWith(".doc")) {
                utils.writeDoc(new HWPFDocument(in));
            } else {
                utils.writeText(in);
            }
        }
        utils.html.append(set.getHtmlFooter());
        return utils;
    }

    public String getHtml() {
        return html.toString();
    }

    public final void writeText(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            html.append(set.getParagraphOpenTag()).append(Html.escapeHtml(line)).append("</p>");
        }
    }

    public final void writeDocx(XWPFDocument document) {
        for (IBodyElement element : document.getBodyElements()) {
            if (element instanceof XWPFParagraph) {
                writeParagraph((XWPFParagraph) element);
            } else if (element instanceof XWPFTable) {
                html.append(set.getTableOpenTag());
                for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                    html.append(set.getRowOpenTag());
                    for (XWPFTableCell cell : row.getTableCells()) {
                        html.append(set.getCellOpenTag());
                        for (XWPFParagraph paragraph : cell.getParagraphs()) {
                            writeParagraph(paragraph);
                        }
                        html.append("</td>");
                    }
                    html.append("</tr>");
                }
                html.append(set.getTableCloseTag());
            }
        }
    }

    public final void writeParagraph(XWPFParagraph paragraph) {
        boolean center = paragraph.getAlignment() == ParagraphAlignment.CENTER;
        boolean right = paragraph.getAlignment() == ParagraphAlignment.RIGHT;
        html.append(center ? set.getCenterOpenTag() : right ? set.getAlignRightOpenTag() : "");
        html.append(set.getParagraphOpenTag());
        for (XWPFRun run : paragraph.getRuns()) {
            for (XWPFPicture picture : run.getEmbeddedPictures()) {
                writeImage(picture.getPictureData().getPackagePart().getContentType(), picture.getPictureData().getData());
            }
            String text = run.text();
            if (text == null || text.isEmpty()) {
                continue;
            }
            Double size = run.getFontSizeAsDouble();
            writeRun(Html.escapeHtml(text), run.isBold(), run.isItalic(),
                    run.getUnderline() != UnderlinePatterns.NONE, run.getColor(), size == null ? 0 : size.intValue());
        }
        html.append("</p>");
        html.append(center ? "</center>" : right ? "</div>" : "");
    }

    public final void writeDoc(HWPFDocument document) {
        Range range = document.getRange();
        for (int i = 0; i < range.numParagraphs(); i++) {
            Paragraph paragraph = range.getParagraph(i);
            if (paragraph.isInTable()) {
                Table table = range.getTable(paragraph);
                html.append(set.getTableOpenTag());
                for (int r = 0; r < table.numRows(); r++) {
                    TableRow row = table.getRow(r);
                    html.append(set.getRowOpenTag());
                    for (int c = 0; c < row.numCells(); c++) {
                        TableCell cell = row.getCell(c);
                        html.append(set.getCellOpenTag());
                        for (int p = 0; p < cell.numParagraphs(); p++) {
                            writeDocParagraph(cell.getParagraph(p));
                        }
                        html.append("</td>");
                    }
                    html.append("</tr>");
                }
                html.append(set.getTableCloseTag());
                i += table.numParagraphs() - 1;
            } else {
                writeDocParagraph(paragraph);
            }
        }
    }

    public final void writeDocParagraph(Paragraph paragraph) {
        boolean center = paragraph.getJustification() == 1;
        html.append(center ? set.getCenterOpenTag() : "").append(set.getParagraphOpenTag());
        for (int i = 0; i < paragraph.numCharacterRuns(); i++) {
            CharacterRun run = paragraph.getCharacterRun(i);
            String text = run.text().replaceAll("[\\r\\u0007\\u0001]", "");
            if (text.isEmpty()) {
                continue;
            }
            writeRun(Html.escapeHtml(text), run.isBold(), run.isItalic(), run.getUnderlineCode() != 0,
                    null, run.getFontSize() / 2);
        }
        html.append("</p>").append(center ? "</center>" : "");
    }

    public final void writeRun(String text, boolean bold, boolean italic, boolean underline, String color, int points) {
        StringBuilder open = new StringBuilder();
        StringBuilder close = new StringBuilder();
        if (bold) {
            open.append(set.getBoldOpenTag());
            close.insert(0, "</b>");
        }
        if (italic) {
            open.append(set.getItalicOpenTag());
            close.insert(0, "</i>");
        }
        if (underline) {
            open.append(set.getUnderlineOpenTag());
            close.insert(0, "</u>");
        }
        if (color != null && !"auto".equals(color)) {
            open.append(String.format(set.getSpanColorFormat(), "#" + color));
            close.insert(0, "</span>");
        }
        if (points > 0) {
            open.append(String.format(set.getFontSizeFormat(), fontSize(points)));
            close.insert(0, set.getFontCloseTag());
        }
        html.append(open).append(text).append(close);
    }

    /**
     * HTML font sizes 1-7 for a size in points.
     */
    public static int fontSize(int points) {
        if (points <= 8) {
            return 1;
        } else if (points <= 11) {
            return 2;
        } else if (points <= 13) {
            return 3;
        } else if (points <= 16) {
            return 4;
        } else if (points <= 22) {
            return 5;
        } else if (points <= 30) {
            return 6;
        }
        return 7;
    }

    public final void writeImage(String contentType, byte[] data) {
        String src = "data:" + contentType + ";base64," + Base64.encodeToString(data, Base64.NO_WRAP);
        html.append(String.format(set.getImageFormat(), src));
    }
}
