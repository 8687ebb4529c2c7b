/*
 * Shows a list of music from a media cursor loader and lets the user pick one, returning the pick
 * through the activity result. Callers pass the current music and an optional alternative;
 * setupList marks the current item when it is found in the media store, or else adds it as a
 * footer and sets mKeepInit. Each selection stops playback and schedules a delayed play of the
 * adapter's current URL through a Handler. Both the back and complete actions stop music and send
 * a statistics event before leaving.
 */
package com.sina.pas.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sina.pas.common.SinaLog;
import com.sina.pas.common.SinaZConfig;
import com.sina.pas.engine.MusicPlayer;
import com.sina.pas.statistics.UMengCustomEvent;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.pas.ui.view.TitleBar;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MusicSelectorActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, TitleBar.OnClickListener, AdapterView.OnItemClickListener {
	
	public static final String EXTRA_MUSIC_NAME = "extra_music_name";
	public static final String EXTRA_MUSIC_URL = "extra_music_url";
	public static final String EXTRA_ALTER_MUSIC_NAME = "extra_alternative_music_name";
	public static final String EXTRA_ALTER_MUSIC_URL = "extra_alternative_music_url";
	public static final String EXTRA_KEEP_INITIAL = "extra_keep_initial";
	
	public static final long ITEM_NO_MUSIC = -1;
	public static final long ITEM_NO_CHANGE = -2;
	public static final long ITEM_UNKNOWN = -3;
	
	/**
	 * Message and delay used to debounce playback: each selection replaces any pending message, so
	 * only the last pick within 1000 ms plays.
	 */
	private static final int MSG_MUSIC_PLAY = 0;
	
	private static final long MUSIC_PLAY_DELAY_TIME = 1000;
	
	private ListView mListView;
	private MusicSelectorAdapter mAdapter;
	
	private String mInitMusicName;
	private String mInitMusicUrl;
	private String mAlterMusicName;
	private String mAlterMusicUrl;
	private MusicPlayer mMusicPlayer = null;
	
	/**
	 * True when the initial music was not found in the media store and shown as a footer; returned
	 * to the caller in EXTRA_KEEP_INITIAL.
	 */
	private boolean mKeepInit = false;
	
	public static void startForResult(BaseActivity activity, int requestCode, String currentMusicName, String currentMusicUrl) {
		startForResult(activity, requestCode, currentMusicName, currentMusicUrl, null, null);
	}
	
	public static void startForResult(BaseActivity activity, int requestCode, String currentMusicName, String currentMusicUrl,String alterMusicName, String alterMusicUrl) {
		SinaLog.d("start MusicSelectorActivity");
		Intent intent = new Intent(activity, MusicSelectorActivity.class);
		// Empty values are left out, so the receiver's getStringExtra returns null for them rather
		// than an empty string.
		if (!TextUtils.isEmpty(currentMusicName)){
			intent.putExtra(EXTRA_MUSIC_NAME, currentMusicName);		
		}
		if (!TextUtils.isEmpty(currentMusicUrl)){
			intent.putExtra(EXTRA_MUSIC_URL, currentMusicUrl);
		}
		if (!TextUtils.isEmpty(alterMusicName)){
			intent.putExtra(EXTRA_ALTER_MUSIC_NAME, alterMusicName);		
		}
		if (!TextUtils.isEmpty(alterMusicUrl)){
			intent.putExtra(EXTRA_ALTER_MUSIC_URL, alterMusicUrl);
		}
		
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_music_selector);
		setTitle(R.string.music_selector_title);
		setLeftButtonImageResource(R.drawable.ic_back);
		setRightButtonText(R.string.btn_complete);
		setOnClickTitleBarListener(this);
		
		extractInitMusic();
		
		setupList();
		
		// Loader id 0 is this activity's only loader; results arrive in onLoadFinished and are
		// swapped into the adapter.
		getSupportLoaderManager().initLoader(0, null, this);
		
		// When config disables preview playback, mMusicPlayer stays null and the play and stop
		// calls skip it.
		if (SinaZConfig.playMusicWhenChange()) {
			mMusicPlayer = MusicPlayer.getInstance();
		}
	}
	
	private void extractInitMusic() {
		Intent intent = getIntent();
		if (intent != null) {
			mInitMusicName = intent.getStringExtra(EXTRA_MUSIC_NAME);
			mInitMusicUrl = intent.getStringExtra(EXTRA_MUSIC_URL);
			mAlterMusicName = intent.getStringExtra(EXTRA_ALTER_MUSIC_NAME);
			mAlterMusicUrl = intent.getStringExtra(EXTRA_ALTER_MUSIC_URL);
		}
	}
	
	private void setupList() {
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		
		mAdapter = new MusicSelectorAdapter(this);
		
		// The header and footer are added before setAdapter, as older ListView versions throw if
		// they are added afterwards.
		View header = mAdapter.getHeaderView(mListView);
		mListView.addHeaderView(header);
		
		if(!TextUtils.isEmpty(mInitMusicUrl)){
			ContentResolver cr = this.getContentResolver();
			long id = QueryHelper.getMediaId(cr, mInitMusicUrl);
			// An id of 0 or less means the URL was not found; the initial music then gets its own
			// footer, and the alternative footer is not added.
			if(id <= 0){
				mListView.addFooterView(mAdapter.getFooterView(mListView,mInitMusicName,mInitMusicUrl));
				mKeepInit =true;
			}else{
				if(!TextUtils.isEmpty(mAlterMusicUrl)){
					mListView.addFooterView(mAdapter.getFooterView(mListView,mAlterMusicName,mAlterMusicUrl));
				}
				mAdapter.setCurrentItem(id);
			}
		}
		
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {		
		return QueryHelper.getMediaLoader(this);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The adapter takes the new cursor.
		mAdapter.swapCursor(data);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Swapping in null drops the adapter's reference to the cursor the loader is about to
		// release.
		mAdapter.swapCursor(null);
	}
	
	@Override
	public void onBackPressed() {
		stopMusic();
		// Leaving by back keeps the initial music, so the event reports music exactly when an
		// initial URL was given.
		if (!TextUtils.isEmpty(mInitMusicUrl)) {
			sendStatisticsEvent(true);
		} else {
			sendStatisticsEvent(false);
		}
		
		super.onBackPressed();
	}

	@Override
	public void onTitleLeftButtonClicked() {
		onBackPressed();
	}

	@Override
	public void onTitleRightButtonClicked() {
		stopMusic();
		
		String currentMusicName = mAdapter.getCurrentName();
		String currentMusicUrl = mAdapter.getCurrentUrl();
		
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(currentMusicName)){
			intent.putExtra(EXTRA_MUSIC_NAME, currentMusicName);
		}
		if (!TextUtils.isEmpty(currentMusicUrl)){
			intent.putExtra(EXTRA_MUSIC_URL, currentMusicUrl);
			sendStatisticsEvent(true);
		} else {
			sendStatisticsEvent(false);
		}
		// The flag is sent on every result so the caller can tell whether the initial music is
		// kept as it was.
		intent.putExtra(EXTRA_KEEP_INITIAL, mKeepInit);
		setResult(RESULT_OK, intent);
		
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicking the already-selected position does nothing, and a row without an icon view
		// cannot be selected.
		if (position != mAdapter.getCurrentPosition()) {
			View v = view.findViewById(R.id.icon);
			if (v != null) {
				mAdapter.setCurrentItem(position, id);
				SinaLog.i("select music on position: %d", position);
				playMusic();
			}
		}
	}
	
	private void playMusic() {
		stopMusic();
		// Removing before re-sending keeps at most one pending play message.
		mHandler.removeMessages(MSG_MUSIC_PLAY);
		mHandler.sendEmptyMessageDelayed(MSG_MUSIC_PLAY, MUSIC_PLAY_DELAY_TIME);
	}
	
	private void stopMusic() {
		mHandler.removeMessages(MSG_MUSIC_PLAY);
		if (mMusicPlayer != null) {
			mMusicPlayer.stop();
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mMusicPlayer != null) {
				// The URL is read when the message fires, not when it was scheduled, so it
				// reflects the latest selection.
				String url = mAdapter.getCurrentUrl();
				mMusicPlayer.setUrl(url);
				mMusicPlayer.play();
			}
		}
	};

	private void sendStatisticsEvent(boolean hasMusic) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		if (hasMusic) {
			paramMap.put(UMengCustomEvent.MUSICEDITING, UMengCustomEvent.MUSICEDITING_PARAM_VALUE_HASMUSIC);
		} else {
			paramMap.put(UMengCustomEvent.MUSICEDITING, UMengCustomEvent.MUSICEDITING_PARAM_VALUE_NOMUSIC);
		}
		// Logged under the same key as the event id, with value 0.
		MobclickAgent.onEventValue(this, UMengCustomEvent.MUSICEDITING, paramMap, 0);
	}
}
