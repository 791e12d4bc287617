/*
 * Stand-in for the Cocos2d-x engine's text helper (the engine is not part of this project): the
 * paint for a font, and the text's lines as that paint lays them out.
 */
package org.cocos2dx.lib;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxBitmap {
    /** Line breaks in one form, "\n". */
    public static String refactorString(String str) {
        return str == null ? "" : str.replace("\r\n", "\n").replace('\r', '\n');
    }

    /** Alignment 1 centres the text; any other value keeps it left. */
    public static Paint newPaint(String fontName, int fontSize, int alignment) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        paint.setTextAlign(alignment == 1 ? Paint.Align.CENTER : Paint.Align.LEFT);
        return paint;
    }

    /**
     * The text's lines: split at line breaks, each wrapped where it grows wider than maxWidth (0:
     * no wrap), and no more lines than fit in maxHeight (0: no limit). An empty text has none.
     */
    public static String[] splitString(String text, int maxWidth, int maxHeight, Paint paint) {
        List<String> lines = new ArrayList<String>();
        if (!text.isEmpty()) {
            for (String line : text.split("\n", -1)) {
                while (maxWidth > 0 && paint.measureText(line) > maxWidth) {
                    int count = 1;
                    while (paint.measureText(line, 0, count + 1) <= maxWidth) {
                        count++;
                    }
                    lines.add(line.substring(0, count));
                    line = line.substring(count);
                }
                lines.add(line);
            }
        }
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineHeight = fm.descent - fm.ascent;
        if (maxHeight > 0 && lineHeight > 0 && lines.size() * lineHeight > maxHeight) {
            lines = lines.subList(0, maxHeight / lineHeight);
        }
        return lines.toArray(new String[0]);
    }
}
