// Stands in for BGAQRCode's ScanBoxView (cn.bingoogolapple:bga-qrcode-core; no registry serves it):
// the scan frame with its tip text under it.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

public class ScanBoxView extends TextView {
    private final Paint framePaint = new Paint();

    public ScanBoxView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setTextColor(Color.WHITE);
        int pad = BGAQRCodeUtil.dp2px(context, 16);
        setPadding(pad, pad, pad, pad);
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(BGAQRCodeUtil.dp2px(context, 3));
    }

    public String getTipText() {
        return getText().toString();
    }

    public void setTipText(String tipText) {
        setText(tipText);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This stub draws only a fixed green square outline, three fifths of the shorter side,
        // centred in the view. The library's scan box instead draws corner marks and a moving scan
        // line.
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, framePaint);
        super.onDraw(canvas);
    }
}
