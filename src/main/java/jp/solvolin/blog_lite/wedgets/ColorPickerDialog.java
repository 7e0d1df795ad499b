/*
 * Shows a hue-ring color picker inside a dialog. onCreate wraps the caller's listener so a picked
 * color is reported and the dialog dismissed. It then places a fixed 300×300 ColorPickerView in
 * the layout. The view draws a sweep-gradient ring with a filled center circle; dragging on the
 * ring recolors the center, and releasing inside the center reports that color.
 */
package jp.solvolin.blog_lite.wedgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import jp.solvolin.blog_lite.R;

/**
 * Android版カラーピッカー
 */
public class ColorPickerDialog extends Dialog {

    /**
     * Called once with the chosen ARGB color.
     */
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final OnColorChangedListener mListener;
    private final int mInitialColor;
    private final Context context;

    /**
     * Android版カラーピッカー ColorPickerView表示するクラスを定義します。
     */
    public static class ColorPickerView extends View {

        /**
         * Float approximation of pi, used to map atan2 angles onto 0..1.
         */
        private static final float PI = 3.1415926f;

		/**
		 * mPaint strokes the gradient ring; mCenterPaint fills the center circle and holds the
		 * currently chosen color.
		 */
		private final Paint mPaint;
        private final Paint mCenterPaint;
        private final int[] mColors;
        private final OnColorChangedListener mListener;
        // 中心円の中心座標
        private static final int CENTER_X = 150;
        /**
         * The center is fixed at (150, 150), matching the 300×300 size reported by onMeasure.
         */
        private static final int CENTER_Y = 150;
        // 中心円の半径
        private static final int CENTER_RADIUS = 48;

        ColorPickerView(Context context, OnColorChangedListener onColorChangedListener,
        		int color) {

            super(context);
            mListener = onColorChangedListener;

            // 色指定値（Android内部では[Alpha][R][G][B]の順で格納）
            mColors = new int[] {
            		0xFFFF0000,	//R 赤
            		0xFFFF00FF, //R+B
                    0xFF0000FF, //B 青
                    0xFF00FFFF, //B+G
                    0xFF00FF00, //G 緑
                    0xFFFFFF00, //G+R
                    0xFFFF0000 //R
            };

            // The gradient is centered at (0,0) because onDraw translates the canvas to the view
            // center. The last color repeats the first, so the ring has no seam where it wraps.
            Shader s = new SweepGradient(0, 0, mColors, null);

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setShader(s);
            mPaint.setStyle(Paint.Style.STROKE);
            // With stroke 48 the ring radius is 150 - 24 = 126, so its outer edge reaches exactly
            // 150 and fits the 300px view.
            mPaint.setStrokeWidth(48);

            mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCenterPaint.setColor(color);
            mCenterPaint.setStrokeWidth(10);

        }

        /**
         * mTrackingCenter: the current gesture began inside the center circle. mHighlightCenter:
         * the finger is currently inside it.
         */
        private boolean mTrackingCenter;
        private boolean mHighlightCenter;

        @SuppressLint("DrawAllocation")
		@Override
        protected void onDraw(Canvas canvas) {
            // パラメータの取得
        	// エッジのサイズ
            float r = CENTER_X - mPaint.getStrokeWidth()*0.5f;

            // ３時の方向を０としてcanvas座標を設定
            canvas.translate(CENTER_X, CENTER_Y);

            // SweepGradientオブジェクトを使って色を変化させながら円を描く
            canvas.drawOval(new RectF(-r, -r, r, r), mPaint);

            // 中心円を描く
            canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);

            // 中心円のトラッキング
            if (mTrackingCenter) {
                // setAlpha changes the paint's color, so the full color is saved here and restored
                // after the halo is drawn.
                int color = mCenterPaint.getColor();
                mCenterPaint.setStyle(Paint.Style.STROKE);

                // 中心円の色表示　highlightパラメータがtrueの場合不透明、falseの場合は半透明
                if (mHighlightCenter) {
                    // Opaque halo while the finger stays inside the center; half-transparent
                    // (0x80) once it drifts out.
                    mCenterPaint.setAlpha(0xFF);
                } else {
                    mCenterPaint.setAlpha(0x80);
                }
                // 中心円の表示
                canvas.drawCircle(0, 0,
                        CENTER_RADIUS + mCenterPaint.getStrokeWidth(),
                        mCenterPaint);

                // Restores the fill style and saved color, so the next draw and getColor() see the
                // real choice.
                mCenterPaint.setStyle(Paint.Style.FILL);
                mCenterPaint.setColor(color);
            }
        }

        /**
         * Always 300×300 raw pixels, regardless of the measure specs or screen density.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // ディスプレイサイズに関わらず、縦横共に300px
            setMeasuredDimension(CENTER_X*2, CENTER_Y*2);
        }

        /**
         * stepパラメータの間を埋める関数
         */
        private int ave(int s, int e, float p) {
            // Linear blend of one channel; for example, s=0, e=255, p=0.5 gives 0 + round(127.5) =
            // 128.
            return s + Math.round(p * (e - s));
        }

