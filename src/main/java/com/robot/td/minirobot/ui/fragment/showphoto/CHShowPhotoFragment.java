/*
 * Shows a list of images, given as paths or as resource ids, as a horizontally paging list with
 * previous and next buttons, an "n / total" label and a seek bar, all kept on the same page. The
 * newInstance overloads pack the images and options into the arguments Bundle, and prepare reads
 * them back into fields. initViews needs those fields and builds the adapter, which initData then
 * uses to wire up the listeners. Scrolling sets currentIndex, updateControls copies it into the
 * buttons, label and seek bar, and moving the seek bar scrolls the list back. When position is
 * non-negative, the page reached is saved when the fragment is destroyed and restored when it
 * opens again.
 */
package com.robot.td.minirobot.ui.fragment.showphoto;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.model.adapter.CHShowPhotoAdapter;
import com.robot.td.minirobot.ui.activity.control.ControlActivity;
import com.robot.td.minirobot.ui.view.FontTextView;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CHShowPhotoFragment extends BaseFragment {
    /**
     * Raw list holding either String or Integer entries, depending on which Bundle key type
     * prepare managed to read.
     */
    public ArrayList imageList;
    /**
     * Index of the page shown. The scroll listener and both buttons write it, and updateControls
     * and onDestroy read it back through the seek bar.
     */
    public int currentIndex;
    public LinearLayoutManager layoutManager;
    public CHShowPhotoAdapter adapter;
    /**
     * A negative value gives a black background, keeps the buttons hidden and skips saving
     * progress and toggling the indicator on item clicks. Zero or more enables all three.
     */
    public int position;
    public UserAction listener;
    /**
     * Volatile because the Timer thread decrements it while updateControls resets it to 5 on the
     * UI thread.
     */
    public volatile int countdown;
    /**
     * Set only while the seek bar is shown; cancelled and cleared when it slides out or the
     * fragment is destroyed.
     */
    public Timer hideTimer;
    @Bind(R.id.vp_construst)
    public CHScaleRecyclerView mVpConstrust;
    @Bind(R.id.preBtn)
    public SimpleDraweeView mPreBtn;
    @Bind(R.id.nextBtn)
    public SimpleDraweeView mNextBtn;
    @Bind(R.id.sb_indicator)
    public AppCompatSeekBar mSbIndicator;
    @Bind(R.id.tv_indicator)
    public TextView mTvIndicator;
    /**
     * Created lazily by toggleIndicator; plays forward to slide the seek bar out and in reverse to
     * bring it back.
     */
    public ValueAnimator indicatorAnimator;
    public float indicatorStartY;
    public String modelName;
    public String downloadStr;
    public FontTextView titleView;
    /**
     * A non-empty value makes reaching the last page offer a jump to ControlActivity, with this
     * passed as the default model.
     */
    public String controlOption;
    public String titleText;


    public CHShowPhotoFragment() {

    }

    /**
     * Each overload calls the next shorter one and adds one more entry to the Bundle that the
     * shortest overload created.
     */
    public static CHShowPhotoFragment newInstance(ArrayList construstArr, int position, int currentIndex, String modelName, String downloadStr, FontTextView textView, String controlOption) {
        CHShowPhotoFragment showPhotoFragment = newInstance(construstArr, position, currentIndex, modelName, downloadStr, textView);
        if (showPhotoFragment.getArguments() != null) {
            Bundle bundle = showPhotoFragment.getArguments();
            bundle.putString("ControlOption", controlOption);
            showPhotoFragment.setArguments(bundle);
        }
        return showPhotoFragment;
    }

    /**
     * textView must not be null because its text is read here. Both values are kept only in
     * fields, not in the arguments Bundle.
     */
    public static CHShowPhotoFragment newInstance(ArrayList construstArr, int position, int currentIndex, String modelName, String downloadStr, FontTextView textView) {
        CHShowPhotoFragment showPhotoFragment = newInstance(construstArr, position, currentIndex, modelName, downloadStr);
        showPhotoFragment.titleView = textView;
        showPhotoFragment.titleText = textView.getText().toString();
        return showPhotoFragment;
    }

    public static CHShowPhotoFragment newInstance(ArrayList construstArr, int position, int currentIndex, String modelName, String downloadStr) {
        CHShowPhotoFragment showPhotoFragment = newInstance(construstArr, position, currentIndex, modelName);
        if (showPhotoFragment.getArguments() != null) {
            Bundle bundle = showPhotoFragment.getArguments();
            bundle.putString("downloadStr", downloadStr);
            showPhotoFragment.setArguments(bundle);
        }
        return showPhotoFragment;
    }

    public static CHShowPhotoFragment newInstance(ArrayList construstArr, int position, int currentIndex, String modelName) {
        CHShowPhotoFragment showPhotoFragment = newInstance(construstArr, position, currentIndex);
        if (showPhotoFragment.getArguments() != null) {
            Bundle bundle = showPhotoFragment.getArguments();
            bundle.putString("modelName", modelName);
            showPhotoFragment.setArguments(bundle);
        }
        return showPhotoFragment;
    }

    public static CHShowPhotoFragment newInstance(ArrayList construstArr, int position, int currentIndex) {
        CHShowPhotoFragment showPhotoFragment = new CHShowPhotoFragment();
        Bundle bundle = new Bundle();

        // Images are given either as paths (String) or as resource ids (Integer)
        if (construstArr.size() > 0 && construstArr.get(0) instanceof String) {
            // An empty list fails the String check and is stored as an Integer list.
            bundle.putStringArrayList("imageArr", construstArr);
        } else {
            bundle.putIntegerArrayList("imageArr", construstArr);
        }

        bundle.putInt("position", position);
        bundle.putInt("progress", currentIndex);
        showPhotoFragment.setArguments(bundle);
        return showPhotoFragment;
    }

    @Override
    public void prepare() {
        super.prepare();
        if (getArguments() != null) {
            // Bundle returns null when the key holds another type, so a failed String read falls
            // through to the Integer read.
            imageList = getArguments().getStringArrayList("imageArr");
            if (imageList == null) {
                imageList = getArguments().getIntegerArrayList("imageArr");
            }
            // Keys an overload never set read back as 0 or null, so the shortest factory gives
            // position 0 and no modelName, downloadStr or ControlOption.
            position = getArguments().getInt("position");
            currentIndex = getArguments().getInt("progress");
            modelName = getArguments().getString("modelName");
            downloadStr = getArguments().getString("downloadStr");
            controlOption = getArguments().getString("ControlOption");
        }
    }

    @Override
    public void createView() {
        super.createView();
        rootView = Utils.inflate(R.layout.ch_fragment_showphoto);
        ButterKnife.bind(this, rootView);
    }

    @Override
    public void initViews() {
        super.initViews();
        adapter = new CHShowPhotoAdapter(getActivity(), imageList, R.layout.ch_photoview);
        mVpConstrust.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mVpConstrust.setLayoutManager(layoutManager);
        // Snapping makes each fling stop on exactly one page, so the first visible item is the
        // page shown.
        new PagerSnapHelper().attachToRecyclerView(mVpConstrust);
        // With max at size - 1, the seek bar progress equals the page index. For example, 10
        // images give 0..9.
        mSbIndicator.setMax(imageList.size() - 1);
        if (position >= 0) {
            mPreBtn.setVisibility(View.VISIBLE);
            mNextBtn.setVisibility(View.VISIBLE);
            // Restore the last viewed page saved for this download
            currentIndex = SpUtils.getIntValue(downloadStr + "_Progress");
            // A saved page outside the list falls back to the first page. For example, a saved 12
            // with only 10 images gives 0. The "progress" argument is ignored on this path.
            if (currentIndex < 0 || currentIndex >= imageList.size()) {
                currentIndex = 0;
            }
            // Posted so that it runs after layout, when the previous button's position and width
            // are known.
            mTvIndicator.post(new Runnable() {
                @Override
                public void run() {
                    mTvIndicator.setX(mPreBtn.getX() + mPreBtn.getWidth());
                    mTvIndicator.setY(mPreBtn.getY());
                }
            });
        } else {
            rootView.setBackgroundColor(getResources().getColor(R.color.black));
        }
        mVpConstrust.scrollToPosition(currentIndex);
        // Posted because toggleIndicator captures the seek bar's laid-out Y as the start of its
        // slide.
        mSbIndicator.post(new Runnable() {
            @Override
            public void run() {
                toggleIndicator();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        adapter.setOnItemClickListener(new CHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null)
                    listener.onPageSelected(position);
                // The click's own position parameter shadows the field, so the field is reached
                // through the outer instance.
                if (CHShowPhotoFragment.this.position >= 0) {
                    toggleIndicator();
                }
            }
        });
        mVpConstrust.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While a page is half scrolled, the left page counts as current. Going forward,
                // the index changes only once the old page has fully left the screen.
                currentIndex = layoutManager.findFirstVisibleItemPosition();
                updateControls();
                // On the last page, offer to jump to the control screen
                if ((currentIndex + 1) == imageList.size() && controlOption != null && controlOption.length() > 0) {
                    DialogUtils.showSelectDialog(getContext(), ResUtils.getString(R.string.Jump_to_control), ResUtils.getString(R.string.cancel), ResUtils.getString(R.string.ok), new DialogUtils.onSelectCallBack() {
                        @Override
                        public void onSelected(final Dialog dialog, boolean isCancel) {
                            if (!isCancel) {
                                Intent intent = new Intent(activity, ControlActivity.class);
                                intent.putExtra("model_name", modelName);
                                intent.putExtra("DEFAULT_MODEL", controlOption);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
        mSbIndicator.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateControls sets the progress on every scroll, which calls back here. This
                // check limits the jump to moves that disagree with the list, such as a user drag.
                if (layoutManager.findFirstVisibleItemPosition() != progress) {
                    mVpConstrust.scrollToPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mPreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped so that a click on the first page changes nothing. The scroll listener
                // then sets currentIndex again from the list.
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = 0;
                    return;
                }
                mVpConstrust.scrollToPosition(currentIndex);
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex++;
                if (currentIndex > imageList.size() - 1) {
                    currentIndex = imageList.size() - 1;
                    return;
                }
                mVpConstrust.scrollToPosition(currentIndex);
            }
        });
    }

    /**
     * Slides the seek bar out if it is visible, or back in if it is hidden. Bringing it in also
     * starts a countdown that slides it out again.
     */
    public final void toggleIndicator() {
        if (indicatorAnimator == null) {
            indicatorStartY = mSbIndicator.getY();
            indicatorAnimator = ValueAnimator.ofFloat(0, 1);
            indicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    // Linear move from the first captured Y to Global.getRealShortSide(). At
                    // fraction 0.5 it is halfway, and at 1 it is made invisible.
                    mSbIndicator.setY(indicatorStartY + (Global.getRealShortSide() - indicatorStartY) * fraction);
                    mSbIndicator.setVisibility(View.VISIBLE);
                    if (fraction == 1) {
                        mSbIndicator.setVisibility(View.INVISIBLE);
                    }
                }
            });
            indicatorAnimator.setDuration(250);
            indicatorAnimator.setInterpolator(new LinearInterpolator());
        }
        if (mSbIndicator.getVisibility() == View.VISIBLE) {
            // A manual hide drops the pending auto-hide so that the timer cannot toggle the seek
            // bar back.
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            indicatorAnimator.start();
        } else {
            // Hide the indicator again after a few idle seconds
            final Timer timer = hideTimer = new Timer();
            // The ticks come at 0, 1, 2, 3, 4 and 5 seconds, giving 4, 3, 2, 1, 0 and then -1. The
            // hide therefore fires about 5 seconds after the last reset, and updateControls pushes
            // it back on each scroll.
            countdown = 5;
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (--countdown < 0) {
                        // Its own timer: the UI thread may already have cleared hideTimer.
                        timer.cancel();
                        hideTimer = null;
                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toggleIndicator();
                            }
                        });
                    }
                }
            }, 0, 1000);
            // Plays from the off-screen end back to the start. The update listener makes the seek
            // bar visible on each frame of the way in.
            indicatorAnimator.reverse();
        }
    }

    /**
     * Half alpha marks a disabled button. For example, currentIndex 2 with 10 images enables both
     * buttons and shows "3 / 10".
     */
    public final void updateControls() {
        mPreBtn.setEnabled(currentIndex > 0);
        mPreBtn.setAlpha(currentIndex > 0 ? 1f : 0.5f);
        mNextBtn.setEnabled(currentIndex < imageList.size() - 1);
        mNextBtn.setAlpha(currentIndex < imageList.size() - 1 ? 1f : 0.5f);
        if (mTvIndicator != null) {
            mTvIndicator.setText((currentIndex + 1) + " / " + imageList.size());
        }
        countdown = 5;
        // Changing the progress triggers onProgressChanged, which scrolls only if the list
        // disagrees, so the list and seek bar settle without looping.
        if (mSbIndicator.getProgress() != currentIndex) {
            mSbIndicator.setProgress(currentIndex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so that it cannot post toggleIndicator for views that are being torn
        // down.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (position >= 0) {
            // Saves the seek bar's progress, which equals the page index, under the same key that
            // initViews reads.
            SpUtils.putInt(downloadStr + "_Progress", mSbIndicator.getProgress());
        }
    }

    public void setUserAction(UserAction action) {
        this.listener = action;
    }


    /**
     * Receives the adapter position of a tapped page.
     */
    public interface UserAction {
        void onPageSelected(int index);
    }
}
