/*
 * Draws a string into a transparent ARGB_8888 bitmap sized by a TextLayout, returned either as an
 * Android Bitmap or wrapped as a BitmapEx. Text is first broken into lines: one code point per
 * line when vertical, greedy width wrapping when horizontal with a font size and no newline, and
 * otherwise a split on newlines. drawTextLines then fixes the paint size, either from the layout
 * or by shrinking it to fit the widest line. Each line gets an equal vertical slot inside the
 * padding and is drawn with the layout's alignment, with the optional stroke paint drawn over the
 * fill. The paints passed in are changed, since their text size is set during rendering.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.PaintUtils;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.models.TextLayout;

import java.util.ArrayList;

/**
 * 文本位图渲染器
 * 负责将文本渲染为 Bitmap 图像
 */
public class TextBitmapRenderer {

    private static TextBitmapRenderer instance;

    private TextBitmapRenderer() {
    }

    public static TextBitmapRenderer getInstance() {
        if (instance == null) {
            instance = new TextBitmapRenderer();
        }
        return instance;
    }

    /**
     * 渲染文本到 BitmapEx
     *
     * @param textLayout 文本布局信息
     * @param text       文本内容
     * @param textPaint  文本画笔
     * @param strokePaint 描边画笔（可为null）
     * @return BitmapEx 对象
     */
    public BitmapEx renderText(TextLayout textLayout,
                               String text,
                               Paint textPaint,
                               Paint strokePaint) {
        android.graphics.Bitmap bitmap = renderTextToBitmap(textLayout, text, null, textPaint, strokePaint);
        BitmapEx bitmapEx = BitmapEx.createBitmap(bitmap);
        // The source bitmap is recycled right after wrapping and must not be used again.
        bitmap.recycle();
        return bitmapEx;
    }

