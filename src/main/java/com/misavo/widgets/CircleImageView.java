/*
 * Replaces ImageView drawing with a circle filled by the image through a BitmapShader, plus an
 * optional stroked ring. onDraw gets a Bitmap from the current drawable through getBitmap, scales
 * and centres it with mShaderMatrix, then draws the fill and afterwards the border. The paints and
 * the matrix are reused across draws, while the border width and color are read once from the XML
 * attributes.
 */
package com.misavo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.misavo.basketball.R;

/**
 * 圆形图片：把图片居中裁剪成圆形显示，可带一圈边框
 * 属性：border_width 边框宽度，border_color 边框颜色
 */
public class CircleImageView extends ImageView {

	private int mBorderWidth;
	private int mBorderColor;

	private final Paint mBitmapPaint = new Paint();
	private final Paint mBorderPaint = new Paint();
	private final Matrix mShaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(
				R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color,
				Color.BLACK);
		a.recycle();

		mBitmapPaint.setAntiAlias(true);
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so the normal ImageView drawing and scaleType do not
		// apply.
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null) {
			// 还没有图片
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float outerRadius = Math.min(getWidth(), getHeight()) / 2f;
		float radius = outerRadius - mBorderWidth;

		// 居中裁剪：缩放到刚好盖住圆的外接正方形
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius
				/ bitmap.getHeight());
		// Example: a view of 200×100 with border 4 and a 400×300 bitmap gives radius 46 and scale
		// = max(92/400, 92/300) ≈ 0.307. The image becomes about 123×92 and is shifted to (38.7,
		// 4).
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy
				- bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);

		if (mBorderWidth > 0) {
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke is centred on its path, so a radius of outerRadius − width/2 keeps the ring
			// just inside the view edge; in the example it spans 46 to 50.
			canvas.drawCircle(cx, cy, outerRadius - mBorderWidth / 2f,
					mBorderPaint);
		}
	}

	/**
	 * 取出图片的Bitmap，不是BitmapDrawable的画到一张新Bitmap上
	 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			// 颜色等没有固有大小的图片按控件大小画
			width = getWidth();
			height = getHeight();
		}
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
