/*
 * A View that hands an InputStream to a b instance and paints the Bitmap it gets back.
 * a(InputStream) drops any earlier instance and starts a new one. Results arrive through the
 * a(boolean,int) callback of interface a, where the g mode and the status decide whether to store
 * a bitmap, post a redraw through Handler k, or start an f thread. onMeasure sizes the view from
 * a.a by a.b plus padding. onLayout turns the scale type into drawWidth, drawHeight and drawRect,
 * and onDraw paints b at natural size or stretched into drawRect.
 */
package com.baidu.appx.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

public class d extends View implements a {

	/**
	 * Set by startDecoder and null until the first a(InputStream); onDraw, onLayout and onMeasure
	 * all check it first.
	 */
	b a = null;
	/**
	 * Bitmap that onDraw paints; filled from a.c() on the first draw, or whenever a callback
	 * arrives with status 1.
	 */
	Bitmap b = null;
	boolean c = true;
	boolean d = false;

	/**
	 * Drawn width and height. While drawWidth is -1, onDraw paints the bitmap at its natural size at
	 * the padding origin.
	 */
	private int drawWidth = -1;
	private int drawHeight = -1;
	private Rect drawRect = new Rect();
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
	/**
	 * Started at most once, by the SYNC_DECODER and COVER branches; WAIT_FINISH starts its own f
	 * without storing it.
	 */
	private f frameThread = null;
	private g decodeMode = g.SYNC_DECODER;

	public d(Context context) {
		super(context);
	}

	/**
	 * Scales to fit while keeping the aspect ratio, then centres. For a 200x100 view and a 100x100
	 * image, the image ratio 1 is below the view ratio 2, so the height fills: drawHeight=100,
	 * drawWidth=100, x=50, rect (50,0,150,100).
	 */
	private void fitCenter(double viewWidth, double viewHeight,
			double displayWidth, double displayHeight) {
		// A zero or negative size leaves drawWidth and drawRect unchanged, so a view not yet laid
		// out keeps drawing at natural size.
		if (viewWidth <= 0 || viewHeight <= 0 || displayWidth <= 0
				|| displayHeight <= 0) {
			return;
		}

		double ra_image = displayWidth / displayHeight;
		double ra_view = viewWidth / viewHeight;
		// When the image is wider than the view, the width fills. For a 100x200 view and a 100x100
		// image, 1 > 0.5 gives drawHeight=100, y=50 and rect (0,50,100,150). Equal ratios take the
		// else branch.
		if (ra_image > ra_view) {
			drawWidth = (int) viewWidth;
			drawHeight = (int) (viewWidth / displayWidth * displayHeight);
			int y = (int) (viewHeight - drawHeight) / 2;
			setDrawRect(0, y, drawWidth, drawHeight + y);
		} else {
			drawHeight = (int) viewHeight;
			drawWidth = (int) (viewHeight / displayHeight * displayWidth);
			int x = (int) (viewWidth - drawWidth) / 2;
			setDrawRect(x, 0, drawWidth + x, drawHeight);
		}
	}

	private void setDrawRect(int left, int top, int right, int bottom) {
		drawRect.left = left;
		drawRect.top = top;
		drawRect.right = right;
		drawRect.bottom = bottom;
	}
	
	/**
	 * Only posts an empty message; the work runs on the looper thread of k rather than on the
	 * caller's thread.
	 */
	private void redraw() {
		if (k != null) {
			Message msg = k.obtainMessage();
			k.sendMessage(msg);
		}
	}
	
	private void center(double viewWidth, double viewHeight,
			double displayWidth, double displayHeight) {
		if (viewWidth <= 0 || viewHeight <= 0 || displayWidth <= 0
				|| displayHeight <= 0) {
			return;
		}

		// No scaling, so the image may overflow the view. For a 200x100 view and a 100x50 image:
		// x=50, y=25, rect (50,25,150,75).
		drawWidth = (int) displayWidth;
		drawHeight = (int) displayHeight;

		int x = (int) (viewWidth - drawWidth) / 2;
		int y = (int) (viewHeight - drawHeight) / 2;
		setDrawRect(x, y, drawWidth + x, y + drawHeight);
	}