    /**
     * 将文本渲染为 Bitmap
     *
     * @param textLayout 文本布局信息
     * @param text       文本内容
     * @param id         标识（可为null）
     * @param textPaint  文本画笔
     * @param strokePaint 描边画笔（可为null）
     * @return Bitmap 对象
     */
    public android.graphics.Bitmap renderTextToBitmap(TextLayout textLayout,
                                                      String text,
                                                      String id,
                                                      Paint textPaint,
                                                      Paint strokePaint) {
        int imageWidth = textLayout.getWidth();
        int imageHeight = textLayout.getHeight();
        boolean isVertical = textLayout.isVertical();

        // 分割文本为多行
        ArrayList<String> lines = new ArrayList<>();
        if (isVertical) {
            // 竖排文本：按字符分割
            for (int i = 0, textLen = text.length(), n; i < textLen; i += n) {
                // charCount keeps surrogate pairs together, so an emoji stays on one line instead
                // of being split into two broken halves.
                n = Character.charCount(text.codePointAt(i));
                lines.add(text.substring(i, i + n));
            }
        } else {
            // 横排文本：按宽度自动换行或按行分割
            if (!text.contains("\n") && textLayout.getFontSize() != 0) {
                // Wrapping uses the width inside the padding; the inner height is computed the
                // same way and passed along to splitTextLines.
                int actualWidth = imageWidth - textLayout.getPadding().left - textLayout.getPadding().right;
                int actualHeight = imageHeight - textLayout.getPadding().top - textLayout.getPadding().bottom;
                textPaint.setTextSize(textLayout.getFontSize());
                lines.addAll(splitTextLines(textPaint, text, actualWidth, actualHeight));
            } else {
                // Empty pieces, such as those from a double newline, are dropped, so blank lines
                // get no slot.
                String[] splitTexts = text.split("\n");
                for (String splitText : splitTexts) {
                    if (!TextUtils.isEmpty(splitText))
                        lines.add(splitText);
                }
            }
        }

        // 创建Bitmap
        android.graphics.Bitmap outputBitmap = android.graphics.Bitmap.createBitmap(
                imageWidth, imageHeight, android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawColor(android.graphics.Color.TRANSPARENT);

        // 绘制文本
        if (lines.size() > 0) {
            // With no lines, for example for empty text, the bitmap comes back blank; skipping
            // also keeps drawTextLines from dividing by a zero line count.
            drawTextLines(canvas, textLayout, lines, id, textPaint, strokePaint);
        }

        return outputBitmap;
    }

    /**
     * 绘制文本行
     */
    private void drawTextLines(Canvas canvas,
                               TextLayout textLayout,
                               ArrayList<String> lines,
                               String id,
                               Paint textPaint,
                               Paint strokePaint) {
        // 自动调整字体大小
        applyAutoFontSize(textLayout, lines, id, textPaint);

        if (strokePaint != null) {
            // The stroke size follows the fill paint so outline and glyphs line up.
            strokePaint.setTextSize(textPaint.getTextSize());
        }

        Rect textRect;

        Rect padding = textLayout.getPadding();
        int imageWidth = textLayout.getWidth();
        int imageHeight = textLayout.getHeight();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int[] heightResults = PaintUtils.getHeight(textPaint);

        int lineCount = lines.size();
        // Integer split of the inner height: 200 high with 20 top and bottom padding and 4 lines
        // gives slots of 40.
        int lineHeight = (imageHeight - padding.top - padding.bottom) / lineCount;

        for (int i = 0; i < lineCount; i++) {
            textRect = new Rect();
            String line = lines.get(i);
            textPaint.getTextBounds(line, 0, line.length(), textRect);
            int textWidth = PaintUtils.getWidth(textPaint, line);
            // Baseline = slot top + half the slot + half the height from PaintUtils.getHeight −
            // fontMetrics.bottom, which centres the glyph box in its slot; half the slot uses
            // integer division.
            final float yOffset = padding.top + lineHeight * i + (lineHeight / 2
                    + (heightResults[0] / 2 - fontMetrics.bottom));
            if (textLayout.getAlignment() == TextLayout.Alignment.left) {
                // In every branch the stroke is drawn after the fill at the same point, so the
                // outline lies over the glyphs.
                canvas.drawText(line, padding.left, yOffset, textPaint);
                if (strokePaint != null)
                    canvas.drawText(line, padding.left, yOffset, strokePaint);
            } else if (textLayout.getAlignment() == TextLayout.Alignment.right) {
                canvas.drawText(line, imageWidth - padding.right - textWidth, yOffset, textPaint);
                if (strokePaint != null)
                    canvas.drawText(line, imageWidth - padding.right - textWidth, yOffset, strokePaint);
            } else {
                // 居中对齐
                float xOffset = padding.left + (imageWidth - padding.left - padding.right - textWidth) / 2;
                // Centre x example: width 300, padding 10 on each side and text 100 wide give 10 +
                // (280 − 100) / 2 = 100, using integer division.
                canvas.drawText(line, xOffset, yOffset, textPaint);
                if (strokePaint != null)
                    canvas.drawText(line, xOffset, yOffset, strokePaint);
            }
        }
    }

    /**
     * 查找最宽的文本行
     */
    private String findWidestLine(ArrayList<String> lines) {
        String widestText = null;
        int size = lines.size();
        int maxWidth = 0;
        for (int i = 0; i < size; i++) {
            int width = measureTextWeight(lines.get(i));
            // Compares weighted character counts, not pixel widths. The >= lets the last of
            // equally weighted lines win and picks the first line even at weight 0, so null comes
            // back only for an empty list.
            if (width >= maxWidth) {
                maxWidth = width;
                widestText = lines.get(i);
            }
        }
        return widestText;
    }

    /**
     * 计算文本权重（码点0-255计1，其余计2）
     */
    private int measureTextWeight(String text) {
        int weight = 0;
        for (int i = 0; i < text.length(); i++) {
            int codePoint = Character.codePointAt(text, i);
            // For "ab中" the weight is 1 + 1 + 2 = 4.
            if (codePoint >= 0 && codePoint <= 255) {
                weight += 1;
            } else {
                weight += 2;
            }
        }
        return weight;
    }

    /**
     * 自动调整字体大小
     */
    private Paint applyAutoFontSize(TextLayout textLayout,
                                    ArrayList<String> lines,
                                    String id,
                                    Paint textPaint) {
        // A positive layout size is used as is; zero or negative triggers fitting to the widest
        // line.
        if (textLayout.getFontSize() > 0) {
            textPaint.setTextSize(textLayout.getFontSize());
        } else {
            String widestStr = findWidestLine(lines);
            Rect screenRect = new Rect(0, 0, textLayout.getWidth(), textLayout.getHeight());
            fitTextSize(widestStr, screenRect, textLayout.getPadding(), textPaint, 1);
        }
        return textPaint;
    }

    /**
     * 将文字大小尽量与空间适配
     */
    private void fitTextSize(String text, Rect screenRect,
                             Rect padding, Paint textPaint, int length) {
        int width = screenRect.width() - (padding.left + padding.right);
        int height = screenRect.height() - (padding.bottom + padding.top);
        float step = 3f;
        int size = Math.min(width, height);
        // Starts at the smaller inner dimension, capped at 200, then steps down by 3 until the
        // text is narrower than the inner width and its bounds are lower than inner height /
        // length.
        float textSize = Math.min(size, 200);
        textPaint.setTextSize(textSize);
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);

        while (PaintUtils.getWidth(textPaint, text) >= width
                || textRect.height() >= height / length) {
            // Gives up once the size is below 3, so the result can be a size under 3, down to 0,
            // at which the text still overflows.
            if (textSize < step)
                break;
            textSize -= step;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), textRect);
        }
    }

    /**
     * 文本分行
     */
    private ArrayList<String> splitTextLines(Paint textPaint,
                                             String text,
                                             int renderWidth, int renderHeight) {
        // All spaces are removed before wrapping, so words run together and no line starts or ends
        // with a space.
        text = text.replace(" ", "").trim();
        ArrayList<String> newItems = new ArrayList<>();
        int textLength = text.length();
        if (textLength > 0) {
            int start = 0;
            while (start < textLength) {
                for (int i = start; i <= textLength; i++) {
                    // When [start, i) first exceeds the width, [start, i−1) is known to fit from
                    // the previous pass. That part becomes the line, and the next line starts at
                    // i−1. A character wider than the line still takes a line of its own.
                    if (PaintUtils.getWidth(textPaint, text.substring(start, i)) > renderWidth) {
                        // Example: if three characters fit, "abcdefg" first overflows at i = start
                        // + 4 and cuts "abc", then "def", and the last pass adds "g" when i
                        // reaches the end.
                        int cut = Math.max(i - 1, start + 1);
                        newItems.add(text.substring(start, cut));
                        start = cut;
                        break;
                    } else if (i == textLength) {
                        newItems.add(text.substring(start, textLength));
                        start = textLength;
                        break;
                    }
                }
            }
        }
        return newItems;
    }
}
