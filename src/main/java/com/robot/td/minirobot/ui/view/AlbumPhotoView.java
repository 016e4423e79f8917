/*
 * Photo thumbnail cell with a delete button, inflated from item_album_photo and held to a fixed
 * 16:9 box. Every constructor leads into initViews, so the child views exist as soon as
 * construction finishes, and taps on the delete button are forwarded to an optional CallBack.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;

public class AlbumPhotoView extends FrameLayout {

	public SimpleDraweeView thumbView;
	public SimpleDraweeView deleteButton;
	public Context context;

	public CallBack callBack;

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the offered width is used, whatever its mode, and the height is derived from it
		// with integer math. For example, 1000 px wide gives 720000/1280 = 562 px high. Both sizes
		// are then forced as EXACTLY on the children and on this view.
		int finalWidth = MeasureSpec.getSize(widthMeasureSpec);
		int finalHeight = finalWidth*720/1280;  // w:h = 16:9
		int widthSpecFinal = MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY);
		int heightSpecFinal = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY);
		measureChildren(widthSpecFinal, heightSpecFinal);
		setMeasuredDimension(widthSpecFinal, heightSpecFinal);
	}


	public AlbumPhotoView(Context context) {
		this(context, null);
	}

	public AlbumPhotoView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlbumPhotoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	public final void initViews() {
		LayoutInflater.from(context).inflate(R.layout.item_album_photo, this, true);
		thumbView = findViewById(R.id.iv_album_item);
		deleteButton = findViewById(R.id.iv_delete);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback set, delete taps do nothing. The callback receives the delete
				// button itself, not this cell.
				if (callBack != null){
					callBack.onDeleteClick(deleteButton);
				}
			}
		});
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public interface CallBack{
		void onDeleteClick(View view);
	}
}
