/*
 * View that plays an animated GIF with android.graphics.Movie. setGif reads the whole content uri
 * into memory and decodes it, and each draw picks the frame for the current playback time, scales
 * it to fit and centers it. Playback time comes from movieStart while playing and stays frozen in
 * pausedTime otherwise. While playing, each draw schedules the next one.
 */
package com.norvenia.photolab.controls.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.norvenia.photolab.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
    private static final String TAG = AppUtils.getTag(GifView.class);
    private static final int DEFAULT_DURATION = 1000;

    private Movie movie;
    private long movieStart;
    private int pausedTime;
    private boolean playing;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses a software layer because Movie does not render on hardware-accelerated canvases.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGif(Uri file) {
        InputStream in = null;
        try {
            in = getContext().getContentResolver().openInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Reads in 8 KB chunks, since decodeByteArray needs the whole file as one array.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            byte[] data = out.toByteArray();
            movie = Movie.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            // A failed open or read leaves no movie, so the view measures and draws as empty.
            Log.e(TAG, "could not open " + file, e);
            movie = null;
        } finally {
            AppUtils.closeQuietly(in);
        }
        // A new GIF starts from its first frame; the playing flag is left as it was.
        pausedTime = 0;
        movieStart = SystemClock.uptimeMillis();
        // The preferred size follows the GIF's size, so layout is redone.
        requestLayout();
        invalidate();
    }

    public void resume() {
        playing = true;
        // Moving the start back by the paused offset continues from the same frame. Paused at 300
        // ms and resumed at uptime 10000, the start becomes 9700 and the next frame time is 300.
        movieStart = SystemClock.uptimeMillis() - pausedTime;
        invalidate();
    }

    public void pause() {
        if (playing) {
            pausedTime = currentTime();
            playing = false;
        }
    }

    public void stop() {
        playing = false;
        pausedTime = 0;
        invalidate();
    }

    public void release() {
        stop();
        movie = null;
    }

    private int currentTime() {
        if (!playing || movie == null) {
            return pausedTime;
        }
        // A GIF that reports no duration loops over 1000 ms. Elapsed 2500 ms on a 1000 ms GIF
        // gives frame time 500.
        int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_DURATION;
        return (int) ((SystemClock.uptimeMillis() - movieStart) % duration);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize takes the GIF's pixel size unless the parent's measure spec caps it or fixes
        // it.
        int width = resolveSize(movie.width(), widthMeasureSpec);
        int height = resolveSize(movie.height(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        movie.setTime(currentTime());
        // Uniform fit: a 200x200 GIF in a 400x300 view scales by 1.5 to 300x300 and is shifted 50
        // pixels right to center it.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (playing) {
            // Redraws on every animation frame only while playing, so pause and stop end the loop.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
