/*
 * Dispatches the controller's handler messages by their what code. 100 finishes, 200 applies a
 * decrypted URL and starts the player, 300 marks the video post time, and 10000 hides the settings
 * or menu. Codes 1 to 13 cover loading timeouts, ads, duration reporting and subtitles. Every
 * branch reads or writes the controller's fields directly. Codes 7 and 8 send themselves again
 * after a delay while their conditions hold, which forms loops of 60 s and 500 ms that end once
 * those conditions fail.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.subtitle.widget.SimpleSubtitleView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.Iterator;

/**
 * Main-thread message dispatcher for the controller; PlayController's handler hands it the
 * subtitle message (8). It returns false in every case.
 */
class MessageHandlerCallback implements Handler.Callback {
    final PlayController playController;

    MessageHandlerCallback(PlayController controller) {
        this.playController = controller;
    }

    /**
     * Codes that have no branch, such as 5, fall through to the end and do nothing.
     */
    public boolean handleMessage(Message message) {
        int what = message.what;
        // The nested inequality checks test 100, 200, 300 and 10000 before the switch. Their
        // bodies appear in reverse order at the end of the method.
        if (what != 100) {
            // subtitleText starts empty and is used only by code 8, which builds the joined cue
            // lines in it.
            String subtitleText = "";
            if (what != 200) {
                if (what != 300) {
                    if (what != 10000) {
                        switch (what) {
                            case 1:
                                // arg1 is the loading step. Steps 1 and 2 change the timeout title
                                // text, step 3 declares the video timed out, and other steps do
                                // nothing.
                                int step = message.arg1;
                                if (step != 1) {
                                    if (step != 2) {
                                        if (step == 3) {
                                            this.playController.makeVideoTimeOut();
                                            break;
                                        }
                                    } else {
                                        this.playController.updateTimeoutTitle(Resource.getString("timeout_loading_step_2"));
                                        break;
                                    }
                                } else {
                                    this.playController.updateTimeoutTitle(Resource.getString("timeout_loading_step_1"));
                                    break;
                                }
                                break;
                            case 2:
                                // Code 2 loads the back ad when both the activity and the ad
                                // processor exist. Separately, it runs the start-cast content hook
                                // when the business entity provides one.
                                if (!(this.playController.mActivity == null || this.playController.mADProcessor == null)) {
                                    this.playController.mADProcessor.loadBackAD(this.playController.mActivity, this.playController, this.playController.mPlayInfo);
                                }
                                if (!(this.playController.mBusinessEntity == null || this.playController.mBusinessEntity.getProcessContentPost() == null)) {
                                    this.playController.mBusinessEntity.getProcessContentPost().processOnStartCast(this.playController.mPlayInfo);
                                }
                                break;
                            case 3:
                                SinkLog.w("PlayController", "loading timeout");
                                // URL casts take the video timeout path. Anything else, including
                                // missing play info, is reported as a mirror error with code
                                // 100102005.
                                if (this.playController.mPlayInfo == null || this.playController.mPlayInfo.castType != Bridge.CASTTYPE_URL) {
                                    this.playController.makeMirrorError("100102005", -1);
                                    break;
                                } else {
                                    this.playController.makeVideoTimeOut();
                                    break;
                                }
                            case 4:
                                // Code 4 runs the controller's init from the handler.
                                this.playController.init();
                                break;
                            case 6:
                                // Code 6 reports an exception only when the flag marks video
                                // playing without audio; otherwise it does nothing.
                                if (!this.playController.isVideoWithoutAudio) {
                                    break;
                                } else {
                                    CastDataReport.reportVideoException(this.playController.mReportBean, "100103318");
                                    break;
                                }
                            case 7:
                                // Code 7 updates the mirror duration and schedules itself again in
                                // 60000 ms. Once play info is gone or casting has stopped, no new
                                // message is sent and the loop ends.
                                if (!(this.playController.mPlayInfo == null || this.playController.isStopCast)) {
                                    SinkDataReport.getInstance().updateMirrorDuration(this.playController.mPlayInfo);
                                    Message nextMessage = this.playController.mHandler.obtainMessage();
                                    nextMessage.what = 7;
                                    this.playController.mHandler.sendMessageDelayed(nextMessage, 60000);
                                    return false;
                                }
                                break;
                            case 8:
                                if (!this.playController.isReleased && this.playController.mVideoView != null) {
                                    LelinkPlayer lelinkPlayer = this.playController.mVideoView.getLelinkPlayer();
                                    if (lelinkPlayer == null) {
                                        return false;
                                    }
                                    if (message.obj != null) {
                                        IPlayer.Subtitle subtitle = (IPlayer.Subtitle) message.obj;
                                        // A subtitle in obj is added to mSubtitleMap. The
                                        // self-sent ticks carry null and only refresh the display.
                                        this.playController.mSubtitleMap.add(subtitle);
                                    }
                                    // A cue shows while start <= position <= start + duration. For
                                    // example, with start 1000 and duration 2000, the cue shows
                                    // from 1000 to 3000, is removed past 3000, and stays queued
                                    // but hidden before 1000.
                                    int currentPosition = lelinkPlayer.getCurrentPosition();
                                    Iterator iterator = this.playController.mSubtitleMap.iterator();
                                    while (iterator.hasNext()) {
                                        IPlayer.Subtitle item = (IPlayer.Subtitle) iterator.next();
                                        if (currentPosition >= item.getStartTime()) {
                                            if (currentPosition > item.getStartTime() + item.getDuration()) {
                                                iterator.remove();
                                            } else {
                                                // Active cues are joined with newlines in iteration
                                                // order.
                                                if (subtitleText.length() > 0) {
                                                    subtitleText = subtitleText + "\n";
                                                }
                                                subtitleText = subtitleText + item.getText();
                                            }
                                        }
                                    }
                                    // The subtitle view is created lazily on first use. It has
                                    // white text (-1) and centered gravity (17), fills the width
                                    // with wrapped height, and is aligned to the parent bottom
                                    // (rule 12) with a relative margin.
                                    if (this.playController.mSimpleSubtitleView == null) {
                                        this.playController.mSimpleSubtitleView = new SimpleSubtitleView(this.playController.mActivity);
                                        this.playController.mSimpleSubtitleView.setTextColor(-1);
                                        this.playController.mSimpleSubtitleView.setTextSize(Utils.getRelativeWidth(24));
                                        this.playController.mSimpleSubtitleView.setGravity(17);
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
                                        layoutParams.bottomMargin = Utils.getRelativeWidth(20);
                                        layoutParams.addRule(12);
                                        this.playController.mPlayerContainer.addView(this.playController.mSimpleSubtitleView, layoutParams);
                                    }
                                    String shownText = (String) this.playController.mSimpleSubtitleView.getText();
                                    // Text is set when the shown text is empty or differs from the
                                    // new joined text.
                                    if (TextUtils.isEmpty(shownText) || !subtitleText.equals(shownText)) {
                                        this.playController.mSimpleSubtitleView.setText(subtitleText);
                                    }
                                    // Code 8 is sent again in 500 ms with a null obj. The loop
                                    // keeps running until the controller is released, the video
                                    // view is gone, or no LelinkPlayer is available.
                                    Message nextMessage = this.playController.mHandler.obtainMessage();
                                    nextMessage.what = 8;
                                    nextMessage.obj = null;
                                    this.playController.mHandler.sendMessageDelayed(nextMessage, 500);
                                    return false;
                                }
                                return false;
                            case 9:
                                // Code 9 clears every queued cue and blanks the view. It does not
                                // remove pending code 8 messages, so the loop keeps ticking and
                                // shows nothing until new cues arrive.
                                if (this.playController.mSubtitleMap != null) {
                                    this.playController.mSubtitleMap.clear();
                                }
                                if (this.playController.mSimpleSubtitleView != null) {
                                    this.playController.mSimpleSubtitleView.setText("");
                                    break;
                                }
                                break;
                            case 10:
                                this.playController.loadVideoPauseAD();
                                break;
                            case 11:
                                // mResumeCount is static on PlayController and is zeroed before
                                // the video view resumes.
                                PlayController.mResumeCount = 0;
                                this.playController.resumeVideoView();
                                break;
                            case 12:
                                // Code 12 expects obj to hold a Boolean, which is passed to
                                // releaseVideoPauseAD.
                                this.playController.releaseVideoPauseAD((Boolean) message.obj);
                                break;
                            case 13:
                                // Code 13 checks whether the current play URL is valid, but only
                                // when both the check task and the play info exist.
                                if (!(this.playController.mVideoUrlValidCheckTask == null || this.playController.mPlayInfo == null)) {
                                    this.playController.mVideoUrlValidCheckTask.checkUrlValid(this.playController.mActivity, this.playController.mPlayInfo.url);
                                    break;
                                }
                        }
                    } else if (this.playController.mMirrorTipView != null) {
                        this.playController.mMirrorTipView.hideSetView();
                    } else if (this.playController.mMenuManager != null) {
                        this.playController.mMenuManager.dismissMenuView();
                    }
                } else {
                    SinkLog.i("PlayController", "WHAT_SHOW_VIDEO_POST");
                    // Code 300 just raises the more-video-post-time flag; nothing in this method
                    // resets it.
                    this.playController.isMoreVideoPostTime = true;
                }
            } else {
                String decryptedUrl = (String) message.obj;
                SinkLog.w("PlayController", "WHAT_URL_DECRYPT mPlayInfo:" + this.playController.mPlayInfo);
                // Code 200 applies the decrypted URL only while the UI is still in the created
                // state, play info exists and the URL is non-empty. Otherwise the result is
                // dropped and the player is not started.
                if (UILife.getInstance().getState() == UILife.STATE_CREATED && this.playController.mPlayInfo != null && !TextUtils.isEmpty(decryptedUrl)) {
                    this.playController.mPlayInfo.url = decryptedUrl;
                    this.playController.initVideoPlayer();
                    return false;
                }
            }
        } else {
            SinkLog.w("PlayController", "WHAT_DELAY_FINISH");
            // Code 100 is a delayed finish request.
            this.playController.finish();
        }
        return false;
    }
}
