/*
 * Lets the customer draw a signature on a white pad, with Clear to start over and Done to turn the
 * pad into a bitmap. Done puts that bitmap in the static mBitmap for later screens to read. It
 * then passes the incoming "bundle" extra unchanged to SendReceiptToCustomer and closes this
 * screen, so Back does not return to the pad.
 */
package com.zalnetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Signature capture for receipts without a PIN: the customer signs on the pad, Done keeps the
 * signature in mBitmap for the receipt and goes on to SendReceiptToCustomer with the "bundle".
 */
public class CaptureSignature extends Activity {

	/** The last signature, drawn on the receipt. */
	public static Bitmap mBitmap;
	private SignaturePad pad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_signature);
		pad = new SignaturePad(this);
		((FrameLayout) findViewById(R.id.flSignature)).addView(pad);
		findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pad.clear();
			}
		});
		findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBitmap = pad.getSignature();
				Intent next = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
				next.putExtra("bundle", getIntent().getBundleExtra("bundle"));
				startActivity(next);
				finish();
			}
		});
	}

	/** Draws the finger's path in black on white. */
	static class SignaturePad extends View {
		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		SignaturePad(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4f);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A down event starts a new stroke at the touch point. Every other action, including
			// up, extends the current stroke, so separate strokes are not joined to each other.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else {
				path.lineTo(event.getX(), event.getY());
			}
			invalidate();
			// Returning true claims the gesture, so the move events that follow are delivered to
			// this view.
			return true;
		}

		void clear() {
			path.reset();
			invalidate();
		}

		Bitmap getSignature() {
			// Width and height are raised to at least 1 because Bitmap.createBitmap rejects a zero
			// size, which is what the view reports before it is laid out.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
					Bitmap.Config.ARGB_8888);
			draw(new Canvas(bitmap));
			return bitmap;
		}
	}
}