	private void startDecoder(InputStream is) {
		// The previous instance gets a.a() before it is replaced, so only one is held at a time.
		if (a != null) {
			a.a();
			a = null;
		}

		a = new b(is, this);
		a.start();
	}

	Handler k = new e(this);

	public void a(ImageView.ScaleType type) {
		scaleType = type;
	}

	public void a(g mode) {
		// startDecoder reassigns a right after clearing it, so the mode can only change before the
		// first a(InputStream).
		if (a == null) {
			this.decodeMode = mode;
		}
	}

	public void a(InputStream is) {
		startDecoder(is);
	}

	@Override
	public void a(boolean success, int status) {
		if (success) {
			if (a != null) {
				switch (decodeMode) {
				case WAIT_FINISH: {
					// Only status -1 counts here, and each such callback with a.b() above 1 starts
					// a fresh f.
					if (status == -1) {
						if (a.b() > 1) { // 多帧则启用帧播放线程
							new f(this).start();
						} else { // 单帧
							redraw();
						}
					}
				}
					break;
				case SYNC_DECODER: {
					if (status == 1) {
						b = a.c();
						redraw();
					} else if (status == -1) {
						redraw();
					} else {
						// Keeping the thread in frameThread starts it only once per view.
						if (frameThread == null) {
							frameThread = new f(this);
							frameThread.start();
						}
					}
				}
					break;
				case COVER: { // 封面
					if (status == 1) {
						b = a.c();
						redraw();
					} else if (status == -1) {
						if (a.b() > 1) {
							if (frameThread == null) {
								frameThread = new f(this);// 若是多帧，则播放
								frameThread.start();
							}
						} else {
							redraw(); // 单帧
						}
					}
				}
					break;
				default:
					break;
				}
			} else {
				Log.e("gif", "parse error");
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (a == null) {
			return;
		}

		if (b == null) {// 初始第一帧
			b = a.c();
		}

		if (b != null) {
			// Restoring to the recorded count keeps the padding translation from leaking into
			// later drawing.
			int sc = canvas.getSaveCount();
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());

			// drawRect is relative to the padding origin because of the translate above.
			if (drawWidth == -1) {
				canvas.drawBitmap(b, 0, 0, null);
			} else {
				canvas.drawBitmap(b, null, drawRect, null);
			}

			canvas.restoreToCount(sc);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (a != null) {// 计算绘制区域的大小和位置
			// The draw rectangle is fitted to the full view size, padding included.
			double viewWidth = right - left;
			double viewHeight = bottom - top;
			double displayWidth = a.a;
			double displayHeight = a.b;

			if (scaleType == ImageView.ScaleType.FIT_CENTER) {
				fitCenter(viewWidth, viewHeight, displayWidth, displayHeight);
			} else if (scaleType == ImageView.ScaleType.CENTER) {
				center(viewWidth, viewHeight, displayWidth, displayHeight);
			} else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
				// Only an image strictly smaller in both dimensions is centred unscaled; otherwise
				// it is fitted. Other scale types leave the draw fields as they were.
				if (displayWidth < viewWidth && displayHeight < viewHeight) {
					center(viewWidth, viewHeight, displayWidth,
							displayHeight);
				} else {
					fitCenter(viewWidth, viewHeight, displayWidth, displayHeight);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		int dw = 1;
		int dh = 1;

		// Without a decoder the wanted content size is 1x1. A 100x50 image with 10 px padding on
		// each side asks for 120x70, before the suggested minimum and resolveSize adjust it.
		if (a != null) {
			dw = a.a;
			dh = a.b;
		}

		dw += paddingLeft + paddingRight;
		dh += paddingTop + paddingBottom;

		dw = Math.max(dw, this.getSuggestedMinimumWidth());
		dh = Math.max(dh, this.getSuggestedMinimumHeight());

		setMeasuredDimension(resolveSize(dw, widthMeasureSpec),
				resolveSize(dh, heightMeasureSpec));
	}
}
