/*
 * Plays full-screen animated effects with looping sound on the call screen. Effects come from two
 * sources: those the user picks in a grid, which also send a short message to the current call
 * number through CallService, and incoming event codes passed to handleEffectEvent. Codes that
 * arrive while an effect is showing, or while others are waiting, go into a FIFO queue. When an
 * effect's total frame time has elapsed, a runnable fades it out and sends message 0 to MyHandler,
 * which polls the next code and starts it. The isFinished flag is set by onStop and cleared by
 * onResume, and it gates queuing and chaining; initView must run before any other method so the
 * view fields are bound.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valmezo.baseservice.CallService;
import com.valmezo.netphone.constant.CommonConstant;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphoneip.R;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Holds view references, the current MediaPlayer and the pending-effect queue for one Activity;
 * all of its state is touched from the thread that owns mHandler.
 */
public class VideoEffectHelper {

    /**
     * 显示祝福动画的控件
     */
    private ImageView imgSurprise = null;

    /**
     * 播放祝福音乐
     */
    private MediaPlayer player = null;

    /**
     * “特效”布局
     */
    private LinearLayout effectsLayout = null;

    /**
     * “美颜”选项按钮
     */
    private Button beautyTabBtn = null;

    /**
     * “特效”选项按钮
     */
    private Button effectsTabBtn = null;

    /**
     * 特效表格
     */
    private GridView effectsGrid = null;

    /**
     * Created in initView and refilled with titles and icons each time showEffectsLayout(2) runs.
     */
    private VideoEffectGridAdapter effectGridAdapter = null;

    /**
     * A MyHandler bound to the constructing thread's Looper; it carries both message 0 and the
     * delayed end-of-effect runnables, so one removeCallbacksAndMessages call in onStop cancels
     * both.
     */
    private Handler mHandler = null;

    /**
     * Pending event codes (101, 102, 103 or 105), filled only by handleEffectEvent and drained one
     * per message 0.
     */
    private Queue<Integer> effectQueue = null;

    /**
     * 是否是由于手动操作关闭的特效布局
     */
    private boolean isCloseEffectslyByManual = true;

    private Activity mActivity = null;

    /**
     * True from onStop until the next onResume; while true, no new codes are queued and no queued
     * effect is chained.
     */
    private boolean isFinished = false;

    /**
     * The no-argument Handler constructor needs a Looper on the current thread, so this must be
     * constructed on the UI thread.
     */
    public VideoEffectHelper(Activity activity){
        mActivity = activity;
        effectQueue = new LinkedList<Integer>();
        mHandler = new MyHandler();
    }
    
