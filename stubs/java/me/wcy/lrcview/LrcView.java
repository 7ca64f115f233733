// Stands for LrcView (me.wcy.lrcview): shows "[mm:ss.xx]" timed lyrics, the line at the current play time centred and highlighted.
package me.wcy.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcView extends View {
    private static final String TAG = "LrcView";
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");
    /**
     * The empty label, text size and both colours are fixed in this stub, while the library reads
     * them from attributes such as lrcLabel, lrcTextSize, lrcNormalTextColor and
     * lrcCurrentTextColor.
     */
    private static final String EMPTY_LABEL = "暂无歌词";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor = 0xB3FFFFFF;
    private final int currentColor = 0xFFFFFFFF;
    private volatile List<Line> lines = Collections.emptyList();
    private volatile int currentLine = -1;

    private static final class Line implements Comparable<Line> {
        final long time;
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(Line other) {
            return Long.compare(time, other.time);
        }
    }

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
    }

    /** Reads the lyrics file in the given charset (UTF-8 when null or unknown). */
    public void loadLrc(File lrcFile, String charset) {
        Charset cs = StandardCharsets.UTF_8;
        try {
            if (charset != null && !charset.trim().isEmpty()) {
                cs = Charset.forName(charset.trim());
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "unknown charset " + charset + ", reading as UTF-8");
        }
        try {
            loadLrc(new String(readAll(lrcFile), cs));
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + lrcFile, e);
            loadLrc("");
        }
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Parses the lyrics text; an empty text clears the view. */
    public void loadLrc(String lrcText) {
        List<Line> parsed = new ArrayList<>();
        if (lrcText != null) {
            for (String raw : lrcText.split("\\r?\\n|\\r")) {
                Matcher m = TIME_TAG.matcher(raw);
                List<Long> times = new ArrayList<>();
                int end = 0;
                while (m.find() && m.start() == end) {
                    long ms = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
                    String fraction = m.group(3);
                    if (fraction != null) {
                        ms += Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                    }
                    times.add(ms);
                    end = m.end();
                }
                String text = raw.substring(end).trim();
                for (long time : times) {
                    parsed.add(new Line(time, text));
                }
            }
        }
        Collections.sort(parsed);
        lines = parsed;
        currentLine = -1;
        postInvalidate();
    }

    /** Moves the highlight to the last line whose time (ms) has come. */
    public void updateTime(long time) {
        List<Line> current = lines;
        int index = -1;
        for (int i = 0; i < current.size() && current.get(i).time <= time; i++) {
            index = i;
        }
        // The highlight jumps to the new line at once in this stub, whereas the library scrolls to
        // it with an animation.
        if (index != currentLine) {
            currentLine = index;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Line> current = lines;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        if (current.isEmpty()) {
            paint.setColor(currentColor);
            canvas.drawText(EMPTY_LABEL, centerX, centerY + baseline, paint);
            return;
        }
        float lineHeight = Math.max(fm.descent - fm.ascent, paint.getTextSize()) * 1.6f;
        int middle = Math.max(0, currentLine);
        for (int i = 0; i < current.size(); i++) {
            float y = centerY + (i - middle) * lineHeight;
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            paint.setColor(i == currentLine ? currentColor : normalColor);
            // Each line is drawn as one unwrapped string, so text wider than the view runs past
            // its edges, whereas the library lays long lines out over several rows.
            canvas.drawText(current.get(i).text, centerX, y + baseline, paint);
        }
    }
}
