/*
 * A view that records a finger-drawn signature. Touch events add points to one Path, which onDraw
 * paints as a black, antialiased 5 px stroke. Each ACTION_DOWN starts a new subpath, so separate
 * strokes stay unconnected. clear empties the path and redraws.
 */
package jp.co.bribenia.mobeee.checkin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignDrawingView extends View {
    private Path path = new Path();
    private Paint paint = new Paint();

    public SignDrawingView(Context context, AttributeSet attr) {
        super(context, attr);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
    }

    public void clear(){
        path.reset();
        // invalidate forces onDraw to run with the now-empty path.
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // getAction is used, not getActionMasked, so other pointer actions match no case. They
        // still trigger a redraw.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
        }
        invalidate();
        // Returning true for every event keeps the view receiving the MOVE and UP events after
        // DOWN.
        return true;
    }
}
