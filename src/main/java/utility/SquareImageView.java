package utility;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {


    public SquareImageView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    public SquareImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public SquareImageView(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // onMeasure must end with setMeasuredDimension. The measured width is used for both sides,
        // so the view is square.
        setMeasuredDimension(getMeasuredWidth(),getMeasuredWidth());
    }


}
