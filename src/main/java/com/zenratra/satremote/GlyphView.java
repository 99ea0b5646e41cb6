/*
 * Draws one of seven icons, picked by the type given to the constructor, centred in the view and
 * scaled from its smaller side. Every coordinate is a multiple of s, which is 42% of min(width,
 * height), so each shape keeps its proportions at any view size. One Paint, Path and RectF are
 * reused on every draw so that onDraw allocates nothing. Cases that switch the paint to stroke
 * style set it back to fill before they finish, so the next draw starts filled.
 */
package com.zenratra.satremote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/** Vector glyphs drawn by canvas, scaled to the view size. */
public class GlyphView extends View {
    /**
     * These are the values for the constructor's type argument; any other value draws nothing
     * because the switch has no default case.
     */
    public static final int POWER = 0, PLAY = 1, PAUSE = 2, STOP = 3, REW = 4, FF = 5, SPEAKER = 6;

    private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int type;

    public GlyphView(Context ctx, int type, int color) {
        super(ctx);
        this.type = type;
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float cx = w / 2f, cy = h / 2f;
        // Example: a 100x60 view gives s = 60 × 0.42 = 25.2 with the centre at (50, 30).
        float s = Math.min(w, h) * 0.42f;
        switch (type) {
            case POWER: {
                p.setStyle(Paint.Style.STROKE);
                // The stroke width grows with the icon's size but never drops below 2 px.
                p.setStrokeWidth(Math.max(2f, s * 0.16f));
                p.setStrokeCap(Paint.Cap.ROUND);
                rect.set(cx - s, cy - s * 0.85f, cx + s, cy + s * 0.85f);
                // The arc starts at -60° and sweeps 300°, ending at -120°. This leaves a 60° gap
                // centred on -90°, the top of the ellipse in screen coordinates, where the stem is
                // drawn.
                canvas.drawArc(rect, -60f, 300f, false, p);
                // The stem runs from above the ellipse (1.15s) down to just above the centre.
                canvas.drawLine(cx, cy - s * 1.15f, cx, cy - s * 0.10f, p);
                p.setStyle(Paint.Style.FILL);
                break;
            }
            case PLAY:
                path.reset();
                // A right-pointing triangle: its left edge is at -0.62s and its tip at +0.85s, so
                // it sits slightly right of centre.
                path.moveTo(cx - s * 0.62f, cy - s * 0.85f);
                path.lineTo(cx + s * 0.85f, cy);
                path.lineTo(cx - s * 0.62f, cy + s * 0.85f);
                path.close();
                canvas.drawPath(path, p);
                break;
            case PAUSE:
                // Two bars, each 0.46s wide, with a 0.32s gap, placed symmetrically about cx.
                rect.set(cx - s * 0.62f, cy - s * 0.85f, cx - s * 0.16f, cy + s * 0.85f);
                canvas.drawRoundRect(rect, s * 0.1f, s * 0.1f, p);
                rect.set(cx + s * 0.16f, cy - s * 0.85f, cx + s * 0.62f, cy + s * 0.85f);
                canvas.drawRoundRect(rect, s * 0.1f, s * 0.1f, p);
                break;
            case STOP:
                rect.set(cx - s * 0.75f, cy - s * 0.75f, cx + s * 0.75f, cy + s * 0.75f);
                canvas.drawRoundRect(rect, s * 0.14f, s * 0.14f, p);
                break;
            case REW:
            case FF: {
                // dir mirrors the whole shape: FF triangles point right and REW triangles point
                // left.
                float dir = (type == FF) ? 1f : -1f;
                for (int i = 0; i < 2; i++) {
                    // Each triangle is 1.1s wide and shifted ±0.35s, so the two overlap. Example
                    // for FF: the first spans cx-0.9s to cx+0.2s and the second spans cx-0.2s to
                    // cx+0.9s.
                    float off = (i == 0 ? -0.35f : 0.35f) * s * dir;
                    path.reset();
                    path.moveTo(cx + off - dir * s * 0.55f, cy - s * 0.8f);
                    path.lineTo(cx + off + dir * s * 0.55f, cy);
                    path.lineTo(cx + off - dir * s * 0.55f, cy + s * 0.8f);
                    path.close();
                    canvas.drawPath(path, p);
                }
                break;
            }
            case SPEAKER: {
                // body
                path.reset();
                path.moveTo(cx - s * 0.95f, cy - s * 0.38f);
                path.lineTo(cx - s * 0.45f, cy - s * 0.38f);
                path.lineTo(cx + s * 0.05f, cy - s * 0.95f);
                path.lineTo(cx + s * 0.05f, cy + s * 0.95f);
                path.lineTo(cx - s * 0.45f, cy + s * 0.38f);
                path.lineTo(cx - s * 0.95f, cy + s * 0.38f);
                path.close();
                canvas.drawPath(path, p);
                // sound wave
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(Math.max(2f, s * 0.14f));
                p.setStrokeCap(Paint.Cap.ROUND);
                // The arc covers -55° to 55° on the right side of an ellipse whose rightmost point
                // is cx+0.95s, so the wave curves to the right of the cone's edge at cx+0.05s.
                rect.set(cx - s * 0.25f, cy - s * 0.75f, cx + s * 0.95f, cy + s * 0.75f);
                canvas.drawArc(rect, -55f, 110f, false, p);
                p.setStyle(Paint.Style.FILL);
                break;
            }
        }
    }
}
