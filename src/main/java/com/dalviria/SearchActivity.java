/*
 * Lets the user search a bus line and shows its stations with live bus positions, picking one of
 * three back ends by city. For Beijing, GetLineDirThread fetches the direction options, MyHandler
 * then posts mGetBusTime, and its parsed stations return through MyHandler to updateUI. For
 * Shanghai and for other cities, QueryShanghaiRealtimeBus or QueryCommonRealtimeBus runs on the IO
 * thread, fills mBusTimes and posts updateUI. Worker code and UI code share the line, direction,
 * selection, tip and station-list fields. Each updateUI that reaches the list reschedules
 * periodRunnable seven seconds ahead, so the query repeats while results stay shown.
 */
package com.dalviria;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.adapter.BusStationAdapter;
import com.dalviria.adapter.HotWordsAdapter;
import com.dalviria.base.BackgroundThread;
import com.dalviria.base.ThreadUtils;
import com.dalviria.guangzhou.GzBusClient;
import com.dalviria.guangzhou.model.LineSearchResult;
import com.dalviria.guangzhou.model.RealtimeResponse;
import com.dalviria.model.BusTime;
import com.dalviria.model.LineDir;
import com.dalviria.search.YTMSearchHotWordsMapper;
import com.dalviria.search.YTMSearchObservableTransformer;
import com.dalviria.shanghai.ShbusClient;
import com.dalviria.shanghai.model.Direction;
import com.dalviria.shanghai.model.RealtimeRequestModel;
import com.dalviria.utils.BusQueryUtils;
import com.dalviria.utils.DeviceUtils;
import com.dalviria.utils.DisplayUtil;
import com.dalviria.utils.IntentUtils;
import com.dalviria.utils.NavigationUtils;
import com.dalviria.utils.PreferenceHelper;
import com.dalviria.utils.ReportUtils;
import com.dalviria.view.RxTextView;
import com.dalviria.widget.SearchView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import protoc.Response.ResponseOuterClass;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Created on the main thread in onCreate, so messages sent from worker threads are handled on
	 * the UI thread.
	 */
	private MyHandler handler;
	/**
	 * Text for tipsTV, written by background queries. updateUI later splits it by newline and, for
	 * Beijing, rebuilds it when it has exactly three lines.
	 */
	private String mTips;
	/**
	 * Directions of the current line, indexed by mCurrentLineDir. Beijing fills it from XML
	 * options, Shanghai from ShbusClient directions, and cities without realtime data fill it with
	 * one first-to-last entry.
	 */
	private List<LineDir> mLineDirs;
	private String mBusNumber;
	/**
	 * Line id for the common back end. When it contains '-', its last character is the direction
	 * digit that reverseBtn toggles.
	 */
	private String mBusLineId;
	private String mCurrentSeq;
	/**
	 * Index into mLineDirs, mStartEndTimeString and the routes of a Shanghai response. The reverse
	 * button flips it between 0 and 1.
	 */
	private int mCurrentLineDir;
	/**
	 * Start and end station text from the common back end. When it is set, it replaces mLineDirs
	 * both for the direction label and for choosing the reverse branch.
	 */
	private String mCurrentLineDirForGZ;
	private String mCurrentStartEndTimeString;
	private String mCurrentStation;
	/**
	 * First and last time of each direction, indexed like mLineDirs. Only the Shanghai branch
	 * fills it.
	 */
	private List<String> mStartEndTimeString = new ArrayList<String>();
	/**
	 * List index of the picked station; 0 counts as no pick when scrolling. In the Shanghai and
	 * common lists stations sit on even slots, so index / 2 is the station number.
	 */
	private int mSelectedPosition;
	/**
	 * The displayed list. Workers replace its contents as a whole inside synchronized blocks, and
	 * the same list object is handed to BusStationAdapter and BusQueryUtils.
	 */
	private List<BusTime> mBusTimes = new ArrayList<>();
	private RecyclerView mSearchResultView;
	private SearchView mEditText;
	private FrameLayout mRootView;
	private RecyclerView mHotWordsView;
	private String mQuery;
	private HotWordsAdapter mHotWordsAdapter;
	private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
	/**
	 * Keyboard state and visible bottom seen by the last layout pass. The layout listener uses
	 * them to skip passes where nothing changed.
	 */
	private boolean mSoftInputVisible;
	private int mBottom;
	private View mResultView;
	private BusStationAdapter mBusStationAdapter;
	private TextView mWordsView;
	private RelativeLayout mLineDirBar;
	private View mInputView;
	private TextView lineDirTV;
	private TextView tipsTV;
	private TextView mStartEndTime;
	private ProgressBar mProgressBar;
	private FloatingActionButton mFloatingActionButton;
	/**
	 * Search history with the newest entry first, each entry 'query,direction'. It holds at most
	 * 10 entries and is saved joined by ';'.
	 */
	private List<String> mQueryHistory = new ArrayList<>();
	/**
	 * Number of stations in the current direction. A value of 0 makes the Shanghai query first
	 * probe the route to learn it.
	 */
	private int mStationCount;
	private TextView reverseBtn;
	/**
	 * Each query is a single reused runnable, so revokeOnIOThread can drop a pending run before a
	 * new one is posted.
	 */
	private QueryShanghaiRealtimeBus mQueryShanghaiRealtimeBus = new QueryShanghaiRealtimeBus();
	private QueryCommonRealtimeBus mQueryCommonRealtimeBus = new QueryCommonRealtimeBus();
	private ImageView mSearchGo;

	/**
	 * Wires up the views, then defers reading the intent to a UI post that runs after onCreate.
	 * Realtime cities start a search from the 'line' extra. Other cities list the stations passed
	 * in BusQueryUtils.sStations, without live data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		getSupportActionBar().hide();


		mRootView = findViewById(R.id.root);

		mEditText = findViewById(R.id.ytm_search_input_edit);
		mEditText.setOnClickListener(this);
		mSearchGo = findViewById(R.id.ytm_search_input_btn);
		mSearchGo.setOnClickListener(this);
		mLineDirBar = findViewById(R.id.lineDirBar);
		lineDirTV = findViewById(R.id.lineDirTV);
		tipsTV = findViewById(R.id.tipsTV);
		reverseBtn = findViewById(R.id.reverseBtn);
		// Switches the direction and reruns the query. Without the common back end's label, this
		// needs two directions and swaps index 0 and 1. With that label, it rewrites the id's
		// direction digit instead.
		reverseBtn.setOnClickListener(v -> {
			// With fewer than two directions, continue only when the common back end's label is
			// set.
			if (mLineDirs == null || mLineDirs.size() < 2) {
				if (TextUtils.isEmpty(mCurrentLineDirForGZ)) {
					return;
				}
			}

			if (TextUtils.isEmpty(mCurrentLineDirForGZ)) {
				mCurrentLineDir = 1 - mCurrentLineDir;
				lineDirTV.setText(mLineDirs.get(mCurrentLineDir).text);
				if (mStartEndTimeString != null && mStartEndTimeString.size() > mCurrentLineDir) {
					mStartEndTime.setText(mStartEndTimeString.get(mCurrentLineDir));
				}
			} else {
				// An id without '-' has no second direction, so only a toast is shown.
				if (!mBusLineId.contains("-")) {
					Toast.makeText(SearchActivity.this, "单程车", Toast.LENGTH_SHORT).show();
					return;
				}
				// Swaps the last character: '123-0' becomes '123-1', and any other ending becomes
				// '0'.
				if (mBusLineId.endsWith("-0")) {
					mBusLineId = mBusLineId.substring(0, mBusLineId.length() - 1);
					mBusLineId += "1";
				} else {
					mBusLineId = mBusLineId.substring(0, mBusLineId.length() - 1);
					mBusLineId += "0";
				}
				// These still show the current texts; the reposted query rewrites both strings and
				// updateUI then shows the new ones.
				lineDirTV.setText(mCurrentLineDirForGZ);
				mStartEndTime.setText(mCurrentStartEndTimeString);
			}
			// Revoking before posting leaves one pending query for the new direction instead of
			// two queued runs.
			if (NavigationUtils.isBeijing()) {
				BackgroundThread.revokeOnIOThread(mGetBusTime);
				BackgroundThread.postOnIOThread(mGetBusTime);
			} else if (NavigationUtils.isShanghai()) {
				BackgroundThread.revokeOnIOThread(mQueryShanghaiRealtimeBus);
				BackgroundThread.postOnIOThread(mQueryShanghaiRealtimeBus);
			} else {
				BackgroundThread.revokeOnIOThread(mQueryCommonRealtimeBus);
				BackgroundThread.postOnIOThread(mQueryCommonRealtimeBus);
			}
			Map<String, String> extMap = new HashMap<>();
			extMap.put("line", mBusNumber);
			ReportUtils.report(ReportUtils.REVERSE_BUS_LINE, extMap);
		});
		mStartEndTime = findViewById(R.id.startEndTime);
		mResultView = findViewById(R.id.ytm_search_result_root);
		mResultView.setPadding(mResultView.getPaddingLeft(), 0,
				mResultView.getPaddingRight(), mResultView.getPaddingRight());
		mInputView = findViewById(R.id.ytm_search_input_root);
		mInputView.setPadding(mInputView.getPaddingLeft(), 0,
				mInputView.getPaddingRight(), mInputView.getPaddingRight());

		mProgressBar = findViewById(R.id.loading_progress);

		mFloatingActionButton = findViewById(R.id.fab_map);
		mFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
		// The map screen reads the selection, station list and line number from BusQueryUtils
		// static fields, so they are set before it starts. The list is passed by reference, not
		// copied.
		mFloatingActionButton.setOnClickListener(v -> {
			BusQueryUtils.sSelectedPosition = mSelectedPosition;
			BusQueryUtils.sBusTimes = mBusTimes;
			BusQueryUtils.sBusNumber = mBusNumber;
			IntentUtils.gotoMapActivity(this);
			Map<String, String> extMap = new HashMap<>();
			extMap.put("line", BusQueryUtils.sBusNumber);
			ReportUtils.report(ReportUtils.VIEW_REALTIME_BUS_IN_MAP, extMap);
		});

		handler = new MyHandler();

		initHotWordsView();
		initSearchResultView();
		// Starts on the input view with the keyboard requested.
		showResult(false);
		// History is stored as one string with entries joined by ';'. An empty string means no
		// history.
		String queryHistoryString = PreferenceHelper.getInstance().getString(BusQueryUtils.QUERY_HISTORY_KEY, "");
		if (!TextUtils.isEmpty(queryHistoryString)) {
			String[] queryHistory = queryHistoryString.split(";");
			mQueryHistory.addAll(Arrays.asList(queryHistory));
		}
		// Posted so the intent is handled after onCreate has finished wiring all views.
		ThreadUtils.postOnUiThread(() -> {
			Intent intent = getIntent();
			intent.getStringExtra("cityCode");
			String line = null;
			// Without realtime data, the screen only lists station names. The direction label is
			// the first and last station joined by '-', for example stations A to Z give 'A-Z'.
			if (!NavigationUtils.supportRealtimeBus()) {
				showResult(true);
				reverseBtn.setVisibility(View.INVISIBLE);
				if (BusQueryUtils.sStations != null && !BusQueryUtils.sStations.isEmpty()) {
					for (String station : BusQueryUtils.sStations) {
						BusTime bt = new BusTime();
						bt.title = station;
						mBusTimes.add(bt);
					}
					line = intent.getStringExtra("line");
					if (!TextUtils.isEmpty(line)) {
						mBusNumber = line;
					}
					mWordsView.setText(mBusNumber);
					// A non-empty mTips is needed, otherwise updateUI returns before drawing the
					// list.
					mTips = getResources().getString(R.string.only_support_beijing_bus_tips);
					mLineDirs = new ArrayList<>();
					String lineDirText = BusQueryUtils.sStations.get(0) + '-' + BusQueryUtils.sStations.get(BusQueryUtils.sStations.size() - 1);
					LineDir lineDir = new LineDir(lineDirText, lineDirText);
					mLineDirs.add(lineDir);
					lineDirTV.setText(lineDir.text);
					mLineDirBar.setVisibility(View.VISIBLE);
					// updateUI draws only if mBusNumber is set, so an empty 'line' extra leaves
					// the list hidden.
					ThreadUtils.postOnUiThread(this::updateUI);
				}
			} else {
				line = intent.getStringExtra("line");
				if (!TextUtils.isEmpty(line)) {
					// true lets the common back end look up the line id by name when none is known
					// yet.
					performSearch(line, true);
				}
				String stationName = intent.getStringExtra("currentStation");
				if (!TextUtils.isEmpty(stationName)) {
					// On the first draw, updateUI preselects the first station whose title this
					// name contains.
					mCurrentStation = stationName;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ytm_search_input_btn) {
			mBusNumber = mEditText.getText().toString();
			if (!TextUtils.isEmpty(mBusNumber)) {
				if (mBusNumber.contains(";")) {
					mBusLineId = mBusNumber.split(";")[0];
				}
			}
			mLineDirBar.setVisibility(View.INVISIBLE);
			tipsTV.setText(getString(R.string.is_querying));
			new GetLineDirThread(mBusNumber).start();
		}
	}

	/**
	 * On the input view, back returns to existing results if there are any, otherwise it closes
	 * the screen. On the result view it hides the keyboard and does the default back.
	 */
	@Override
	public void onBackPressed() {
		if (mInputView.getVisibility() == View.VISIBLE) {
			if (mBusTimes != null && !mBusTimes.isEmpty()) {
				showResult(true);
			} else {
				showSoftInput(false);
				finish();
			}
		} else {
			showSoftInput(false);
			super.onBackPressed();
		}
	}

	/**
	 * Sets up the input box, the suggestion list that follows the typed text, the search button
	 * and the keyboard-height watcher.
	 */
	private void initHotWordsView() {
		mInputView = findViewById(R.id.ytm_search_input_root);
		mInputView.setPadding(mInputView.getPaddingLeft(), 0,
				mInputView.getPaddingRight(), mInputView.getPaddingRight());

		View inputView = findViewById(R.id.ytm_search_input);
		inputView.setBackgroundResource(R.drawable.ytm_search_input_bg);

		mEditText = findViewById(R.id.ytm_search_input_edit);
		// Uses phone input type. Only Delete is acted on: on key up it removes the last character
		// if there is one. Every callback returns false, so no key counts as handled here.
		mEditText.setKeyListener(new KeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
			@Override
			public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
				return false;
			}
			@Override
			public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (text.length() >= 1) {
						text.delete(text.length() - 1, text.length());
					}
				}
				return false;
			}
			@Override
			public void clearMetaKeyState(View view, Editable content, int states) {
			}
			@Override
			public boolean onKeyOther(View view, Editable text, KeyEvent event) {
				return false;
			}
		});
		mEditText.setTextColor(ContextCompat.getColor(this, R.color.ytm_search_input_text_color));
		mEditText.setCallback(() -> onBackPressed());
		// An IME search action clears the selection, so the new line starts with nothing picked.
		mEditText.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				mSelectedPosition = 0;
				performSearch(v.getText().toString(), false);
				return true;
			}
			return false;
		});
		mEditText.requestFocus();

		mHotWordsView = findViewById(R.id.ytm_search_hot_words);
		mHotWordsView.setLayoutManager(new LinearLayoutManager(this));
		// Adds a 20dp gap under every suggestion except the last one.
		mHotWordsView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				final int position = parent.getChildAdapterPosition(view);
				if (position == mHotWordsAdapter.getItemCount() - 1) {
					outRect.set(0, 0, 0, 0);
				} else {
					outRect.set(0, 0, 0, DeviceUtils.dipsToIntPixels(20, parent.getContext()));
				}
			}
		});

		mHotWordsAdapter = new HotWordsAdapter(this, R.layout.item_ytm_hot_word);
		mHotWordsAdapter.bindToRecyclerView(mHotWordsView);
		mHotWordsAdapter.setEnableLoadMore(false);

		mHotWordsAdapter.setOnItemClickListener((adapter, view, position) -> {
			// Clicks whose position lies outside the current data are ignored.
			if (position >= 0 && position < adapter.getData().size()) {
				mSelectedPosition = 0;
				performSearch((String) adapter.getData().get(position), false);
			}
		});

		ImageView searchButton = findViewById(R.id.ytm_search_input_btn);
		searchButton.setBackgroundResource(R.drawable.ytm_search_input_btn_bg);
		searchButton.setImageResource(R.drawable.ic_ytm_search_input_btn);
		searchButton.setOnClickListener(v -> {
			mSelectedPosition = 0;
			performSearch(mEditText.getText().toString(), false);
		});

		// The keyboard counts as shown when more than 200dp of the root lies below the visible
		// frame. The suggestion list is then sized to end at the visible bottom. At density 3,
		// 200dp is 600px, so a 2000px root with bottom 1200 hides 800px and counts as shown.
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			Rect r = new Rect();
			mRootView.getWindowVisibleDisplayFrame(r);
			boolean visible = mRootView.getHeight() - r.bottom > DisplayUtil.dp2px(200);

			// Skipping unchanged passes stops the requestLayout below from resizing again on every
			// layout pass.
			if (visible == mSoftInputVisible && r.bottom == mBottom) {
				return;
			}

			mSoftInputVisible = visible;
			mBottom = r.bottom;
			mHotWordsView.getLayoutParams().height = r.bottom - mHotWordsView.getTop();
			mHotWordsView.requestLayout();
		});

		// Text changes pass through YTMSearchObservableTransformer and YTMSearchHotWordsMapper,
		// and the resulting words reach the adapter on the main thread. Errors are dropped, and
		// onDestroy disposes the subscription.
		mCompositeDisposable.add(RxTextView
				.textChanges(mEditText)
				.compose(new YTMSearchObservableTransformer())
				.map(new YTMSearchHotWordsMapper())
				.observeOn(AndroidSchedulers.mainThread())
				.onTerminateDetach()
				.subscribe(
						words -> {
							mHotWordsAdapter.setKeyWord(words.getKeyWord());
							mHotWordsAdapter.setNewData(words.getWordList());
						},
						throwable -> {
						}));
	}

	/**
	 * A query of the form 'id;name' splits into mBusLineId and mBusNumber: '1234-0;56' gives id
	 * '1234-0' and number '56'. The city branch still receives the whole query string.
	 */
	private void performSearch(String query, boolean realLineId) {
		if (!TextUtils.isEmpty(query) && query.contains(";")) {
			mBusLineId = query.split(";")[0];
			mBusNumber = query.split(";")[1];
		} else {
			mBusNumber = query;
		}
		if (NavigationUtils.isBeijing()) {
			performSearchInBeijing(query);
		} else if (NavigationUtils.isShanghai()) {
			performSearchInShanghai(query);
		} else {
			performSearchInCommon(query, realLineId);
		}
	}

	/**
	 * An empty query does nothing. Otherwise it shows the query and starts a fresh direction
	 * lookup on its own thread; the results come back through MyHandler.
	 */
	private void performSearchInBeijing(String query) {
		if (TextUtils.isEmpty(query)) {
			return;
		}
		reverseBtn.setVisibility(View.VISIBLE);
		mQuery = query;
		showSoftInput(false);
		mWordsView.setText(query);
		mBusNumber = query;
		mLineDirBar.setVisibility(View.INVISIBLE);
		tipsTV.setText(getString(R.string.is_querying));
		new GetLineDirThread(mBusNumber).start();
		// showResult also revokes pending IO queries, so a queued mGetBusTime for the previous
		// line does not run.
		showResult(true);
	}

	/**
	 * An empty query does nothing. Otherwise it clears the directions, times and station count, so
	 * the background query fetches line info and route size again for the new line.
	 */
	private void performSearchInShanghai(String query) {
		if (TextUtils.isEmpty(query)) {
			return;
		}
		mQuery = query;
		// The false-then-true pair revokes pending queries and ends on the result view with the
		// keyboard hidden.
		showResult(false);
		mWordsView.setText(query);
		mBusNumber = query;
		mLineDirBar.setVisibility(View.INVISIBLE);
		tipsTV.setText(getString(R.string.is_querying));
		if (mLineDirs != null) {
			mLineDirs.clear();
		}
		mStartEndTimeString.clear();
		mStationCount = 0;
		mSelectedPosition = 0;
		showResult(true);
		// mSelectedPosition was just reset to 0, so -1 is passed, meaning no station is selected.
		int position = mSelectedPosition == 0 ? -1 : mSelectedPosition;
		mQueryShanghaiRealtimeBus.setSelectedPosition(position);
		BackgroundThread.postOnIOThread(mQueryShanghaiRealtimeBus);
	}

	private void performSearchInCommon(String query, boolean realLineId) {
		if (TextUtils.isEmpty(query)) {
			return;
		}
		// mQuery takes the name part that performSearch set, so the header and the history show
		// the name rather than 'id;name'.
		mQuery = mBusNumber;
		showResult(false);
		mWordsView.setText(mQuery);
		mBusNumber = query;
		mLineDirBar.setVisibility(View.INVISIBLE);
		tipsTV.setText(getString(R.string.is_querying));
		if (mLineDirs != null) {
			mLineDirs.clear();
		}
		mStartEndTimeString.clear();
		mStationCount = 0;
		mSelectedPosition = 0;
		showResult(true);
		int position = mSelectedPosition == 0 ? -1 : mSelectedPosition;
		mQueryCommonRealtimeBus.setSelectedPosition(position);
		// The flag decides whether the runnable passes the name and looks up the id, or passes
		// mBusLineId as is.
		mQueryCommonRealtimeBus.setNeedFetchLineId(realLineId);
		BackgroundThread.postOnIOThread(mQueryCommonRealtimeBus);
	}

	/**
	 * Builds one request per station index for the current direction, where direction 0 sends
	 * true, and sends them in one batch. Callers read the first element for the first index and
	 * the last element for the last index.
	 */
	private List<Object> queryRealtimeBus(String line, int... indexes) {
		List<RealtimeRequestModel> requestModels = new ArrayList<>();
		for (int i = 0; i < indexes.length; i++) {
			RealtimeRequestModel requestModel = new RealtimeRequestModel();
			requestModel.direction = mCurrentLineDir == 0;
			requestModel.info = true;
			requestModel.sequence = indexes[i];
			requestModel.line = line;
			requestModels.add(requestModel);
		}
		return ShbusClient.batchGetRealtimeBus(requestModels);
	}

	/**
	 * Runs on the IO thread. It makes sure directions are known, probes index 0 to learn the
	 * station count, then queries the last stop and the selected one. It builds the tip and a
	 * slotted station list, stores the list and posts updateUI. A missing answer ends the run and
	 * keeps the old display.
	 */
	private void queryShanghaiRealtimeBusInBackground(String query, int selectedPosition) {
		// Directions are fetched once per line; performSearchInShanghai clears them for a new
		// search.
		if (mLineDirs == null || mLineDirs.isEmpty()) {
			List<Direction> directions = ShbusClient.lineInfoInBackground(query);
			if (directions == null || directions.isEmpty()) {
				mTips = String.format(getString(R.string.no_result_tips), mBusNumber);
				ThreadUtils.postOnUiThread(() -> tipsTV.setText(mTips));
				return;
			}
			mLineDirs = new ArrayList<>();
			mStartEndTimeString.clear();
			for (Direction direction : directions) {
				// The value stays empty because this branch uses only each direction's text and
				// its index.
				LineDir lineDir = new LineDir("", direction.toString());
				mLineDirs.add(lineDir);
				mStartEndTimeString.add(direction.earlyTime + "-" + direction.lastTime);
			}
		}
		ResponseOuterClass.Dispatch dispatch = null;
		ResponseOuterClass.Info info = null;
		ResponseOuterClass.Monitor monitor = null;
		// The count is unknown, so index 0 is asked only to read how many station names the route
		// has.
		if (mStationCount == 0) {
			List<Object> result = queryRealtimeBus(query, 0);
			if (result == null || result.isEmpty()) {
				return;
			}
			if (result.get(0) instanceof ResponseOuterClass.Dispatch) {
				dispatch = (ResponseOuterClass.Dispatch) result.get(0);
				info = dispatch.getInfo();
			} else if (result.get(0) instanceof ResponseOuterClass.Monitor) {
				monitor = (ResponseOuterClass.Monitor) result.get(0);
				info = monitor.getInfo();
			}
			if (info == null) {
				return;
			}
			// The direction index is past the returned routes, so the run stops.
			if (info.getRoutesCount() <= mCurrentLineDir) {
				return;
			}
			mStationCount = info.getRoutes(mCurrentLineDir).getNamesCount();
		}
		List<Object> result;
		// With -1 only the last stop is asked. Otherwise the selected station (list index / 2) is
		// asked first and the last stop second; list index 8 of 20 stations asks stations 4 and
		// 19.
		if (selectedPosition == -1) {
			result = queryRealtimeBus(query, mStationCount - 1);
		} else {
			result = queryRealtimeBus(query, mSelectedPosition / 2, mStationCount - 1);
		}
		if (result == null || result.isEmpty()) {
			return;
		}

		if (mSelectedPosition != -1) {
			Object first = result.get(0);
			if (first instanceof ResponseOuterClass.Dispatch) {
				dispatch = (ResponseOuterClass.Dispatch) first;
				info = dispatch.getInfo();
			} else if (first instanceof ResponseOuterClass.Monitor) {
				monitor = (ResponseOuterClass.Monitor) first;
				info = monitor.getInfo();
			}
			if (dispatch != null) {
				mTips = "";
				for (int index = 0; index < dispatch.getItemsCount(); ++index) {
					mTips += getString(R.string.dispatch_tips);
					mTips += "    ";
					mTips += dispatch.getItems(index).getVehicle();
					mTips += "    ";
					mTips += dispatch.getItems(index).getTime();
					mTips += "\n";
				}
			} else if (monitor != null && monitor.getItemsCount() > 0) {
				ResponseOuterClass.MonitorItem item = monitor.getItems(0);
				int stops = item.getStops();
				int time = item.getTime();
				// Distance comes in metres and is shown in kilometres with two decimals. A leading
				// '0' is added when the format drops it, so '.45' becomes '0.45'.
				float distanceInKilometer = item.getDistance() / 1000.0f;
				DecimalFormat distanceDF = new DecimalFormat("#.00");
				String distanceStr = distanceDF.format(distanceInKilometer);
				if (!TextUtils.isEmpty(distanceStr) && distanceStr.startsWith(".")) {
					distanceStr = "0" + distanceStr;
				}
				String timeStr = NavigationUtils.createTimeStrInSeconds(time, time < 60);
				// The station's name comes with the answer: the list is still empty on a new search.
				mTips = getResources().getString(R.string.shanghai_bus_tips,
						info.getRoutes(mCurrentLineDir).getNames(mSelectedPosition / 2),
						stops,
						distanceStr,
						timeStr);
			}
		}

		// The last answer is for the last stop, and its info carries the full route used to build
		// the list.
		Object last = result.get(result.size() - 1);
		if (last instanceof ResponseOuterClass.Dispatch) {
			dispatch = (ResponseOuterClass.Dispatch) last;
			info = dispatch.getInfo();
		} else if (last instanceof ResponseOuterClass.Monitor) {
			monitor = (ResponseOuterClass.Monitor) last;
			info = monitor.getInfo();
		}
		if (dispatch == null && monitor == null) {
			return;
		}
		ResponseOuterClass.Route route = info.getRoutes(mCurrentLineDir);
		mStationCount = route.getNamesCount();
		if (mStationCount == 0) {
			return;
		}
		// Two slots per station: even slots hold stations and odd slots hold the stretch after
		// each one.
		List<BusTime> busTimes = new ArrayList<>(mStationCount * 2);
		for (int i = 0; i < mStationCount * 2; ++i) {
			busTimes.add(new BusTime());
		}
		for (int i = 0; i < route.getNamesCount(); ++i) {
			BusTime bt = busTimes.get(i * 2);
			bt.id = String.valueOf(i);
			bt.title = route.getNames(i);
			bt.busType = null;
		}
		if (monitor != null) {
			int nearestStops = Integer.MAX_VALUE;
			float nearestDistance = Integer.MAX_VALUE;
			int nearestTime = Integer.MAX_VALUE;
			int itemsCount = monitor.getItemsCount();
			for (int index = 0; index < itemsCount; ++index) {
				ResponseOuterClass.MonitorItem item = monitor.getItems(index);
				int stops = item.getStops();
				nearestStops = Math.min(stops, nearestStops);
				nearestDistance = Math.min(item.getDistance() / 1000.0f, nearestDistance);
				nearestTime = Math.min(item.getTime() / 60, nearestTime);
				// A bus that is `stops` stations from the last stop is marked on the odd slot
				// 2·count − 1 − 2·stops. With 20 stations and 3 stops that is slot 33, the stretch
				// after station 16.
				BusTime bt = busTimes.get(mStationCount * 2 - 1 - stops * 2);
				bt.busType = "busc";
				bt.vehicle = item.getVehicle();
			}
		}
		// The activity lock is the same one updateUI holds while it reads the list.
		synchronized (this) {
			mBusTimes.clear();
			mBusTimes.addAll(busTimes);
		}

		// History records the query together with the current direction's text.
		recordSearch(mLineDirs.get(mCurrentLineDir).text);
		ThreadUtils.postOnUiThread(this::updateUI);
	}

	/**
	 * Runs on the IO thread for the common back end. It resolves the line id if asked, fetches the
	 * realtime info, builds the tip for the selected station and a slotted station list with
	 * buses, stores the list and posts updateUI.
	 */
	private void queryCommonRealtimeBusInBackground(String query, int selectedPosition, boolean realLineId) {
		// The name is looked up only when no id is known. An exact name match wins, otherwise the
		// first name containing the query; with no match the id stays null.
		if (realLineId) {
			if (TextUtils.isEmpty(mBusLineId)) {
				List<LineSearchResult> results = GzBusClient.getLineSearchResult(query);
				String id = null;
				for (LineSearchResult result : results) {
					if (TextUtils.equals(query, result.name)) {
						id = result.lineId;
						break;
					}
				}
				if (TextUtils.isEmpty(id)) {
					for (LineSearchResult result : results) {
						if (result.name.contains(query)) {
							id = result.lineId;
							break;
						}
					}
				}
				mBusLineId = id;
			}
		}
		RealtimeResponse responseInfo = GzBusClient.getRealtimeBusInfo(mBusLineId);
		// With no answer, the no-result tip is shown and the old list is kept.
		if (responseInfo == null) {
			mTips = String.format(getString(R.string.no_result_tips), mBusNumber);
			ThreadUtils.postOnUiThread(() -> tipsTV.setText(mTips));
			return;
		}
		mCurrentLineDirForGZ = responseInfo.startStation + " - " + responseInfo.endStation;
		mCurrentStartEndTimeString = responseInfo.firstTime + " - " + responseInfo.endTime;
		mTips = "";
		// Valid selections cover two slots per station, so with 10 stations slot 7 is accepted and
		// maps to station 3.
		if (selectedPosition > -1 && selectedPosition < responseInfo.stations.size() * 2) {
			RealtimeResponse.Station station = responseInfo.stations.get(selectedPosition / 2);
			List<RealtimeResponse.Bus> buses = responseInfo.buses;
			RealtimeResponse.Bus bus = null;
			// Scans from the end for the last listed bus whose order is at or before the selected
			// station's order.
			for (int busIndex = buses.size() - 1; busIndex >= 0; --busIndex) {
				if (buses.get(busIndex).order <= station.order) {
					bus = buses.get(busIndex);
					break;
				}
			}
			if (bus != null && bus.order != -1) {
				// Both ends are counted: a bus at order 5 and a station at order 8 give 8 − 5 + 1
				// = 4 stops.
				int stops = station.order - bus.order + 1;
				// Distance starts with the bus's distanceToSc and adds distanceToSp for each
				// station after the bus up to the selected one.
				int distance = bus.distanceToSc;
				for (int index = 0; index < responseInfo.stations.size(); ++index) {
					RealtimeResponse.Station s = responseInfo.stations.get(index);
					if (s.order > bus.order && s.order <= station.order) {
						distance += s.distanceToSp;
					}
				}
				float distanceInKilometer = distance / 1000.0f;
				// Time is the distance divided by the bus speed, truncated to an int; values under
				// 60 pass true to the time formatter.
				int time = (int) (distance / (double) bus.speed);
				if (distance != 0) {
					DecimalFormat distanceDF = new DecimalFormat("#.00");
					String distanceStr = distanceDF.format(distanceInKilometer);
					if (!TextUtils.isEmpty(distanceStr) && distanceStr.startsWith(".")) {
						distanceStr = "0" + distanceStr;
					}
					String timeStr = NavigationUtils.createTimeStrInSeconds(time, time < 60);
					mTips = getResources().getString(R.string.shanghai_bus_tips,
							station.sn,
							stops,
							distanceStr,
							timeStr);
				} else {
					// A zero distance shows the arriving tip for the station instead of distance
					// and time.
					mTips = getResources().getString(R.string.arriving_tips, station.sn);
				}
			} else {
				mTips = getResources().getString(R.string.waiting_bus);
			}
		} else {
			mTips = getResources().getString(R.string.waiting_bus);
		}
		mStationCount = responseInfo.stations.size();
		// Even slots hold the stations, odd slots the stretch after each station
		List<BusTime> busTimes = new ArrayList<>(mStationCount * 2);
		for (int i = 0; i < mStationCount * 2; ++i) {
			busTimes.add(new BusTime());
		}
		for (int i = 0; i < responseInfo.stations.size(); ++i) {
			BusTime bt = busTimes.get(i * 2);
			bt.id = String.valueOf(i);
			bt.title = responseInfo.stations.get(i).sn;
			bt.busType = null;
			bt.order = responseInfo.stations.get(i).order;
		}
		// Each bus with a non-negative order is matched to the first slot whose order equals the
		// bus's order.
		for (int busIndex = 0; busIndex < responseInfo.buses.size(); ++busIndex) {
			RealtimeResponse.Bus bus = responseInfo.buses.get(busIndex);
			if (bus.order >= 0) {
				int index = -1;
				for (int i = 0; i < busTimes.size(); ++i) {
					if (busTimes.get(i).order == bus.order) {
						index = i;
						break;
					}
				}
				// A bus whose order matches no station is not marked.
				if (index == -1) {
					continue;
				}
				// A bus with zero distanceToSc is marked on its station slot; otherwise on the
				// slot just before it, the stretch leading to that station. Before the first
				// station there is no stretch, so a bus heading for it is marked on it.
				if (bus.distanceToSc == 0 || index == 0) {
					busTimes.get(index).busType = "busc";
				} else {
					busTimes.get(index - 1).busType = "busc";
				}
			}
		}
		synchronized (this) {
			mBusTimes.clear();
			mBusTimes.addAll(busTimes);
		}
		// Without the common label, history falls back to the current direction's text.
		if (TextUtils.isEmpty(mCurrentLineDirForGZ)) {
			recordSearch(mLineDirs.get(mCurrentLineDir).text);
		} else {
			recordSearch(mCurrentLineDirForGZ);
		}
		ThreadUtils.postOnUiThread(this::updateUI);
	}

	/**
	 * Sets up the result header. The city name comes from the Beijing or Shanghai string, and the
	 * app's current city overrides it when set; with neither, the name is hidden. Tapping the
	 * query words returns to an empty input box.
	 */
	private void initSearchResultView() {
		mResultView = findViewById(R.id.ytm_search_result_root);
		mResultView.setPadding(mResultView.getPaddingLeft(), 0,
				mResultView.getPaddingRight(), mResultView.getPaddingRight());
		mSearchResultView = findViewById(R.id.ytm_search_result);
		View divider = findViewById(R.id.divider);
		divider.setBackgroundResource(R.drawable.web_feed_divider);
		int cityNameStringId = 0;
		if (NavigationUtils.isBeijing()) {
			cityNameStringId = R.string.beijing_city_name;
		} else if (NavigationUtils.isShanghai()) {
			cityNameStringId = R.string.shanghai_city_name;
		}
		TextView cityName = findViewById(R.id.city_name);
		if (cityNameStringId == 0) {
			cityName.setVisibility(View.GONE);
		} else {
			cityName.setVisibility(View.VISIBLE);
			cityName.setText(cityNameStringId);
		}
		if (DalviRiaApplication.sCurrentCity != null) {
			cityName.setVisibility(View.VISIBLE);
			cityName.setText(DalviRiaApplication.sCurrentCity.cityName);
		}
		ImageView searchIcon = findViewById(R.id.ytm_search_result_btn);
		searchIcon.setImageResource(R.drawable.ic_ytb_search);
		mWordsView = findViewById(R.id.ytm_search_result_words);
		mWordsView.setTextColor(ContextCompat.getColor(this, R.color.ytm_search_input_text_color));
		mWordsView.setBackgroundResource(R.color.ytm_search_result_words_bg);
		mWordsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResult(false);
				mEditText.getText().clear();
			}
		});
	}

	/**
	 * Parses the direction options. Each option with a non-empty value becomes a LineDir whose
	 * text lies between the first '(' and ')': body 'L1(A-B)' gives 'A-B'. A body without
	 * parentheses throws, which ends the parse, keeps the directions read so far, and puts the
	 * exception text into mTips.
	 */
	public void getLineDirs(InputStream xml) {
		mLineDirs = new ArrayList<>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(xml, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("option".equals(parser.getName())) {
							String value = parser.getAttributeValue(null, "value");
							if (!"".equals(value)) {
								String content = parser.nextText();
								String text = content.substring(content.indexOf('(') + 1, content.indexOf(')'));
								mLineDirs.add(new LineDir(value, text));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			mTips = e.toString();
		}
	}

	/**
	 * Reads the whole response as JSON and keeps 'seq'. It parses the 'html' field as XML: each li
	 * becomes a BusTime with its id from div, its bus type from i's class and its title from
	 * span's title. Text inside article builds mTips, with a newline after each closing p.
	 * mBusTimes is replaced only when the whole parse succeeds.
	 */
	private void getBusTimes(InputStream data) {
		mTips = "";
		List<BusTime> busTimes = new ArrayList<>();
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(data);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line;
			String jsonString = "";
			while ((line = reader.readLine()) != null) {
				jsonString += line + "\n";
			}
			JSONObject jsonObject = new JSONObject(jsonString);
			String html = jsonObject.getString("html");
			jsonObject.getString("w");
			mCurrentSeq = jsonObject.getString("seq");
			// The XML pull parser knows only the built-in XML entities, so "&nbsp;" would stop
			// parsing; it is turned into a plain space first.
			html = html.replace("&nbsp;", " ");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(html.getBytes("UTF-8")), "utf-8");
			int eventType = parser.getEventType();
			BusTime bt = null;
			boolean inArticle = false;
			boolean busStop = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("article".equals(parser.getName())) {
							inArticle = true;
						} else if ("li".equals(parser.getName())) {
							bt = new BusTime();
							busStop = true;
						} else if ("div".equals(parser.getName())) {
							// busStop is true only between an opening and a closing li, so bt is
							// non-null whenever these attributes are read.
							if (busStop) {
								bt.id = parser.getAttributeValue(null, "id");
							}
						} else if ("i".equals(parser.getName())) {
							if (busStop) {
								bt.busType = parser.getAttributeValue(null, "class");
							}
						} else if ("span".equals(parser.getName())) {
							if (busStop) {
								bt.title = parser.getAttributeValue(null, "title");
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("article".equals(parser.getName())) {
							inArticle = false;
						} else if ("p".equals(parser.getName())) {
							if (inArticle) {
								mTips += "\n";
							}
						} else if ("li".equals(parser.getName())) {
							busTimes.add(bt);
							bt = null;
							busStop = false;
						}
						break;
					case XmlPullParser.TEXT:
						if (inArticle) {
							mTips += parser.getText();
						}
						break;
				}
				eventType = parser.next();
			}
			synchronized (this) {
				mBusTimes.clear();
				mBusTimes.addAll(busTimes);
			}
		} catch (Exception e) {
			mTips = e.toString();
		}

	}

	/**
	 * The entry 'query,direction' goes to the front unless it is already present, in which case it
	 * keeps its place. The list is cut to 10 entries and saved joined by ';', so adding a new
	 * entry to a full list drops the oldest.
	 */
	private void recordSearch(String lineDir) {
		String queryAndScope = mQuery + "," + lineDir;
		if (!mQueryHistory.contains(queryAndScope)) {
			mQueryHistory.add(0, queryAndScope);
		}
		if (mQueryHistory.size() > 10) {
			mQueryHistory = mQueryHistory.subList(0, 10);
		}
		PreferenceHelper.getInstance().putString(BusQueryUtils.QUERY_HISTORY_KEY, TextUtils.join(";", mQueryHistory));
	}

	/**
	 * Runs on the UI thread under the activity lock. It returns early unless the line, tips, list
	 * and a direction label are all set and the result view is visible. It then fills in the
	 * direction, times and tips, builds or updates the adapter, scrolls, and schedules the next
	 * refresh.
	 */
	private void updateUI() {
		synchronized (this) {
			if (TextUtils.isEmpty(mBusNumber)
					|| TextUtils.isEmpty(mTips)
					|| mBusTimes == null
					|| mBusNumber.isEmpty()
					|| (mLineDirs == null && TextUtils.isEmpty(mCurrentLineDirForGZ))) {
				return;
			}
			if (mResultView.getVisibility() != View.VISIBLE) {
				return;
			}
			showResult(true);
			if (TextUtils.isEmpty(mCurrentLineDirForGZ)) {
				lineDirTV.setText(mLineDirs.get(mCurrentLineDir).text);
			} else {
				lineDirTV.setText(mCurrentLineDirForGZ);
			}
			mLineDirBar.setVisibility(View.VISIBLE);
			String selectedStationName = "";
			String nearestPositionSummary = null;
			String nearestPositionDistanceAndTime = null;
			if (!TextUtils.isEmpty(mTips)) {
				String[] tips = mTips.split("\n");
				// Three-line tips are read as follows: the first line is split by spaces into
				// station and time, the second is the nearest-bus summary, and the third is the
				// distance and time.
				if (tips.length == 3) {
					String[] labels = tips[0].split(" ");
					nearestPositionSummary = tips[1];
					if (labels.length >= 2) {
						mStartEndTime.setText(labels[1]);
						selectedStationName = getResources().getString(R.string.selected_station_name, labels[0]);
					}
					nearestPositionDistanceAndTime = tips[2];
				}
			}
			// Later assignments win: the Shanghai direction times override the shared
			// BusQueryUtils value, and the common back end's times override both.
			if (!NavigationUtils.isBeijing() && !TextUtils.isEmpty(BusQueryUtils.sStartEndTime)) {
				mStartEndTime.setText(BusQueryUtils.sStartEndTime);
			}
			if (NavigationUtils.isShanghai()) {
				mStartEndTime.setText(mStartEndTimeString.get(mCurrentLineDir));
			}
			if (!TextUtils.isEmpty(mCurrentStartEndTimeString)) {
				mStartEndTime.setText(mCurrentStartEndTimeString);
			}
			selectedStationName += "\n";
			if (!TextUtils.isEmpty(nearestPositionSummary)) {
				// A summary with full-width commas joins its first two parts and puts the third on
				// a new line.
				if (nearestPositionSummary.contains("，")) {
					selectedStationName += nearestPositionSummary.split("，")[0];
					selectedStationName += nearestPositionSummary.split("，")[1];
					selectedStationName += "\n";
					selectedStationName += nearestPositionSummary.split("，")[2];
				} else {
					selectedStationName = nearestPositionSummary;
				}
			}
			if (!TextUtils.isEmpty(nearestPositionDistanceAndTime)) {
				selectedStationName += "，";
				selectedStationName += nearestPositionDistanceAndTime;
			}
			// Only Beijing shows the rebuilt text; the other cities show mTips unchanged.
			if (!NavigationUtils.isBeijing()) {
				tipsTV.setText(mTips);
			} else {
				if (!TextUtils.isEmpty(selectedStationName)) {
					tipsTV.setText(selectedStationName);
				}
			}
			int position = 0;
			// First draw: it selects the first station whose title is contained in
			// mCurrentStation, or, if that name is not set, scrolls to the first slot that carries
			// a bus. Later draws keep the selection and scroll to the first bus only when nothing
			// is selected.
			if (mBusStationAdapter == null) {
				LinearLayoutManager llm = new LinearLayoutManager(this);
				mSearchResultView.setLayoutManager(llm);
				if (!TextUtils.isEmpty(mCurrentStation)) {
					int stationPosition = 0;
					for (BusTime bt : mBusTimes) {
						if (!TextUtils.isEmpty(bt.title) && mCurrentStation.contains(bt.title)) {
							break;
						}
						stationPosition++;
					}
					mSelectedPosition = stationPosition;
					// No title matched and the loop ran past the end, so the selection falls back
					// to 0.
					if (mSelectedPosition == mBusTimes.size()) {
						mSelectedPosition = 0;
					}
				} else {
					for (BusTime bt : mBusTimes) {
						if (!TextUtils.isEmpty(bt.busType)) {
							break;
						}
						position++;
					}
				}
				mBusStationAdapter = new BusStationAdapter(this, this, mBusTimes, mSelectedPosition);
				mSearchResultView.setAdapter(mBusStationAdapter);
				if (mSelectedPosition != 0) {
					// Scrolls toward four rows past the target, so some rows after the station
					// also come into view.
					mSearchResultView.smoothScrollToPosition(mSelectedPosition + 4);
				} else if (position != 0) {
					mSearchResultView.smoothScrollToPosition(position + 4);
				}
			} else {
				mBusStationAdapter.setSelected(mSelectedPosition);
				mBusStationAdapter.setBusTimes(mBusTimes);
				if (mSelectedPosition == 0) {
					for (BusTime bt : mBusTimes) {
						if (!TextUtils.isEmpty(bt.busType)) {
							break;
						}
						position++;
					}
					if (position != 0) {
						mSearchResultView.smoothScrollToPosition(position + 4);
					}
				}
			}
			mProgressBar.setVisibility(View.INVISIBLE);
			// Revoking before posting keeps exactly one refresh pending, seven seconds ahead.
			ThreadUtils.revokeOnUIThread(periodRunnable);
			ThreadUtils.postOnUiThreadDelayed(periodRunnable, 7 * 1000);
		}
	}

	/**
	 * Taps do nothing without realtime data. Otherwise the tapped list index becomes the selection
	 * and the city's query runs again.
	 */
	public void onStationClick(int position) {
		if (!NavigationUtils.supportRealtimeBus()) {
			return;
		}
		mSelectedPosition = position;
		updateBusTime(position);
	}

	/**
	 * Replaces any pending query for the current city with a new one for this position. Beijing's
	 * mGetBusTime reads mSelectedPosition itself, so no position is passed to it. Exceptions are
	 * swallowed.
	 */
	private void updateBusTime(int position) {
		try {
			synchronized (this) {
				if (NavigationUtils.isBeijing()) {
					BackgroundThread.revokeOnIOThread(mGetBusTime);
					BackgroundThread.postOnIOThread(mGetBusTime);
				} else if (NavigationUtils.isShanghai()) {
					BackgroundThread.revokeOnIOThread(mQueryShanghaiRealtimeBus);
					mQueryShanghaiRealtimeBus.setSelectedPosition(position);
					BackgroundThread.postOnIOThread(mQueryShanghaiRealtimeBus);
				} else {
					BackgroundThread.revokeOnIOThread(mQueryCommonRealtimeBus);
					mQueryCommonRealtimeBus.setSelectedPosition(position);
					BackgroundThread.postOnIOThread(mQueryCommonRealtimeBus);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows either the input view with the keyboard or the result view. The map button appears
	 * only for Beijing results. Pending IO queries are revoked either way, so callers that want
	 * fresh data post a query afterwards.
	 */
	private void showResult(boolean show) {
		mInputView.setVisibility(show ? View.GONE : View.VISIBLE);
		mResultView.setVisibility(show ? View.VISIBLE : View.GONE);
		showSoftInput(!show);
		if (show && NavigationUtils.isBeijing()) {
			mFloatingActionButton.show();
		} else {
			mFloatingActionButton.hide();
		}
		BackgroundThread.revokeOnIOThread(mGetBusTime);
		BackgroundThread.revokeOnIOThread(mQueryShanghaiRealtimeBus);
		BackgroundThread.revokeOnIOThread(mQueryCommonRealtimeBus);
	}

	/**
	 * Hiding happens only while the input method is active, and focus leaves the box so the
	 * keyboard does not come back.
	 */
	private void showSoftInput(boolean show) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			mEditText.requestFocus();
			imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
		} else if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			mEditText.clearFocus();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing, started here and ended in onPause.
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	/**
	 * Drops pending queries and the refresh, and disposes the text-change subscription, so nothing
	 * new is scheduled after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		BackgroundThread.revokeOnIOThread(mGetBusTime);
		BackgroundThread.revokeOnIOThread(mQueryShanghaiRealtimeBus);
		BackgroundThread.revokeOnIOThread(mQueryCommonRealtimeBus);
		ThreadUtils.revokeOnUIThread(periodRunnable);
		mCompositeDisposable.dispose();
	}

	/**
	 * Refresh tick on the UI thread: it queries again for the current selection, and updateUI
	 * reposts the tick.
	 */
	private Runnable periodRunnable = new Runnable() {
		@Override
		public void run() {
			updateBusTime(mSelectedPosition);
		}
	};

	/**
	 * Beijing station fetch. It asks for the current line, the current direction's value and the
	 * id of the selected BusTime ('1' when the list is shorter than the selection). The response
	 * is parsed into mBusTimes and mTips, then MyHandler is messaged. A non-OK code sends no
	 * message, and an IO error sends 'Error'. It needs mLineDirs to hold mCurrentLineDir.
	 */
	private Runnable mGetBusTime = new Runnable() {
		@Override
		public void run() {
			synchronized (this) {
				String selSNo = "1";
				if (mBusTimes != null && mBusTimes.size() > mSelectedPosition) {
					BusTime busTime = mBusTimes.get(mSelectedPosition);
					selSNo = busTime.id;
				}
				String url = "http://www.bjbus.com/home/ajax_rtbus_data.php?act=busTime&selBLine=" + mBusNumber + "&selBDir=" + mLineDirs.get(mCurrentLineDir).value + "&selBStop=" + selSNo;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("GET");
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream xml = conn.getInputStream();
						getBusTimes(xml);
						Bundle data = new Bundle();
						data.putString("from", "BusTimeThread");
						Message m = handler.obtainMessage();
						m.setData(data);
						handler.sendMessage(m);
					}
					conn.disconnect();
				} catch (IOException e) {
					mTips = e.toString();
					Bundle data = new Bundle();
					data.putString("from", "Error");
					Message m = handler.obtainMessage();
					m.setData(data);
					handler.sendMessage(m);
				}
			}
		}
	};

	/**
	 * Dispatches on the 'from' key. 'LineDirThread' with directions selects the first one, starts
	 * mGetBusTime and records history. 'BusTimeThread' with stations appends a duration estimate,
	 * reports success and calls updateUI. 'Error' shows mTips.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message m) {
			Bundle data = m.getData();
			String from = data.get("from").toString();
			if ("LineDirThread".equals(from)) {
				if (mLineDirs == null || mLineDirs.isEmpty()) {
					mTips = String.format(getString(R.string.no_result_tips), mBusNumber);
					tipsTV.setText(mTips);
					return;
				}
				// A new line always starts in direction 0.
				mCurrentLineDir = 0;
				lineDirTV.setText(mLineDirs.get(mCurrentLineDir).text);
				mLineDirBar.setVisibility(View.VISIBLE);
				BackgroundThread.revokeOnIOThread(mGetBusTime);
				BackgroundThread.postOnIOThread(mGetBusTime);
				recordSearch(mLineDirs.get(mCurrentLineDir).text);
			} else if ("BusTimeThread".equals(from)) {
				synchronized (this) {
					if (mBusTimes == null || mBusTimes.isEmpty()) {
						mTips = String.format(getString(R.string.no_result_tips), mBusNumber);
						tipsTV.setText(mTips);
						Map<String, String> extMap = new HashMap<>();
						extMap.put("bus_line", mBusNumber);
						ReportUtils.report(ReportUtils.SEARCH_BUS_LINE_FAIL, extMap);
						return;
					} else {
						int realBusCount = 0;
						for (BusTime bt : mBusTimes) {
							if (null != bt.busType) realBusCount++;
						}
						if (realBusCount == 0) {
							mTips += getString(R.string.no_bus_duration_tips);
						} else {
							// The estimate is slots × 3 / (buses × 2) in integer division: 30
							// slots and 5 buses give 90 / 10 = 9.
							int duration = mBusTimes.size() * 3 / (realBusCount * 2);
							mTips += String.format(getString(R.string.bus_duration_tips), duration);
						}
						tipsTV.setText(mTips);
						Map<String, String> extMap = new HashMap<>();
						extMap.put("bus_line", mBusNumber);
						ReportUtils.report(ReportUtils.SEARCH_BUS_LINE_SUCCESS, extMap);
					}
				}
				updateUI();
			} else if ("Error".equals(from)) {
				tipsTV.setText(mTips);
			}
		}
	}

	/**
	 * A new thread per lookup. It parses the options into mLineDirs and signals MyHandler; an IO
	 * failure stores the exception text and sends 'Error'.
	 */
	class GetLineDirThread extends Thread {
		private String mSelBLine;

		public GetLineDirThread(String selBLine) {
			this.mSelBLine = selBLine;
		}

		@Override
		public void run() {
			String url = "http://www.bjbus.com/home/ajax_rtbus_data.php?act=getLineDirOption&selBLine=" + mSelBLine;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("GET");
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					InputStream xml = conn.getInputStream();
					getLineDirs(xml);
					Bundle data = new Bundle();
					data.putString("from", "LineDirThread");
					Message m = handler.obtainMessage();
					m.setData(data);
					handler.sendMessage(m);
				}
				conn.disconnect();
			} catch (IOException e) {
				mTips = e.toString();
				Bundle data = new Bundle();
				data.putString("from", "Error");
				Message m = handler.obtainMessage();
				m.setData(data);
				handler.sendMessage(m);
			}
		}
	}

	/**
	 * Reused runnable. Its selection is set on the UI thread before each post and read on the IO
	 * thread.
	 */
	private class QueryShanghaiRealtimeBus implements Runnable {

		private int selectedPosition;

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		@Override
		public void run() {
			queryShanghaiRealtimeBusInBackground(mBusNumber, selectedPosition);
		}
	}

	private class QueryCommonRealtimeBus implements Runnable {

		private int selectedPosition;
		private boolean needFetchLineId;

		void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		void setNeedFetchLineId(boolean needFetchLineId) {
			this.needFetchLineId = needFetchLineId;
		}

		@Override
		public void run() {
			// With lookup requested it passes the line name (mBusNumber), otherwise mBusLineId.
			// The realtime fetch itself always reads mBusLineId.
			queryCommonRealtimeBusInBackground(needFetchLineId ? mBusNumber : mBusLineId, selectedPosition, needFetchLineId);
		}
	}
}
