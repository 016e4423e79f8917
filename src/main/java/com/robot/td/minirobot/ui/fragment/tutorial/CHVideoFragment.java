/*
 * Shows one video item as a thumbnail with a play or lock badge and reacts to taps on the play
 * area. createView inflates the layout and binds the views, initData wires the tap, and bindModel
 * fills the views from a ModelBean. Because of this, bindModel only works between createView and
 * onDestroy, which unbinds the fields. A tap goes to the ActionListener when one is set; otherwise
 * the model's ResourceUrl opens in a fullscreen player.
 */
package com.robot.td.minirobot.ui.fragment.tutorial;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.view.CHSimpleDraweeView;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.widget.player.CHJzvdStdShowShareButton;

import org.json.JSONException;

public class CHVideoFragment extends BaseFragment {
    @Bind(R.id.videoImageView)
    public CHSimpleDraweeView videoImageView;
    @Bind(R.id.playBtn)
    public ConstraintLayout playBtn;
    @Bind(R.id.playBtnImage)
    public ImageView playBtnImage;

    public ModelBean model;

    @Override
    public void initData() {
        super.initData();

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive before bindModel has run are ignored.
                if (model == null) {
                    return;
                }

                if (actionListener != null) {
                    actionListener.onModelClick(model);
                } else {
                    // If the model's JSON lacks ResourceUrl, the exception is only printed and
                    // nothing plays.
                    try {
                        playVideo(model.getJson().getString("ResourceUrl"), model.getTitle());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void createView() {
        super.createView();
        rootView = Utils.inflate(R.layout.ch_fragment_video);
        ButterKnife.bind(this,rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * model must be non-null. The thumbnail source is picked in this order: the description as an
     * image URL, then the icon bitmap, then the typeCode as a resource.
     */
    public void bindModel(ModelBean model) {
        this.model = model;
        if (model.getDescription() != null) {
            videoImageView.setImageUrlStr(model.getDescription());
        } else if (model.getIcon() != null) {
            videoImageView.setImageBitmap(model.getIcon());
        } else {
            videoImageView.setActualImageResource(model.getTypeCode());
        }

        // 24 marks a playable item
        boolean free = (model.getCategory() == 24);
        playBtnImage.setImageResource(free ? R.drawable.video_play : R.drawable.video_play_lock);
    }

    public void playVideo(String url,String title) {
        CHJzvdStdShowShareButton.startFullscreen(getActivity(), CHJzvdStdShowShareButton.class,url, title);
    }

    public interface ActionListener {
        void onModelClick(ModelBean model);
    }

    public ActionListener actionListener;
    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }
}