        /**
         * グラデーションの変色順番をつける関数
         */
        private int interpColor(int colors[], float unit) {
            // Clamps out-of-range units to the end colors, which also guarantees i+1 stays in
            // bounds below.
            if (unit <= 0) {
                return colors[0];
            }
            if (unit >= 1) {
                return colors[colors.length - 1];
            }

            // For example, unit 0.25 with 7 colors gives p = 1.5, so i = 1 and fraction 0.5.
            // Blending 0xFFFF00FF with 0xFF0000FF then gives red 128, green 0 and blue 255.
            float p = unit * (colors.length - 1);
            int i = (int)p;
            p -= i;

            int c0 = colors[i];
            int c1 = colors[i+1];
            int a = ave(Color.alpha(c0), Color.alpha(c1), p);
            int r = ave(Color.red(c0), Color.red(c1), p);
            int g = ave(Color.green(c0), Color.green(c1), p);
            int b = ave(Color.blue(c0), Color.blue(c1), p);

            return Color.argb(a, r, g, b);
        }

        /**
         * 画面タッチの際のイベント処理
         */
        @SuppressWarnings("static-access")
		@Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touch coordinates are shifted to be relative to the circle center.
            float x = event.getX() - CENTER_X;
            float y = event.getY() - CENTER_Y;
            boolean inCenter = Math.sqrt(x*x + y*y) <= CENTER_RADIUS;

            switch (event.getAction()) {

	            // 画面タッチ時のイベント（中心円の外ならそのまま移動時の処理へ）
	            case MotionEvent.ACTION_DOWN:
	                // A press outside the center has no break and falls through to ACTION_MOVE, so
	                // touching the ring picks a color immediately.
	                mTrackingCenter = inCenter;
	                if (inCenter) {
	                    mHighlightCenter = true;
	                    invalidate();
	                    break;
	                }

	            // タッチしたままの状態から移動させる時のイベント処理
	            case MotionEvent.ACTION_MOVE:

	            	// 円をトラッキングさせる
	                if (mTrackingCenter) {
	                    // Redraws only when the inside/outside state actually changes.
	                    if (mHighlightCenter != inCenter) {
	                        mHighlightCenter = inCenter;
	                        invalidate();
	                    }

	                // エッジの色の判別
	                } else {
	                    // atan2 returns -π..π. Screen y points down, so angles grow clockwise,
	                    // matching the gradient. A touch straight below the center gives π/2,
	                    // which maps to unit 0.25.
	                    float angle = (float)Math.atan2(y, x);
	                    float unit = angle/(2*PI);
	                    if (unit < 0) {
	                        unit += 1;
	                    }
	                    mCenterPaint.setColor(interpColor(mColors, unit));
	                    invalidate();
	                }
	                break;

            	// タッチが離された時のイベント処理
	            case MotionEvent.ACTION_UP:
	                // Releasing inside the center reports the color; releasing outside only ends
	                // tracking without reporting.
	                if (mTrackingCenter) {
	                    if (inCenter) {
	                        mListener.colorChanged(mCenterPaint.getColor());
	                    }
	                    mTrackingCenter = false;
	                    invalidate();
	                }
	                break;
            }
            // Every event is consumed, so this view receives the full gesture.
            return true;
        }
    }

    // コンストラクタ
    public ColorPickerDialog(Context context, OnColorChangedListener listener,
         int initialColor) {
        super(context);

        this.context = context;
        mListener = listener;
        mInitialColor = initialColor;
    }

    // 色ピッカー開始時に呼ばれる関数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wraps the caller's listener so the dialog dismisses right after reporting.
        OnColorChangedListener onColorChangedListener = new OnColorChangedListener() {
            public void colorChanged(int color) {

            	mListener.colorChanged(color);
            	dismiss();
            }
        };

        // タイトルバーを消す
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // カラーピッカー用クラスのインスタンス化
        ColorPickerView cpView
   	     = new ColorPickerView(this.getContext(), onColorChangedListener, mInitialColor);
        setColorPickerLayout(cpView);
    }

    /**
     * カラーピッカー画面のレイアウト部分
     */
    private void setColorPickerLayout(ColorPickerView cpView){

        setContentView(R.layout.color_picker_dialog);

        LinearLayout lnLayout =
        		(LinearLayout) findViewById(R.id.color_picker_linear_layout);

        LinearLayout colorPickerlnLayout = new LinearLayout(this.context);
        colorPickerlnLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // 20dp top and bottom margins are converted to pixels for the current screen density.
        layoutParams.setMargins(0, dp2Px(20), 0, dp2Px(20));
        cpView.setLayoutParams(layoutParams);
        colorPickerlnLayout.addView(cpView);
        lnLayout.addView(colorPickerlnLayout);

    }

    private int dp2Px(int dip) {
        final float scale = this.context.getResources().getDisplayMetrics().density;

        // Truncates; for example, density 1.5 turns 20dp into 30px.
        return (int) (dip*scale);
    }
}