    public void initView() {

        imgSurprise = (ImageView) mActivity.findViewById(R.id.img_surprise);
        effectsLayout = (LinearLayout) mActivity.findViewById(R.id.video_effects_layout);
        effectsTabBtn = (Button) mActivity.findViewById(R.id.video_effects_btn);
        beautyTabBtn = (Button) mActivity.findViewById(R.id.video_beauty_btn);
        effectsGrid = (GridView) mActivity.findViewById(R.id.effects_grid);
        effectGridAdapter = new VideoEffectGridAdapter(mActivity);
        effectsGrid.setAdapter(effectGridAdapter);
        // The hide button uses GONE, so the layout frees its space, and records that the close was
        // manual.
        mActivity.findViewById(R.id.video_effects_layout_hide_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                effectsLayout.setVisibility(View.GONE);
                isCloseEffectslyByManual = true;
            }
        });

    }

    public boolean isCloseEffectslyByManual() {
        return isCloseEffectslyByManual;
    }

    /*
    *
    * layout.setVisibility(View.VISIBLE); 显示
    * layout.setVisibility(View.GONE); 不显示并且不占位
    * layout.setVisibility(View.INVISIBLE);//不显示但是占位
    *
    * */
    public void changeEffectLayoutVisibility() {
        // GONE, as set by the hide button, counts as not visible, so the next toggle shows the
        // layout again; the manual-close flag is left unchanged here.
        if (effectsLayout.getVisibility() == View.VISIBLE) {
            effectsLayout.setVisibility(View.INVISIBLE);
        }else{
            effectsLayout.setVisibility(View.VISIBLE);
        }
    }
    
    public void onResume(){
    	isFinished = false;
    }
    
    public void onStop(){
    	isFinished = true;
		imgSurprise.setVisibility(View.GONE);
		effectQueue.clear();
		// Passing null removes every pending message and runnable, including an effect's end
		// runnable, so nothing queued can start after stopping.
		mHandler.removeCallbacksAndMessages(null);
		if(player != null){
			try {
				player.stop();
			} catch (Exception e) {
				LogUtil.e("player.stop:", e);
			}
			
			player.release();
		}
    }

    public void onDestroy(){
        effectQueue.clear();
    }

    /**
     * 开始特效展示
     */
    public void startSurprise(int surpriseId, String ringName){
    	// Sound is optional; with a null or empty name only the animation plays.
    	if (!TextUtils.isEmpty(ringName)) {
    		Uri ringUri =  Uri.parse("android.resource://com.valmezo.netphoneip/raw/" + ringName);
			// The previous player is released before it is replaced so two players never hold
			// audio at once.
			if(player != null){
				player.release();
			}
			player = MediaPlayer.create(mActivity, ringUri);
			player.setLooping(true);
        	// With a zero delay, start() runs once the current message has finished rather than
        	// inside this call.
        	Handler handler = new Handler();
        	handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					player.start();
				}
        	}, 0);
		}
    	
            // Raising the view keeps the effect above the video views in the same parent.
            imgSurprise.bringToFront();
            imgSurprise.setBackgroundResource(surpriseId);
            // The cast holds only while every surprise resource is an animation-list drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) imgSurprise.getBackground();
            imgSurprise.startAnimation(getMyAnimSet(0.0f, 1.0f));
            imgSurprise.setVisibility(View.VISIBLE);
            animationDrawable.start();
            int duration = 0;
            // Total play time is the sum of per-frame durations; for example 20 frames of 100 ms
            // give a 2000 ms delay before the end runnable.
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                duration += animationDrawable.getDuration(i);
            }
            LogUtil.d("动画播放时长：" + duration + "ms");
            // Posting on mHandler, not a local Handler, lets onStop cancel this runnable.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	// The fade-out is skipped after onStop; the view is hidden either way.
                	if(!isFinished){
                		imgSurprise.startAnimation(getMyAnimSet(1.0f, 0.0f));
                	}
                    imgSurprise.setVisibility(View.GONE);
                    // Chaining happens only when codes are waiting, so the queue drains one effect
                    // per finished animation.
                    if(!effectQueue.isEmpty()){
                        if(mHandler != null && !isFinished){
                            mHandler.sendEmptyMessage(0);
                        }

                    }
                    
                    // Only stopped here. The player is released in onStop or when the next effect starts.
                    if(player != null){
                    	try {
							player.stop();
						} catch (Exception e) {
							LogUtil.e("停止特效音乐", e);
						}
                    }
                    

                }
            }, duration);
    }

    /**
     * 动画集合
     */
    private AnimationSet getMyAnimSet(float from, float to) {
        // Linear 200 ms alpha change; (0, 1) fades in at the start and (1, 0) fades out at the
        // end.
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(from, to);
        mAlphaAnimation.setDuration(200);
        mAlphaAnimation.setInterpolator(new LinearInterpolator());
        AnimationSet mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(mAlphaAnimation);
        return mAnimationSet;
    }

    /**
     * 显示特效布局
     *
     * @param showType 要显示的布局，2为特效布局
     */
    public void showEffectsLayout(int showType) {

        // Only type 2 is handled; any other value leaves the layout unchanged.
        switch (showType) {
            case 2:
                // 特效
                effectsTabBtn.setSelected(true);
                beautyTabBtn.setSelected(false);
                String[] effectNames = mActivity.getResources().getStringArray(R.array.video_effect_titles);
                // Width is titles times column width, for example 4 titles at 80 px give 320 px,
                // and the column count equals the title count, so all items sit in one row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(effectNames.length * mActivity.getResources().getDimensionPixelOffset(R.dimen.video_effects_grid_column_width), LinearLayout.LayoutParams.WRAP_CONTENT);
                effectsGrid.setLayoutParams(params);
                effectsGrid.setNumColumns(effectNames.length);
                // The four icons line up with positions 0 to 3 in the click switch below; the
                // title array needs the same length for icons and titles to match.
                effectGridAdapter.setItems(effectNames, new int[]{R.drawable.effect_new_year_icon, R.drawable.effect_money_icon, R.drawable.effect_kiss_icon, R.drawable.effect_love_icon});
                effectsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressWarnings("deprecation")
					@Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (null != mActivity){
                            MobclickAgent.onEvent(mActivity.getBaseContext(), CommonConstant.UMENG_KEY_W_Vedio_sendEffect_succ);
                        }
                        // Each position sends its code to the peer and then plays the same effect
                        // locally, but only while no effect is on screen: 0 maps to 101, 1 to 105,
                        // 2 to 102 and 3 to 103, the same mapping handleEffectEvent uses.
                        switch (position) {
                            case 0:
                                // 新年快乐
                                if(imgSurprise.getVisibility() != View.VISIBLE){
                                    CallService.instance().sendShortMsg(CallingData.getNumber(), "SM3VE:101");
                                    startSurprise(R.anim.surprise_happy_new_year, "happy_new_year");
                                }
                                break;

                            case 1:
                                // 恭喜致富
                                if(imgSurprise.getVisibility() != View.VISIBLE){
                                    CallService.instance().sendShortMsg(CallingData.getNumber(), "SM3VE:105");
                                    startSurprise(R.anim.surprise_caishen, "gongxifacai");
                                }
                                break;
                            case 2:
                                // 飞吻
                                if(imgSurprise.getVisibility() != View.VISIBLE){
                                    CallService.instance().sendShortMsg(CallingData.getNumber(), "SM3VE:102");
                                    startSurprise(R.anim.surprise_kiss, "kiss");
                                }
                                break;
                            case 3:
                                // 我爱你
                                if(imgSurprise.getVisibility() != View.VISIBLE){
                                    CallService.instance().sendShortMsg(CallingData.getNumber(), "SM3VE:103");
                                    startSurprise(R.anim.surprise_love, "i_love_you");
                                }
                                break;
                        }
                    }
                });
                effectsLayout.setVisibility(View.VISIBLE);
                // Showing the layout from code clears the manual-close flag, which the hide button
                // sets again.
                isCloseEffectslyByManual = false;
                break;
        }
    }

    /**
     * A code plays at once only when nothing is queued, nothing is visible and the helper isn't
     * stopped; otherwise it is queued unless stopped. For example, 102 arriving while 101 plays is
     * queued and starts from message 0 when 101 ends. Checking the queue first keeps arrival
     * order, and unknown codes are ignored.
     */
    public void handleEffectEvent(int eventType){
        switch (eventType){
            case 101:
                if(effectQueue.isEmpty() && imgSurprise.getVisibility() != View.VISIBLE && !isFinished){
                    //视频特效，新年快乐，单独处理
                    startSurprise(R.anim.surprise_happy_new_year, "happy_new_year");
                }else{
                    if(!isFinished){
                        effectQueue.offer(101);    
                    }
                }
                break;
            case 102:
                if(effectQueue.isEmpty() && imgSurprise.getVisibility() != View.VISIBLE && !isFinished){
                    //视频特效，飞吻，单独处理
                    startSurprise(R.anim.surprise_kiss, "kiss");
                }else{
                    if(!isFinished){
                        effectQueue.offer(102);
                    }
                    
                }
                break;
            case 103:
                if(effectQueue.isEmpty() && imgSurprise.getVisibility() != View.VISIBLE && !isFinished){
                    //视频特效，我爱你，单独处理
                    startSurprise(R.anim.surprise_love, "i_love_you");
                }else{
                    if(!isFinished){
                        effectQueue.offer(103);
                    }
                    
                }
                break;
            case 105:
                if(effectQueue.isEmpty() && imgSurprise.getVisibility() != View.VISIBLE && !isFinished){
                    //视频特效，恭喜致富，单独处理
                    startSurprise(R.anim.surprise_caishen, "gongxifacai");
                }else{
                    if(!isFinished){
                        effectQueue.offer(105);    
                    }
                }
                break;
        }
    }

    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is used; it is sent by the end runnable in startSurprise.
            switch (msg.what){
                case 0:
                    //取特效消息队列中一条特效消息来播放

                    //显示列表中的第一条特效，然后将其移出消息队列
                    if(!effectQueue.isEmpty()){
                        // poll removes the head, so each queued code plays once; the emptiness
                        // check above protects the unboxing from a null.
                        int effectType = effectQueue.poll();
                        switch (effectType){
                            case 101:
                                //视频特效，新年快乐
                                startSurprise(R.anim.surprise_happy_new_year, "happy_new_year");
                                break;
                            case 102:
                                //视频特效，飞吻，单独处理
                                startSurprise(R.anim.surprise_kiss, "kiss");
                                break;
                            case 103:
                                //视频特效，我爱你，单独处理
                                startSurprise(R.anim.surprise_love, "i_love_you");
                                break;
                            case 105:
                                //视频特效，恭喜致富，单独处理
                                startSurprise(R.anim.surprise_caishen, "gongxifacai");
                                break;
                        }
                    }
                    break;
            }
        }
    }

}
