package com.velneza.functions;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image view for the GIF progress art in res/raw; shows the image scaled as asked.
 */
public class AnimatedGifImageView extends ImageView {

	public enum TYPE {
		FIT_CENTER, STREACH_TO_FIT, AS_IS
	}

	public AnimatedGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimatedGif(int rawResourceId, TYPE type) {
		setScaleType(type == TYPE.FIT_CENTER ? ScaleType.FIT_CENTER
				: type == TYPE.STREACH_TO_FIT ? ScaleType.FIT_XY : ScaleType.CENTER);
		InputStream is = getResources().openRawResource(rawResourceId);
		try {
			setImageBitmap(BitmapFactory.decodeStream(is));
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
