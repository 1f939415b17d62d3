/*
 * Draws a tuner dial on the activity's svGraph SurfaceView. setFrequency() turns a measured
 * frequency into a target needle angle and label colour relative to the note chosen by setNote().
 * A GraphRefreshThread calls draw() about every 20 ms while running is set; each draw() measures
 * the time since the last frame, eases needleAngle toward targetAngle, then paints the tick arc
 * lit up to the needle, the cycling rings, the tolerance marks and the frequency label. Fields set
 * by setFrequency() and setNote() are read by that drawing thread.
 */
package com.renlara.voilintuner.Service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renlara.voilintuner.R;

public class TunerGraph {
    Activity activity;
    SurfaceView surfaceView;
    SurfaceHolder holder;
    volatile boolean running;
    Paint strokePaint;
    Paint textPaint;
    Paint labelPaint;
    Note note;
    float targetFrequency;
    float currentFrequency;
    /**
     * Set to null by stop() so the old refresh thread, which checks it is still this thread, ends,
     * and start() makes a new one.
     */
    GraphRefreshThread drawThread;
    int angleRange;
    float targetAngle;
    float needleAngle;
    float deltaTime;
    float tickOffset;
    int ringIndex;
    int labelColor;
    float frameTimer = 0;
    long lastTime;
    Bitmap dialBitmap;

    public TunerGraph(Activity activity) {
        this.activity = activity;

        // Pen for drawing dial / needle
        this.strokePaint = new Paint();
        this.strokePaint.setColor(0);
        this.strokePaint.setStrokeWidth(2);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setShadowLayer(2, 2, 2,  0xff000000);

        // Pen for drawing labels
        this.textPaint = new Paint();
        this.textPaint.setColor(0xEEAFE282);
        this.textPaint.setStrokeWidth(2);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(64);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setShadowLayer(4, 4, 4,  0xff000000);

        // Pen for drawing labels
        this.labelPaint = new Paint();
        this.labelPaint.setColor(0xEE8CBFCB);
        this.labelPaint.setStrokeWidth(2);
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTextSize(64);
        this.labelPaint.setShadowLayer(4, 4, 4,  0xff000000);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);

