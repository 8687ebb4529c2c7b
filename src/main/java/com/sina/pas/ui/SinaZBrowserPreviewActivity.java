/*
 * Previews a site in the browser while its background music plays through the MusicPlayer from
 * getInstance, and lets the user change that music, save the edited document and go on to
 * publishing. Music and edit state live in the SiteWorkingData singleton. The music button spins
 * or stops according to the player's status callbacks, and getUrl adds a flag so the page itself
 * receives disableMusic=true. Saving goes through DataManager with a Message aimed at mHandler,
 * whose reply drives onSaveDocument. Choosing music is a round trip through MusicSelectorActivity
 * and onActivityResult.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.sina.pas.common.SinaLog;
import com.sina.pas.common.SinaZConfig;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.engine.DataManager;
import com.sina.pas.engine.MusicPlayer;
import com.sina.pas.event.SwitchSitesFolderEvent;
import com.sina.pas.statistics.UMengCustomEvent;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.pas.ui.data.SiteWorkingData;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class SinaZBrowserPreviewActivity extends SinaZBrowserActivity
    implements View.OnClickListener, MusicPlayer.OnStatusChangedListener {

    /**
     * Query pair appended by getUrl; it has no leading separator because getUrl picks '?' or '&'
     * depending on the URL.
     */
    private static final String PARAM_DISABLE_MUSIC = "disableMusic=true";

    /**
     * Message codes for mHandler: both save the document, and the second also opens the publish
     * screen once the save reply arrives.
     */
    private static final int MSG_SAVE_DOCUMENT = 0;
    private static final int MSG_SAVE_AND_PUBLISH_DOCUMENT = 1;

    private static final int REQUEST_CODE_SELECT_MUSIC = 1;

    private View mSaveButton;
    private View mPublishOnlyButton;

    private View mMusicButton;
    private Animation mRotateAnim;
    private MusicPlayer mMusicPlayer;

    private SiteWorkingData mWorkingData;

    /**
     * Alternate music offered to the selector. It is filled only when the selector returns
     * EXTRA_KEEP_INITIAL, and it is taken from the working data's music before that music is
     * overwritten.
     */
    private String mAlterMusicName = null;
    private String mAlterMusicUrl = null;

    /**
     * NEW_TASK lets callers pass a non-activity Context; CLEAR_TOP brings back an existing
     * instance of this activity by clearing the activities above it.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, SinaZBrowserPreviewActivity.class);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSaveButton = findViewById(R.id.btn_save);
        mSaveButton.setOnClickListener(this);
        mPublishOnlyButton = findViewById(R.id.btn_publish_only);
        mPublishOnlyButton.setOnClickListener(this);
        // With unsaved edits, Save is shown and publish-only is hidden; otherwise publish-only is
        // shown and Save keeps the visibility it has in the layout.
        if (mWorkingData.isChanged()) {
            mSaveButton.setVisibility(View.VISIBLE);
            mPublishOnlyButton.setVisibility(View.GONE);
        } else {
            mPublishOnlyButton.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_publish).setOnClickListener(this);

        mRotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mRotateAnim.setInterpolator(lin);

        // This activity registers as the player's listener here, so onDestroy must clear the
        // listener again.
        mMusicPlayer = MusicPlayer.getInstance();
        mMusicPlayer.setStatusListener(this);
        playMusic();
    }

    @Override
    protected int getContentViewResource() {
        // mWorkingData is assigned here, not in onCreate; onCreate dereferences it right after
        // super.onCreate returns, so this assignment must already have run by then.
        mWorkingData = SiteWorkingData.getInstance();
        return R.layout.act_browser_preview;
    }

    @Override
    protected void initTitleBar() {
        View leftBtn = findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        ViewUtils.attachTouchEffect(leftBtn);

        View rightLabel = findViewById(R.id.rightBtnLabel);
        mMusicButton = findViewById(R.id.rightBtn);
        mMusicButton.setOnClickListener(this);
        ViewUtils.attachTouchEffect(mMusicButton, rightLabel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music stops whenever the activity leaves the foreground, including while
        // MusicSelectorActivity is open; onResume restarts it from the working data.
        stopMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopMusic();
        mMusicPlayer.setStatusListener(null);
    }

    /**
     * Only onMusicPlaying starts the spin; every other status clears it, so the button stays still
     * unless sound is playing.
     */
    @Override
    public void onMusicPreparing() {
        mMusicButton.clearAnimation();
    }

    @Override
    public void onMusicPlaying() {
        mMusicButton.startAnimation(mRotateAnim);
    }

    @Override
    public void onMusicPaused() {
        mMusicButton.clearAnimation();
    }

    @Override
    public void onMusicStopped() {
        mMusicButton.clearAnimation();
    }

    @Override
    public void onMusicError() {
        mMusicButton.clearAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_SELECT_MUSIC:
                onActivitySelectMusicResult(requestCode, resultCode, data);
                break;

            default:
                break;
        }
    }

    private void onActivitySelectMusicResult(int requestCode, int resultCode, Intent data) {
        // Mirrors onTitleRightButtonClicked, which detached the listener under the same config
        // flag; the listener is reattached even when the selector was cancelled.
        boolean needResume = SinaZConfig.playMusicWhenChange();
        if (needResume) {
            mMusicPlayer.setStatusListener(this);
        }

        // onActivityResult runs before onResume, so the music set below is what onResume's
        // playMusic will load.
        if (resultCode == RESULT_OK && data != null) {
            String musicName = data.getStringExtra(MusicSelectorActivity.EXTRA_MUSIC_NAME);
            String musicUrl = data.getStringExtra(MusicSelectorActivity.EXTRA_MUSIC_URL);

            boolean keepInitial = data.getBooleanExtra(MusicSelectorActivity.EXTRA_KEEP_INITIAL,
                    false);
            // The old music is stored as the alternate before setMusicName and setMusicUrl
            // overwrite it, so a later selector launch can offer it again.
            if (keepInitial) {
                mAlterMusicName = mWorkingData.getMusicName();
                mAlterMusicUrl = mWorkingData.getMusicUrl();
            }

            mWorkingData.setMusicName(musicName);
            mWorkingData.setMusicUrl(musicUrl);

            // The new music may make the document differ from its saved state. Save is re-enabled
            // here because onSaveDocument disables it after a successful save.
            if (mWorkingData.isChanged()) {
                mSaveButton.setEnabled(true);
                mSaveButton.setVisibility(View.VISIBLE);
                mPublishOnlyButton.setVisibility(View.GONE);
            } else {
                mPublishOnlyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                onTitleLeftButtonClicked();
                break;

            case R.id.rightBtn:
                onTitleRightButtonClicked();
                break;

            case R.id.btn_save:
                onClickSaveButton();
                break;

            case R.id.btn_publish:
                onClickPublishButton();
                break;

            case R.id.btn_publish_only:
                onClickPublishButton();
                break;

            default:
                break;
        }
    }

    /**
     * A no-argument Handler binds to the thread that constructs the activity, so DataManager
     * replies run onSaveDocument on the UI thread. arg1 carries the result code and obj the saved
     * document id as a Long.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SAVE_DOCUMENT:
                    onSaveDocument(msg.arg1, (Long) msg.obj, false);
                    break;

                case MSG_SAVE_AND_PUBLISH_DOCUMENT:
                    onSaveDocument(msg.arg1, (Long) msg.obj, true);
                    break;

                default:
                    break;
            }
        }
    };

    public void onSaveDocument(int result, long id, boolean goToPublish) {
        // The waiting dialog closes for every reply. On failure nothing else happens, so the
        // buttons stay as they were and the user can try again.
        WaitingDialogFragment.close();
        if (result == DataManager.OPERATION_SUCCEEDED) {
            SinaLog.d("Saved document id: %d", id);
            // This is read before setSaved, so it reflects the state before this save. Only saving
            // a new document posts the event that switches the sites list to its draft folder.
            boolean saveAsNew = mWorkingData.isNew();
            mWorkingData.setSaved(id);

            // Save stays visible but is disabled, and publish-only appears next to it.
            mSaveButton.setEnabled(false);
            mPublishOnlyButton.setVisibility(View.VISIBLE);

            SwitchSitesFolderEvent event = new SwitchSitesFolderEvent();
            if (saveAsNew) {
                event.setSwitchToDraft();
                EventBus.getDefault().post(event);
            }

            if (goToPublish) {
                SitePublishActivity.start(getApplication(), id, false);
            } else {
                ToastHelper.showToast(R.string.toast_msg_save_succeeded);
            }
        }
    }

    @Override
    public void onTitleRightButtonClicked() {
        // With playMusicWhenChange on, the listener is detached while the selector is open, so the
        // title button ignores player status changes; onActivitySelectMusicResult reattaches it.
        boolean needResume = SinaZConfig.playMusicWhenChange();
        if (needResume) {
            mMusicPlayer.setStatusListener(null);
        }

        String[] musicConfig = new String[] {
                mWorkingData.getMusicName(),
                mWorkingData.getMusicUrl(),
        };

        MusicSelectorActivity.startForResult(this, REQUEST_CODE_SELECT_MUSIC,
                musicConfig[0], musicConfig[1], mAlterMusicName, mAlterMusicUrl);
    }

    private void onClickSaveButton() {
        MobclickAgent.onEvent(this, UMengCustomEvent.SAVE_PREVIEW);
        // Unchanged documents are not sent. A released site is updated through
        // releaseSiteUpdateDoc and an unreleased one through updateSite; either way the reply
        // reaches mHandler as MSG_SAVE_DOCUMENT.
        if (mWorkingData.isChanged()) {
            WaitingDialogFragment.show(getSupportFragmentManager());
            Message msgSave = Message.obtain(mHandler, MSG_SAVE_DOCUMENT);
            long siteId = mWorkingData.getSiteId();
            String doc = mWorkingData.getDocumentJson();
            if (QueryHelper.isUserSiteReleased(getContentResolver(), siteId)) {
                DataManager.getInstance().releaseSiteUpdateDoc(siteId, doc, msgSave);
            } else {
                DataManager.getInstance().updateSite(siteId, doc, msgSave);
            }
        }
    }

    private void onClickPublishButton() {
        MobclickAgent.onEvent(this, UMengCustomEvent.TOPUBLISH_PREVIEW);
        // The screenshot is taken first, before any save or navigation starts.
        capScreenShot();

        // Unsaved edits are saved first, and publishing then opens from onSaveDocument with the
        // returned id. Otherwise the publish screen opens right away with the current site id.
        if (mWorkingData.isChanged()) {
            WaitingDialogFragment.show(getSupportFragmentManager());
            Message msgSaveAndPublishDoc = Message.obtain(mHandler, MSG_SAVE_AND_PUBLISH_DOCUMENT);
            long siteId = mWorkingData.getSiteId();
            String doc = mWorkingData.getDocumentJson();
            if (QueryHelper.isUserSiteReleased(getContentResolver(), siteId)) {
                DataManager.getInstance().releaseSiteUpdateDoc(siteId, doc,
                        msgSaveAndPublishDoc);
            } else {
                DataManager.getInstance().updateSite(siteId, doc, msgSaveAndPublishDoc);
            }
        } else {
            SitePublishActivity.start(getApplication(), mWorkingData.getSiteId(), false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MobclickAgent.onEvent(this, UMengCustomEvent.BACK_PREVIEW);
    }

    @Override
    protected String getUrl() {
        // Example: "/p" becomes "/p?disableMusic=true" and "/p?a=1" becomes
        // "/p?a=1&disableMusic=true"; a null or empty URL is returned unchanged.
        String url = super.getUrl();

        if (!TextUtils.isEmpty(url)) {
            if (url.indexOf('?') >= 0) {
                url += "&" + PARAM_DISABLE_MUSIC;
            } else {
                url += "?" + PARAM_DISABLE_MUSIC;
            }
        }
        return url;
    }

    private void playMusic() {
        String musicUrl = mWorkingData.getMusicUrl();
        // An empty or missing music URL stops the player instead, so a site without music stays
        // silent.
        if (!TextUtils.isEmpty(musicUrl)) {
            mMusicPlayer.setUrl(musicUrl);
            mMusicPlayer.play();
        } else {
            mMusicPlayer.stop();
        }
    }

    private void stopMusic() {
        mMusicPlayer.stop();
    }
}
