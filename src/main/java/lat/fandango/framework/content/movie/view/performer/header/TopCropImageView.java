/*
 * Scales its drawable to cover the view while keeping the aspect ratio, anchored at the top-left,
 * so overflow is cut from the right or the bottom only. init switches the scale type to MATRIX so
 * the matrix recomputed on frame changes and layout passes is the one used for drawing.
 */
package lat.fandango.framework.content.movie.view.performer.header;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TopCropImageView extends AppCompatImageView {
    public TopCropImageView(Context context) {
        super(context);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        // Runs before super.setFrame, so getWidth and getHeight still give the old bounds here;
        // onLayout recomputes with the new size.
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void recomputeImgMatrix() {
        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        final Matrix matrix = getImageMatrix();
        final float scale;
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 200x100 drawable in a 100x100 view gives 20000 > 10000, so scale is 1 and the
        // right half is cut; 100x300 in 200x200 gives 20000 < 60000, so scale is 2 and the bottom
        // is cut.
        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();

        // Set only the scale and keep the default translation (0, 0).
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWidth;
        }

        // Apply matrix. This will replace the previous scale that was set.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