        // Target note, default G
        this.note = Note.NOTE_G;
        // Will be setup in setNote()
        this.targetFrequency = 196;
        // Updated through setFrequency()
        this.currentFrequency = 0;
        // Dial range angle in degrees
        this.angleRange = 240;
        this.targetAngle = this.angleRange;
        // Will update at every frame
        this.needleAngle = this.angleRange;
        // first ring frame
        this.ringIndex = 0;
        // default color of the label
        this.labelColor = 0xFFFFFFFF;
        // get the bitmap of dial
        this.dialBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cricle);
        // The first frame's deltaTime spans the time since construction; moveNeedle clamps at the
        // target, so a long gap only snaps the needle there.
        this.lastTime = now();
    }

    /**
     * Blends an opaque colour along the dial: ratio 0 gives 0xFFFF0000, 0.5 gives 0xFF00FF00 and 1
     * gives 0xFF0000FF, fading channel pairs linearly between; e.g. ratio 0.25 makes tmp 0.5 and
     * 0xFF7F7F00.
     */
    private int pitchColor(int currentAngle, int totalAngle) {
        float ratio = (currentAngle * 1.0F) / (totalAngle * 1.0F);
        int result;
        if (ratio <= 0.5F) {
            float tmp = ratio * 2;
            result = ((int) (tmp * 0xFF00) & 0xFF00) + ((int) ((1 - tmp) * 0xFF0000) & 0xFF0000) + 0xFF000000;
        } else {
            float tmp = (ratio - 0.5F) * 2;
            result = ((int) (tmp * 0xFF) & 0xFF) + ((int) ((1 - tmp) * 0xFF00) & 0xFF00) + 0xFF000000;
        }
        return result;
    }

    private int textHeight(Paint paint, String text)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int)(Math.ceil(fm.descent - fm.ascent) + 2);
    }

    private void drawLabel(Canvas canvas, int radius) {
        // To prevent mess up the canvas
        canvas.save();
        // Undoes the 180 degree turn from draw() so the text reads upright.
        canvas.rotate(-180.0F);
        // Draw the text
        switch (this.note) {
            default:
                String label = String.valueOf(this.currentFrequency);

                int labelHeight = textHeight(this.labelPaint, label);


                // Centred on x by labelPaint's alignment; the baseline sits half a line below the
                // centre.
                canvas.drawText(label+"Hz", 0.0F, labelHeight / 2, this.labelPaint);
                break;
        }
        canvas.restore();
    }

    private void drawDial(Canvas canvas, int radius, float needleAngle) {
        canvas.save();
        float mostOuterY = 0.9F * radius;
        float mostInnerY = 0.8F * radius;
        // Draw inner ticks of dial
        canvas.rotate(-this.angleRange / 2);
        for (int angle = 0; angle <= this.angleRange; angle += 2) {
            // Where is the needle?
            int color = 0xDDB3A8CD;
            // Ticks from the start of the range up to the needle are lit with pitchColor, so the
            // lit arc acts as the needle.
            if (angle <= needleAngle) {
                color = pitchColor(angle, this.angleRange);
            }
            this.strokePaint.setColor(color);
            canvas.drawLine(0.0F, mostOuterY, 0.0F, mostInnerY, this.strokePaint);
            canvas.rotate(2.0F);
        }
        canvas.restore();

        // Draw arcs of string frame
        canvas.save();
        float innerY = 0.79F * radius;
        float innerShortY = 0.67F * radius;
        float mostOuterInnerY = 0.91F * radius;
        float mostOuterY2 = 0.99F * radius;
        this.strokePaint.setColor(0xFF8D825B);

        // Degrees to leave
        float leave = (this.angleRange / 2 / 24.0F * 2);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // Arc of 2 * leave degrees centred on 90, the +y direction, which is straight up after
        // draw()'s rotation.
        canvas.drawArc(new RectF(-radius, -radius * 0.72F, radius, radius * 0.72F),
                90 - leave, leave * 2, false, this.strokePaint);

        // Draw the ring
        updateFrame(canvas, radius);

        // Center mark
        this.strokePaint.setColor(0xFFE5004F);
        canvas.drawLine(0, innerY, 0.0F, innerShortY, this.strokePaint);
        canvas.drawLine(0, mostOuterInnerY, 0.0F, mostOuterY2, this.strokePaint);

        // First side mark, yellow-ish
        this.strokePaint.setColor(0xFFFFFD76);
        // Each side mark sits leave degrees off centre, where the needle points for a 2 Hz error.
        canvas.rotate(-leave);
        canvas.drawLine(0, innerY, 0.0F, innerShortY, this.strokePaint);
        canvas.drawLine(0, mostOuterInnerY, 0.0F, mostOuterY2, this.strokePaint);

        // Other side mark
        canvas.rotate(leave * 2);
        canvas.drawLine(0, innerY, 0.0F, innerShortY, this.strokePaint);
        canvas.drawLine(0, mostOuterInnerY, 0.0F, mostOuterY2, this.strokePaint);
        canvas.restore();
    }

    /**
     * Indexes 0, 1 and 2 draw wider-radius, narrower and fainter arc pairs centred on 0 and 180
     * degrees; any other index leaves size, sweep and colour at zero, so nothing shows.
     */
    private void drawRings(Canvas canvas, int radius, int currentIndex) {
        float arc = 0.0F;
        float oval = 0.0F;
        int color = 0;
        if (currentIndex == 0) {
            arc = 60.0F;
            oval = radius * 0.55F;
            color = 0xFF8D825B;
        } else if (currentIndex == 1) {
            arc = 40.0F;
            oval = radius * 0.6F;
            color = 0xAA8D825B;
        } else if (currentIndex == 2) {
            arc = 20.0F;
            oval = radius * 0.64F;
            color = 0x778D825B;
        }
        this.strokePaint.setColor(color);
        canvas.drawArc(new RectF(-oval, -oval, oval, oval), -arc / 2.0F, arc, false, this.strokePaint);
        canvas.drawArc(new RectF(-oval, -oval, oval, oval), 180 - arc / 2.0F, arc, false, this.strokePaint);
    }

    private void updateFrame(Canvas canvas, int radius) {
        // Update the frame every 0.5 seconds
        this.frameTimer += this.deltaTime;
        // Leftover time past 0.5 s is dropped and the index wraps after 2, so one ring cycle takes
        // at least 1.5 s.
        if (this.frameTimer >= 0.5F) {
            this.frameTimer = 0.0F;
            this.ringIndex++;
            if (this.ringIndex >= 3) {
                this.ringIndex = 0;
            }
        }
        // Draw the ring
        drawRings(canvas, radius, this.ringIndex);
    }

    /**
     * Moves 100 degrees per second toward targetAngle, clamping so the needle never overshoots;
     * e.g. going from 240 to a target of 120 takes 1.2 s, about 2 degrees per 20 ms frame.
     */
    private void moveNeedle() {
        // Adjust the angle of the needle
        float speed = 100.0F;
        float amount = speed * this.deltaTime;
        if (this.needleAngle > this.targetAngle) {
            this.needleAngle += -amount;
            if (this.needleAngle < this.targetAngle) {
                this.needleAngle = this.targetAngle;
            }
        } else if (this.needleAngle < this.targetAngle) {
            this.needleAngle += amount;
            if (this.needleAngle > this.targetAngle) {
                this.needleAngle = this.targetAngle;
            }
        }
    }

    public float getTargetFrequency() {
        return this.targetFrequency;
    }

    /**
     * Maps the error at 5 degrees per Hz (120 / 24), clamps it to 120 either way (24 Hz off), then
     * shifts it into 0 to 240. Example: target 440 and 443 Hz give diff 3, 15 degrees, an angle of
     * 135, and the non-green colour since 3 is not under 2; 0 Hz against G gives -980, clamped to
     * angle 0.
     */
    public void setFrequency(float frequency) {
        this.currentFrequency = frequency;
        int needleMaxAngle = this.angleRange / 2;
        float diff = this.currentFrequency - this.targetFrequency;
        this.targetAngle = ((needleMaxAngle / 24.0F) * diff);
        this.targetAngle = (this.targetAngle < -needleMaxAngle ? -needleMaxAngle : this.targetAngle);
        this.targetAngle = (this.targetAngle > needleMaxAngle ? needleMaxAngle : this.targetAngle);
        this.targetAngle += needleMaxAngle;
        if (Math.abs(diff) < 2.0F) {
            this.labelColor = 0xFF00FF00;
        } else {
            this.labelColor = 0xFFDEA3E3;
        }
        this.labelPaint.setColor(this.labelColor);
    }

    /**
     * Only changes the reference; targetAngle and the label colour are recomputed on the next
     * setFrequency() call.
     */
    public void setNote(Note note) {
        this.note = note;
        switch (note) {
            case NOTE_G:
                this.targetFrequency = 196.0F;
                break;
            case NOTE_D:
                this.targetFrequency = 293.7F;
                break;
            case NOTE_A:
                this.targetFrequency = 440.0F;
                break;
            case NOTE_E:
                this.targetFrequency = 659.3F;
                break;
        }
    }

    public long now() {
        return System.currentTimeMillis();
    }

    /**
     * Does nothing while running. The activity's layout must already contain svGraph; a new thread
     * is made after stop() because a Thread can be started only once.
     */
    public void start() {
        if (!this.running) {
            this.surfaceView = (SurfaceView) this.activity.findViewById(R.id.svGraph);
            this.holder = this.surfaceView.getHolder();
            this.running = true;
            if (this.drawThread == null) {
                this.drawThread = new GraphRefreshThread(this);
            }
            this.drawThread.start();
        }
    }

    public void stop() {
        this.running = false;
        this.drawThread = null;
    }

    public void draw() {
        int surfaceWidth = this.surfaceView.getWidth();
        int surfaceHeight = this.surfaceView.getHeight();
        int halfWidth = surfaceWidth / 2;
        int halfHeight = surfaceHeight / 2;
        // The smaller half-dimension is used so the dial fits both ways; e.g. 1080 by 800 gives
        // 400.
        int radius = (halfWidth > halfHeight) ? halfHeight : halfWidth;
        // lockCanvas returns null when the surface is not ready; the first canvas call then
        // throws, the catch logs it and nothing is posted.
        Canvas canvas = this.holder.lockCanvas();
        try {
            // calculate time elapsed between frames
            long now = now();
            this.deltaTime = (now - this.lastTime) / 1000.0F;
            this.lastTime = now;

            // Paint the background
            canvas.drawColor(0xFF423C57);

            // Move (0,0) to the center
            canvas.translate(halfWidth, halfHeight);
            // Turning 180 degrees makes positive y point up on screen, which drawDial relies on
            // for its marks.
            canvas.rotate(180.0F);

            // Move the needle
            moveNeedle();

            // Draw the dial of the needle
            drawDial(canvas, radius, this.needleAngle);

            // draw label
            drawLabel(canvas, radius);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                this.holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
