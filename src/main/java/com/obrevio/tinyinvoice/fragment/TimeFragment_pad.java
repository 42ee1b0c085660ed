/*
 * Drives a two-pane tablet screen for tracked time entries: a grouped, searchable list on one side
 * and a detail panel on the other, where an entry can be viewed, edited, created, deleted or
 * turned into an invoice line. Loading starts in startLoad, which reads companies, times and
 * clients on a worker thread and hands them back through the fragment's Handler, where
 * handleMessage rebuilds the list via updateTimeList. showTime copies the chosen record into
 * shared string fields such as timeId, clientId, invoiceNum and createDate, which the save,
 * date-picker and billing paths later read. editMode (1 view, 2 edit, 3 new) gates most clicks,
 * and the edit label's own text decides whether its click enters editing or saves.
 */
package com.obrevio.tinyinvoice.fragment;

import app.db.DatabaseAccess;
import app.util.AccessCallback;
import app.util.DialogUtils;
import app.util.SyncManager;
import app.util.AppLog;
import app.util.AppUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.NewInvoicesActivity;
import com.obrevio.tinyinvoice.adpter.MyTimeAdapter_pad;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.obrevio.tinyinvoice.view.SlidingMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Acts as its own click listener, Handler callback and pull-to-refresh listener, so button clicks
 * land in onClick, loader and sync messages in handleMessage, and refresh gestures in onRefresh.
 */
public class TimeFragment_pad extends Fragment implements View.OnClickListener,
		Handler.Callback, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Message code posted when the paywall callback allows billing; handleMessage maps it to
	 * billTime.
	 */
	private final int billMessageCode = 1001;
	private FragmentActivity activity;
	private SharedPreferences prefs;
	private MyApplication app;
	private DatabaseAccess database;
	/**
	 * Set by startLoad and cleared once message 1 has been handled, so a second startLoad while a
	 * load is in flight does nothing.
	 */
	public boolean loadingData = false;
	/**
	 * When true, the next startLoad shows the loading dialog and clears the flag; onCreate and
	 * message 103 set it.
	 */
	public boolean pendingLoad = false;
	ProgressDialog progressDialog;
	private View rootView;
	private ImageView addButton;
	private ImageView backButton;
	private TextView editLabel;
	private RecyclerView recyclerView;

	private LinearLayout listPanel;
	private LinearLayout emptyPanel;
	private RelativeLayout emptyBackground;
	private DrawerLayout drawerLayout;
	private ImageView searchButton, searchCancelButton, searchBackButton,
			openDrawerButton;
	private EditText searchEditText;

	/**
	 * Static, so every instance shares it; while true, long-press deletes and pull-to-refresh are
	 * blocked and the list stays visible when a search matches nothing.
	 */
	public static boolean searching = false;
	private TextView titleText;
	private ArrayList<CompanyDao> companies = new ArrayList<CompanyDao>();
	/**
	 * clients comes from getClients and feeds the assign-client choices through clientChoices;
	 * clientsFromDb comes from getAllClients and is used to turn a client id into a name even when
	 * that client is not among the choices.
	 */
	private ArrayList<ClientDao> clients = new ArrayList<ClientDao>();
	private ArrayList<ClientDao> clientsFromDb = new ArrayList<ClientDao>();
	private ArrayList<ClientDao> clientChoices = new ArrayList<ClientDao>();
	/**
	 * timeList holds the loaded times sorted newest first and allTimes is a copy that the search
	 * reads. filteredTimes is the list handed to the adapter, and selectedIndex points into it.
	 */
	private ArrayList<MyTimeDao> timeList = new ArrayList<MyTimeDao>();
	private ArrayList<MyTimeDao> filteredTimes = new ArrayList<MyTimeDao>();
	private ArrayList<MyTimeDao> allTimes = new ArrayList<MyTimeDao>();
	private MyTimeAdapter_pad adapter;
	private TextView emptyTimeText;
	private LinearLayout previewLayout;
	private TextView groupDateText, descriptionNameText, dateText, timeText,
			statusPreviewText, totalTimeText;
	private RelativeLayout totalTimeLayout;
	private RelativeLayout hoursLayout, minutesLayout;
	private TextView hoursText, minutesText;
	private TextView statusText;
	private LinearLayout createDateLayout;
	private TextView createDateText;
	private LinearLayout descriptionLayout;
	private TextView descriptionText;
	private EditText descriptionEdit;
	private RelativeLayout rateLayout;
	private TextView rateText;
	private EditText rateEdit;
	private TextView totalRateText;
	private LinearLayout billToLayout;
	private TextView billToTitleText;
	private TextView billToClientText, invoiceNumberText;
	private LinearLayout assignClientLayout;
	private TextView assignClientText;
	protected RecyclerViewNoBugLinearLayoutManager layoutManager;
	public SwipeRefreshLayout swipeRefreshLayout;
	private MyTimeDao selectedTime;
	/**
	 * Index into filteredTimes of the row shown in the detail panel.
	 */
	private int selectedIndex = 0;
	private int editMode = 1;// 编辑的状态是1查看模式。2编辑模式。3新建模式
	/**
	 * Id of the record to select again after a reload; updateTimeList looks it up to reset
	 * selectedIndex, and deleting the shown row clears it.
	 */
	private String selectedTimeId = "";
	/**
	 * These strings mirror the record last passed to showTime. The save, billing and date-picker
	 * paths read them instead of the widgets, and the client and invoice-number dialogs change
	 * clientId, invoiceNum, invoiceId and status here until Save.
	 */
	private String timeId = "", hourRate = "0.00", companyId = "";
	private String status = "Waitbilled", clientId = "",
			clientCompanyName = "", invoiceNum = "", description = "",
			accessDate = "", minutes = "", hours = "", createDate = "",
			invoiceId = "";
	/**
	 * Company names of clientChoices in the same order, so a dialog choice index maps straight
	 * back to clientChoices; selectedClientIndex is -1 when the record's client is not among them.
	 */
	private String[] companyNames;
	/**
	 * Display name for the record's client, taken from the choices or, failing that, from
	 * clientsFromDb.
	 */
	private String billToName;
	private int selectedClientIndex = -1;
	private RelativeLayout leftPanel;
	private LinearLayout rightPanel;
	private LinearLayout deleteLayout;

	/**
	 * Times grouped by their formatted group-date string, rebuilt on each updateTimeList and
	 * passed to the adapter; dateKeys is only a scratch set used while grouping.
	 */
	private HashMap<String, ArrayList<MyTimeDao>> timesByDate = new HashMap<String, ArrayList<MyTimeDao>>();
	private TreeSet<String> dateKeys = new TreeSet<String>();

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflates with the activity's inflater and no parent. The root is made clickable so taps
		// on empty space are consumed here and do not reach the views underneath.
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.fragment_times_pad, null);
		initViews();
		rootView.setClickable(true);
		return rootView;
	}

	/**
	 * Set when the rate field gains focus, so that the onTextChanged caused by the setText("")
	 * that follows is not checked as typed input.
	 */
	private Boolean skipNextRateChange = false;

	@SuppressLint("InlinedApi")
	private void initViews() {
		swipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swrl);
		// 设置刷新时动画的颜色
		swipeRefreshLayout.setColorSchemeColors(Color.GREEN);
		swipeRefreshLayout.setOnRefreshListener(this);

		leftPanel = (RelativeLayout) rootView
				.findViewById(R.id.fragment_times_left_linearlayout2);
		rightPanel = (LinearLayout) rootView
				.findViewById(R.id.fragment_times_right_linearlayout2);
		// The panels split the width by layout weight, 5 to 4 in portrait and 5 to 3 in landscape;
		// onConfigurationChanged applies the same split when the device rotates.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			leftPanel.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 5));
			rightPanel.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 4));
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftPanel.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 5));
			rightPanel.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 3));
		}
		openDrawerButton = (ImageView) rootView
				.findViewById(R.id.fragment_times_open_pad);
		titleText = (TextView) rootView
				.findViewById(R.id.fragment_times_title_pad);
		titleText.setTypeface(app.getTypeface());
		searchButton = (ImageView) rootView
				.findViewById(R.id.fragment_times_imagesearch_pad);
		searchBackButton = (ImageView) rootView
				.findViewById(R.id.fragment_times_imageback_pad);
		searchEditText = (EditText) rootView
				.findViewById(R.id.fragment_times_edittextsearch_pad);
		searchCancelButton = (ImageView) rootView
				.findViewById(R.id.fragment_times_cancel_pad);
		emptyBackground = (RelativeLayout) rootView.findViewById(R.id.fragment_times_backgroud_pad);
		addButton = (ImageView) rootView
				.findViewById(R.id.fragment_times_add_pad);
		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.fragment_times_listview_pad);
		searchEditText.setHint(getResources().getString(R.string.search_time));

		// The preview block is shown above the list while a new entry is being created; these
		// defaults show today's date, zero time and a zero total.
		previewLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_times_moban_linearlayout1);
		groupDateText = (TextView) rootView
				.findViewById(R.id.fragment_times_moban_groupdate_textview_pad);
		groupDateText.setText(AppUtils.formatGroupDate(new Date()));
		descriptionNameText = (TextView) rootView
				.findViewById(R.id.fragment_times_moban_description_name_pad);
		descriptionNameText.setText(activity.getResources().getString(
				R.string.unknowndescription));
		dateText = (TextView) rootView
				.findViewById(R.id.fragment_times_moban_date_pad);
		dateText.setText(AppUtils.formatDate(new Date(),
				prefs.getInt("Date_formatIndex", 5)));
		timeText = (TextView) rootView
				.findViewById(R.id.fragment_times_moban_time_textview_pad);
		timeText.setText("0h 0m");
		statusPreviewText = (TextView) rootView
				.findViewById(R.id.fragment_times_moban_status_textview_pad);
		statusPreviewText.setText("");
		statusPreviewText.setVisibility(View.GONE);
		totalTimeLayout = (RelativeLayout) rootView
				.findViewById(R.id.fragment_times_moban_totaltime_relativelayout_pad);
		totalTimeText = (TextView) rootView
				.findViewById(R.id.fragment_times_moban_totaltime_textview_pad);
		totalTimeText.setText(activity.getResources().getString(R.string.total)
				+ " " + "0" + "min");
		emptyTimeText = (TextView) rootView.findViewById(R.id.time_null);

		// Filters allTimes into filteredTimes on every keystroke. Empty text restores every entry;
		// other text keeps the entries whose description contains it, ignoring case, so "des"
		// matches "Design review". The first match is then selected and shown, or the empty panel
		// appears when nothing matches. The adapter null checks cover text changes that happen
		// before the first load has created it.
		searchEditText.addTextChangedListener(new TextWatcher() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (TextUtils.isEmpty(s)) {
					searchCancelButton.setVisibility(View.INVISIBLE);
					filteredTimes.clear();
					for (int i = 0; i < allTimes.size(); i++) {
						filteredTimes.add(allTimes.get(i));
					}
					if (adapter != null) {
						if (filteredTimes.size() > 0) {
							listPanel.setVisibility(View.VISIBLE);
							emptyPanel.setVisibility(View.GONE);
							selectedIndex = 0;
							adapter.setSelectedPosition(selectedIndex);
							showTime(filteredTimes.get(0));
						} else {
							listPanel.setVisibility(View.GONE);
							emptyPanel.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					searchCancelButton.setVisibility(View.VISIBLE);
					filteredTimes.clear();
					for (int i = 0; i < allTimes.size(); i++) {
						if (allTimes
								.get(i)
								.getTimeDescription()
								.toLowerCase()
								.contains(s.toString().toLowerCase())) {
							filteredTimes.add(allTimes.get(i));
						}
					}
					if (adapter != null) {
						if (filteredTimes.size() > 0) {
							listPanel.setVisibility(View.VISIBLE);
							emptyPanel.setVisibility(View.GONE);
							selectedIndex = 0;
							adapter.setSelectedPosition(selectedIndex);
							showTime(filteredTimes.get(0));
						} else {
							listPanel.setVisibility(View.GONE);
							emptyPanel.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		openDrawerButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchBackButton.setOnClickListener(this);
		searchCancelButton.setOnClickListener(this);
		layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		// Any change of scroll state closes whichever row has its swipe menu open.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
											 int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				adapter.setOpenMenu(null);
			}
		});
		// This listener handles paging and pull-to-refresh. setOnScrollListener keeps it apart
		// from the addOnScrollListener listener above, so both run.
		recyclerView
				.setOnScrollListener(new RecyclerView.OnScrollListener() {

					private boolean loadMore;

					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
													 int newState) {

						// Pages in 15 more rows once the list has reached its end and comes to
						// rest; onScrolled only arms the flag.
						if (loadMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
							adapter.maxItems += 15;
							adapter.notifyDataSetChanged();
							loadMore = false;
						}

					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
										   int dy) {
						RecyclerView.LayoutManager layoutManager = recyclerView
								.getLayoutManager();
						int totalItemCount = layoutManager.getItemCount();
						int firstItemPosition = ((LinearLayoutManager) layoutManager)
								.findFirstCompletelyVisibleItemPosition();
						// 列表已滑到底部时，停止滑动后加载更多
						if ((firstItemPosition + layoutManager.getChildCount()) == totalItemCount
								&& totalItemCount > 0) {
							// Example: first fully visible row 10 plus 5 attached children equals
							// a total of 15 items, so the end has been reached.
							loadMore = true;
						}
						// Pull-to-refresh is enabled only while the first row sits flush with the
						// top, so a downward drag elsewhere scrolls the list instead of
						// refreshing.
						if (firstItemPosition == 0) {
							View firstChild = recyclerView.getChildAt(0);
							if (firstChild != null && firstChild.getTop() == 0) {
								swipeRefreshLayout.setEnabled(true);
							}
						} else {
							swipeRefreshLayout.setEnabled(false);
						}

					}

				});
		backButton = (ImageView) rootView
				.findViewById(R.id.fragment_times_back_pad);
		editLabel = (TextView) rootView
				.findViewById(R.id.fragment_times_edit_pad);
		editLabel.setText(activity.getResources().getString(R.string.edit)
				.toUpperCase());
		backButton.setOnClickListener(this);
		editLabel.setOnClickListener(this);
		editLabel.setTypeface(app.getTypeface());
		listPanel = (LinearLayout) rootView
				.findViewById(R.id.fragment_times_right_linearlayout);
		emptyPanel = (LinearLayout) rootView
				.findViewById(R.id.fragment_times_right_backgroud);

		hoursLayout = (RelativeLayout) rootView
				.findViewById(R.id.newtime_hours_relativelayout_pad);
		minutesLayout = (RelativeLayout) rootView
				.findViewById(R.id.newtime_minutes_relativelayout_pad);
		hoursText = (TextView) rootView
				.findViewById(R.id.fragment_times_hours_textview_pad);
		minutesText = (TextView) rootView
				.findViewById(R.id.fragment_times_minutes_textview_pad);
		statusText = (TextView) rootView
				.findViewById(R.id.fragment_times_status_textview_pad);
		statusText.setVisibility(View.GONE);
		createDateLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_times_createdate_linearlayout_pad);
		createDateText = (TextView) rootView
				.findViewById(R.id.fragment_times_createdate_textview_pad);
		descriptionLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_times_description_linearlayout_pad);
		descriptionText = (TextView) rootView
				.findViewById(R.id.fragment_times_description_textview_pad);
		descriptionEdit = (EditText) rootView
				.findViewById(R.id.fragment_times_description_edittext_pad);
		rateLayout = (RelativeLayout) rootView
				.findViewById(R.id.fragment_times_rate_linearlayout_pad);
		rateText = (TextView) rootView
				.findViewById(R.id.fragment_times_rate_textview_pad);
		rateEdit = (EditText) rootView
				.findViewById(R.id.fragment_times_rate_edittext_pad);
		// The rate field uses the phone keypad, which can enter characters other than digits and
		// '.', so the text watcher below strips those out.
		rateEdit.setHint(prefs.getString("setting_currency", "$") + "0.00");
		rateEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		totalRateText = (TextView) rootView
				.findViewById(R.id.fragment_times_totalrate_textview_pad);
		totalRateText.setText(activity.getResources().getString(
				R.string.total)
				+ " : " + prefs.getString("setting_currency", "$") + "0.00");
		billToLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_times_billto_linearlayout_pad);
		// The bill-to block and delete row start hidden; showTime sets their visibility from the
		// record's status and editMode.
		billToLayout.setVisibility(View.GONE);
		billToTitleText = (TextView) rootView
				.findViewById(R.id.fragment_times_billtotitle_textview_pad);
		billToClientText = (TextView) rootView
				.findViewById(R.id.fragment_times_billto_clienttextview_pad);
		invoiceNumberText = (TextView) rootView
				.findViewById(R.id.fragment_times_billto_invnumber_textview_pad);
		assignClientLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_times_assigntoclient_linearlayout_pad);
		assignClientText = (TextView) rootView
				.findViewById(R.id.fragment_times_assigntoclient_textview_pad);
		deleteLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_times_deletelayout);
		deleteLayout.setVisibility(View.GONE);

		hoursLayout.setOnClickListener(this);
		minutesLayout.setOnClickListener(this);
		createDateLayout.setOnClickListener(this);
		descriptionLayout.setOnClickListener(this);
		rateLayout.setOnClickListener(this);
		billToLayout.setOnClickListener(this);
		assignClientLayout.setOnClickListener(this);
		invoiceNumberText.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);

		// Leaving the description field brings back the read-only label, filled with the trimmed
		// input.
		descriptionEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (!hasFocus) {
							descriptionText.setVisibility(View.VISIBLE);
							descriptionEdit.setVisibility(View.GONE);
							descriptionText.setText(descriptionEdit.getText()
									.toString().trim());
						}
					}
				});

		rateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// On losing focus the read-only label returns. Empty input is refilled from the
				// hint, which the focus-gain branch set to the value from before editing, and the
				// label shows that amount rounded and prefixed with the currency symbol.
				if (!hasFocus) {
					skipNextRateChange = false;
					rateText.setVisibility(View.VISIBLE);
					rateEdit.setVisibility(View.GONE);
					if("".equals(rateEdit.getText().toString().trim())){
						rateEdit.setText(rateEdit.getHint().toString());
					}
					if ("".equals(rateEdit.getText().toString().trim())) {
						rateText.setText(prefs.getString("setting_currency",
								"$")
								+ "0.00");
						rateEdit.setText("0");
					} else {
						rateText.setText(prefs.getString("setting_currency",
								"$")
								+ AppUtils.formatAmount(AppUtils.roundAmount(Double
								.valueOf(rateEdit.getText().toString()
										.trim()))));
					}
				} else {
					// On gaining focus the current value moves into the hint and the field is
					// emptied, so typing starts fresh while the old value stays visible; when
					// there is no value the hint shows the rate-per-hour prompt.
					skipNextRateChange = true;
					if (!rateEdit.getText().toString().trim().equals("")) {
						rateEdit.setHint(rateEdit.getText().toString());
					} else {
						rateEdit.setHint(getResources().getString(
								R.string.rateperhour));
					}
					rateEdit.setText("");

				}
			}
		});

		// Checks the rate one keystroke at a time by looking only at the last character, and
		// undoes a rejected keystroke with setText. Each setText calls this watcher again with the
		// shortened text, so the checks repeat on the result.
		rateEdit.addTextChangedListener(new TextWatcher() {

			private Editable lastEditable;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Uses up the flag set on focus gain. If that text is not empty, it is cut down to
				// its last character.
				if (skipNextRateChange) {
					skipNextRateChange = false;
					if (s.length() > 0) {
						rateEdit.setText(s.subSequence(s.length() - 1,
								s.length()).toString());
					}
				} else {
					if (s.length() != 0) {
						String subString = s.subSequence(s.length() - 1,
								s.length()).toString();
						// Only digits and '.' are accepted as the last character. Any other
						// character is dropped, and if it is the only character the field is
						// emptied.
						if (subString.equals("1") || subString.equals("2")
								|| subString.equals("3")
								|| subString.equals("4")
								|| subString.equals("5")
								|| subString.equals("6")
								|| subString.equals("7")
								|| subString.equals("8")
								|| subString.equals("9")
								|| subString.equals("0")
								|| subString.equals(".")) {
							// A leading '.' becomes "0.", so typing "." alone shows "0.".
							if (s.subSequence(0, 1).toString().equals(".")) {
								rateEdit.setText("0.");
							} else {
								// Once the decimal check with a limit of 2 passes, the live total
								// is rate × (hours + minutes/60): rate 30 with 01 h and 30 m gives
								// 30 × 1.5 = 45, which is then rounded and formatted after the
								// currency symbol. If parsing fails, the last character is
								// dropped.
								if (AppUtils.checkDecimalPlaces(s, 2)) {
									double charge = 0;
									try {
										charge = Double.parseDouble(s
												.toString());
										totalRateText
												.setText(activity
														.getResources()
														.getString(R.string.total)
														+ " : "
														+ prefs.getString(
														"setting_currency",
														"$")
														+ AppUtils
														.formatAmount(AppUtils.roundAmount(charge
																* (Double
																.valueOf(hoursText
																		.getText()
																		.toString()
																		.trim()) + Double
																.valueOf(minutesText
																		.getText()
																		.toString()
																		.trim()) / 60))));
									} catch (Exception e) {
										rateEdit.setText(s.subSequence(0,
												s.length() - 1));
									}

								} else {
									rateEdit.setText(s.subSequence(0,
											s.length() - 1));
								}
							}
						} else {
							if (s.length() == 1) {
								rateEdit.setText("");
							} else {
								rateEdit.setText(s.subSequence(0,
										s.length() - 1));
							}
						}
					} else {
						// An empty rate shows a zero total.
						totalRateText.setText(activity.getResources().getString(R.string.total)+" : "+prefs.getString("setting_currency",
								"$")+"0.00");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				lastEditable = s;
				// Moves the cursor to the end after every change, including the trims made with
				// setText above.
				Selection.setSelection(s, s.length());
			}
		});

	}

	@Override
	public void onResume() {

		super.onResume();
		// Reloads each time the screen returns to the foreground; startLoad itself skips when
		// another fragment index is current or a load is already running.
		startLoad();
	}

	/**
	 * Hands the billing gate to AppUtils.checkPaywall with this screen's fixed keys. At the only
	 * call site, action is the user's invoice count, and the callback later runs billing through
	 * billMessageCode.
	 */
	private boolean checkBillToPrompt(int action, boolean hasMoreThan4, int index,
									 AccessCallback callback) {
		return AppUtils.checkPaywall(app, activity, action, hasMoreThan4,
				"PAY08_N", "_1ST_TIME_BILLTO",
				index, callback);
	}

	/**
	 * Turns the shown entry into a single pending invoice line and opens the invoice editor. It
	 * replaces app.pendingLogs and app.pendingItems with one entry each, and points the app's
	 * client at the entry's client when clientId matches one in clientsFromDb.
	 */
	private void billTime() {

		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("isClear", false);
		edit.putString("invoiceType",
				"Invoice");
		edit.commit();

		LogsDao mylogsDao = new LogsDao();
		mylogsDao.setLogsID(app.generateUuid());
		mylogsDao.setLogDescription(selectedTime.getTimeDescription());
		// Quantity is the time in decimal hours: 02 h 15 m gives 15/60 + 2 = 2.25.
		mylogsDao.setNowQuantity(AppUtils.formatQuantity((Double.valueOf(selectedTime.getTimeMinutes())/60+Double.valueOf(selectedTime.getTimeHours()))));
		mylogsDao.setTaxable(1);
		mylogsDao.setCreateTime(AppUtils.formatDateTime(new Date()));
		mylogsDao.setSyncStatus(0);
		mylogsDao.setAccessDate(AppUtils.formatDateTime(new Date()));
		mylogsDao.setItemDiscount("0");
		mylogsDao.setCurrentRate(selectedTime.getTimeHourRate());
		mylogsDao.setSortTag("0");
		mylogsDao.setLogStatus("Time");
		mylogsDao.setTimeCreateTime(selectedTime.getCreateDate());
		mylogsDao.setLogHours(Integer.valueOf(selectedTime.getTimeHours()));
		mylogsDao.setLogMinutes(Integer.valueOf(selectedTime.getTimeMinutes()));
		mylogsDao.setExpenseGroup(null);

		ItemsDao mItemsDao = new ItemsDao();
		// The item id carries the time entry's id, which links the invoice line back to it.
		mItemsDao.setItemsDBID(selectedTime.getTimeID());

		app.pendingLogs.clear();
		app.pendingItems.clear();
		app.pendingLogs.add(mylogsDao);
		app.pendingItems.add(mItemsDao);
		// The loop has no break, so the last matching client wins; with no match the app's client
		// is left unchanged.
		for (int i = 0; i < clientsFromDb.size(); i++) {
			if (clientId.equals(clientsFromDb.get(i).getClientDBID())) {
				app.setClientDao(clientsFromDb.get(i));
			}
		}

		// The entry is marked Billed and stored before the invoice screen opens.
		selectedTime.setStatus("Billed");
		app.getDatabaseAccess().updateTime(selectedTime);
		Intent intent = new Intent(activity, NewInvoicesActivity.class);
		intent.putExtra("invoicetype", "MyTime");
		startActivity(intent);
		activity.overridePendingTransition(R.anim.base_slide_top_in,
				R.anim.base_slide_remain_top);
	}

	/**
	 * Opens a date-only picker set to createDate. OK writes the formatted date into target and
	 * stores a full date-time in createDate, which Save uses in new mode. The time of day comes
	 * from the Calendar created when OK is tapped, because set(year, month, day) leaves hour and
	 * minute unchanged.
	 */
	@SuppressLint("InflateParams")
	private void showDatePicker(final TextView target) {
		AlertDialog.Builder pickerDialogBuilder = new AlertDialog.Builder(
				activity,
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
				LinearLayout numberPickerLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(
						R.layout.dialog_termslayout,
						null);
		final DatePicker datePicker = (DatePicker) numberPickerLayout
				.findViewById(R.id.terms_datepiker1);
		datePicker.setCalendarViewShown(false);
		datePicker.setDescendantFocusability(android.widget.DatePicker.FOCUS_BLOCK_DESCENDANTS);
		Calendar cal = Calendar.getInstance();

		cal.setTime(AppUtils.parseDate(createDate));

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		datePicker.init(year, month, day, null);
		pickerDialogBuilder.setView(numberPickerLayout);
		pickerDialogBuilder.setPositiveButton(activity.getResources()
				.getString(R.string.textview_button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar cal = Calendar.getInstance();
						int year = datePicker.getYear(); // 获得日历年份
						int month = datePicker.getMonth(); // 获得日历月份
						int day = datePicker.getDayOfMonth();// 获得日历天数
						cal.set(year, month, day);
						target.setText(AppUtils.formatDate(cal.getTime(),
								prefs.getInt("Date_formatIndex", 5)));
						createDate = AppUtils.formatDateTime(cal.getTime());
						dialog.cancel();
					}
				});
		Dialog dialog = pickerDialogBuilder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * The hours and minutes dialogs share this field, and the OK handlers read their value from
	 * it, so they read the picker opened most recently.
	 */
	private NumberPicker numberPicker;
	private AlertDialog.Builder pickerDialogBuilder;

	/**
	 * Shows an hour picker from 0 to 99, set to target's current number. OK writes the value back
	 * padded to two digits and updates the live total when a rate has been typed. Any exception,
	 * such as target text that is not a number, is printed and no dialog is shown.
	 */
	private void showHoursPicker(final TextView target) {
		try {
			int hour = Integer.valueOf(target.getText().toString());

			RelativeLayout layout = (RelativeLayout) activity
					.getLayoutInflater().inflate(
							R.layout.numberpicker_time_1,
							null);
			numberPicker = (NumberPicker) layout.findViewById(R.id.number1);

			numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			numberPicker.setMaxValue(99);
			numberPicker.setValue(hour);
			// Pads single digits so the wheel reads 00 to 09; values from 10 up print unchanged.
			NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
				public String format(int value) {
					StringBuffer sb = new StringBuffer("0");
					if (value == 0 || value == 1 || value == 2 || value == 3
							|| value == 4 || value == 5 || value == 6
							|| value == 7 || value == 8 || value == 9) {
						sb.append(value);
						return sb.toString();
					} else {
						return String.valueOf(value);
					}
				}
			};
			numberPicker.setFormatter(formatter);

			pickerDialogBuilder = new AlertDialog.Builder(activity);
			pickerDialogBuilder.setTitle(activity.getResources().getString(
					R.string.hours));
			pickerDialogBuilder.setIcon(null);
			pickerDialogBuilder.setCancelable(true);
			pickerDialogBuilder.setView(layout);
			pickerDialogBuilder.setNegativeButton(activity.getResources()
					.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After cancel, reflection sets the mShowing field declared in the
							// dialog's superclass to true; if the field cannot be found or set,
							// the exception is printed and ignored.
							dialog.cancel();
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					})
					.setPositiveButton(
							activity.getResources().getString(
									R.string.textview_button_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									if (numberPicker.getValue() < 10) {

										target.setText("0"
												+ numberPicker.getValue());
									} else {
										target.setText("" + numberPicker.getValue());
									}
									// Total = rate × (hours + minutes/60), so rate 20 with 02 h
									// and 45 m gives 20 × 2.75 = 55; skipped while the rate field
									// is empty.
									if(!"".equals(rateEdit.getText().toString().trim())){
										totalRateText.setText(activity.getResources().getString(R.string.total)+" : "+prefs.getString("setting_currency",
												"$")+AppUtils.formatAmount(AppUtils.roundAmount(Double.valueOf(Double.valueOf(rateEdit
                                                .getText().toString().trim()) * (Double.valueOf(hoursText.getText().toString().trim())+Double.valueOf(minutesText.getText()
                                                .toString().trim())/60)))));
									}
									try {
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).create();
			pickerDialogBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as showHoursPicker, with a range of 0 to 59 and the minutes title.
	 */
	private void showMinutesPicker(final TextView target) {
		try {
			int minutes = Integer.valueOf(target.getText().toString());
			RelativeLayout layout = (RelativeLayout) activity
					.getLayoutInflater().inflate(
							R.layout.numberpicker_time_1,
							null);
			numberPicker = (NumberPicker) layout.findViewById(R.id.number1);

			numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			numberPicker.setMaxValue(59);
			numberPicker.setValue(minutes);
			NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
				public String format(int value) {
					StringBuffer sb = new StringBuffer("0");
					if (value == 0 || value == 1 || value == 2 || value == 3
							|| value == 4 || value == 5 || value == 6
							|| value == 7 || value == 8 || value == 9) {
						sb.append(value);
						return sb.toString();
					} else {
						return String.valueOf(value);
					}
				}
			};
			numberPicker.setFormatter(formatter);

			pickerDialogBuilder = new AlertDialog.Builder(activity);
			pickerDialogBuilder.setTitle(activity.getResources().getString(
					R.string.minutes));
			pickerDialogBuilder.setIcon(null);
			pickerDialogBuilder.setCancelable(true);
			pickerDialogBuilder.setView(layout);
			pickerDialogBuilder.setNegativeButton(activity.getResources()
					.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					})
					.setPositiveButton(
							activity.getResources().getString(
									R.string.textview_button_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									if (numberPicker.getValue() < 10) {

										target.setText("0"
												+ numberPicker.getValue());
									} else {
										target.setText("" + numberPicker.getValue());
									}
									if(!"".equals(rateEdit.getText().toString().trim())){
										totalRateText.setText(activity.getResources().getString(R.string.total)+" : "+prefs.getString("setting_currency",
												"$")+AppUtils.formatAmount(AppUtils.roundAmount(Double.valueOf(Double.valueOf(rateEdit
                                                .getText().toString().trim()) * (Double.valueOf(hoursText.getText().toString().trim())+Double.valueOf(minutesText.getText()
                                                .toString().trim())/60)))));
									}
									try {
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).create();
			pickerDialogBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles every click by view id. The drawer, add and search buttons, and row selection, are
	 * refused with a hint unless editMode is 1.
	 */
	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fragment_times_open_pad:
				if (editMode != 1) {
					DialogUtils.showHint(activity,
							activity.getResources().getString(R.string.hint),
							activity.getResources().getString(
									R.string.fragment_time_hint_pad));
				} else {
					if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
						drawerLayout.closeDrawer(Gravity.LEFT);
					} else {
						drawerLayout.openDrawer(Gravity.LEFT);
					}
				}
				break;
			case R.id.fragment_times_add_pad:
				if (editMode != 1) {
					DialogUtils.showHint(activity,
							activity.getResources().getString(R.string.hint),
							activity.getResources().getString(
									R.string.fragment_time_hint_pad));
				} else {
					// Builds an unsaved entry with a fresh id and default values. showTime copies
					// its id into timeId, and the Save branch uses that as the new row's id.
					MyTimeDao mytime = new MyTimeDao();
					mytime.setTimeID(app.generateUuid());
					mytime.setTimeHourRate("0.00");
					mytime.setInCompanys(prefs.getString(
							"currentCompany_DBID", ""));
					mytime.setStatus("Waitbilled");
					mytime.setWhichClient("");
					mytime.setWhichInvoiceID("");
					mytime.setInvoiceNum("");
					mytime.setTimeDescription("");
					mytime.setAccessDate(AppUtils.formatDateTime(new Date()));
					mytime.setTimeMinutes("00");
					mytime.setTimeHours("00");
					mytime.setCreateDate(AppUtils.formatDateTime(new Date()));
					mytime.setUpdataTag(1);
					mytime.setSyncStatus(0);

					listPanel.setVisibility(View.VISIBLE);
					emptyPanel.setVisibility(View.GONE);
					emptyBackground.setVisibility(View.GONE);
					previewLayout.setVisibility(View.VISIBLE);
					// A selection of -1 together with the visible preview block shows that the
					// detail panel belongs to the new entry and not to a listed row.
					adapter.setSelectedPosition(-1);
					adapter.notifyDataSetChanged();
					editMode = 3;
					editLabel.setText(getResources().getString(R.string.save)
							.toUpperCase());
					backButton.setVisibility(View.VISIBLE);
					showTime(mytime);
					emptyTimeText.setVisibility(View.VISIBLE);
					hoursLayout.setEnabled(true);
					minutesLayout.setEnabled(true);
					createDateLayout.setEnabled(true);
					descriptionLayout.setEnabled(true);
					rateLayout.setEnabled(true);
					assignClientLayout.setEnabled(true);
					billToLayout.setEnabled(true);
					invoiceNumberText.setEnabled(true);
					addButton.setVisibility(View.GONE);
				}
				break;
			case R.id.fragment_times_imagesearch_pad:
				if (editMode != 1) {
					DialogUtils.showHint(activity,
							activity.getResources().getString(R.string.hint),
							activity.getResources().getString(
									R.string.fragment_time_hint_pad));
				} else {
					// Search mode hides the title-bar controls, locks the drawer closed, and turns
					// off row swiping and pull-to-refresh until exitSearch turns them back on.
					searching = true;
					searchBackButton.setVisibility(View.VISIBLE);
					searchEditText.setVisibility(View.VISIBLE);
					titleText.setVisibility(View.GONE);
					openDrawerButton.setVisibility(View.GONE);
					searchButton.setVisibility(View.GONE);
					searchEditText.requestFocus();
					DialogUtils.showKeyboard(searchEditText);
					addButton.setVisibility(View.GONE);
					drawerLayout
							.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					if (adapter != null) {
						adapter.setSwipeEnabled(false);
						adapter.notifyDataSetChanged();
					}
					swipeRefreshLayout.setEnabled(false);
				}
				break;
			case R.id.fragment_times_imageback_pad:
				exitSearch();
				swipeRefreshLayout.setEnabled(true);
				break;
			case R.id.fragment_times_cancel_pad:
				// Clearing the text makes the search watcher restore every entry; message 0 then
				// reloads from the database.
				searchEditText.setText("");
				handler.sendEmptyMessage(0);
				break;
			// Back leaves edit or new mode without saving: showTime re-reads the stored row,
			// throwing away widget edits and the client or invoice changes held in the shared
			// fields.
			case R.id.fragment_times_back_pad:
				previewLayout.setVisibility(View.GONE);
				adapter.setSelectedPosition(selectedIndex);
				adapter.notifyDataSetChanged();
				editMode = 1;
				backButton.setVisibility(View.GONE);
				editLabel.setText(getResources().getString(R.string.edit)
						.toUpperCase());
				if (filteredTimes.size() > 0) {
					listPanel.setVisibility(View.VISIBLE);
					emptyPanel.setVisibility(View.GONE);
					emptyBackground.setVisibility(View.GONE);
					showTime(filteredTimes.get(selectedIndex));
				} else {
					listPanel.setVisibility(View.GONE);
					emptyPanel.setVisibility(View.VISIBLE);
					emptyBackground.setVisibility(View.VISIBLE);
				}

				// Clearing focus runs the fields' focus listeners, which bring the read-only
				// labels back.
				descriptionEdit.clearFocus();
				rateEdit.clearFocus();
				DialogUtils.hideKeyboard(activity, descriptionEdit);
				addButton.setVisibility(View.VISIBLE);
				emptyTimeText.setVisibility(View.GONE);
				hoursLayout.setEnabled(false);
				minutesLayout.setEnabled(false);
				createDateLayout.setEnabled(false);
				descriptionLayout.setEnabled(false);
				rateLayout.setEnabled(false);
				billToLayout.setEnabled(false);
				invoiceNumberText.setEnabled(false);
				break;
			case R.id.fragment_times_edit_pad:// 编辑按钮
				// The label's text, not editMode, chooses the branch: EDIT enters editing, and
				// anything else (SAVE) saves.
				if (editLabel.getText().toString()
						.equals(
								activity.getResources().getString(R.string.edit)
										.toUpperCase())) {
					hoursLayout.setEnabled(true);
					minutesLayout.setEnabled(true);
					createDateLayout.setEnabled(true);
					descriptionLayout.setEnabled(true);
					rateLayout.setEnabled(true);
					assignClientLayout.setEnabled(true);
					billToLayout.setEnabled(true);
					invoiceNumberText.setEnabled(true);
					addButton.setVisibility(View.GONE);
					emptyTimeText.setVisibility(View.VISIBLE);
					editMode = 2;
					editLabel.setText(getResources().getString(R.string.save)
							.toUpperCase());
					backButton.setVisibility(View.VISIBLE);
					// Showing the entry again through showTime, now with editMode 2, makes the
					// assign-client row visible for unassigned entries.
					showTime(filteredTimes.get(selectedIndex));
				} else {// 保存按钮
					// Clearing rate focus first runs its focus listener, which refills an emptied
					// rate from its hint, so the rate read below is the final one.
					descriptionEdit.clearFocus();
					rateEdit.clearFocus();
					DialogUtils.hideKeyboard(activity, descriptionEdit);
					previewLayout.setVisibility(View.GONE);
					if ("".equals(rateEdit.getText().toString().trim()) && !rateEdit.getHint().toString().equals(activity.getResources().getString(R.string.rateperhour))) {
						rateEdit.setText(rateEdit.getHint().toString());
					}
					if ("".equals(rateEdit.getText().toString().trim()) && !rateEdit.getHint().toString().equals(activity.getResources().getString(R.string.rateperhour))) {
						rateEdit.setText(rateEdit.getHint().toString());
					}
					MyTimeDao mTimeDao;
					// New mode inserts a fresh row. Edit mode updates the row and carries over the
					// object id, company, updatedAt and both version fields from the shown record.
					if (editMode == 3) {
						mTimeDao = new MyTimeDao();
						mTimeDao.setTimeID(timeId);
						if("".equals(rateEdit.getText().toString().trim())){
							mTimeDao.setTimeHourRate("0.00");
						}else{
							mTimeDao.setTimeHourRate(rateEdit.getText().toString()
									.trim());
						}
						if (descriptionEdit.getText().toString().trim()
								.equals("")) {

							mTimeDao.setTimeDescription(getResources()
									.getString(R.string.unknowndescription));
						} else {
							mTimeDao.setTimeDescription(descriptionEdit
									.getText().toString().trim());
						}
						mTimeDao.setTimeHours(hoursText.getText().toString());
						mTimeDao.setTimeMinutes(minutesText.getText().toString());
						mTimeDao.setInCompanys(prefs.getString(
								"currentCompany_DBID", ""));
						// Null links are stored as empty strings.
						if (clientId != null) {

							mTimeDao.setWhichClient(clientId);
						} else {

							mTimeDao.setWhichClient("");
						}
						if (invoiceId != null) {

							mTimeDao.setWhichInvoiceID(invoiceId);
						} else {

							mTimeDao.setWhichInvoiceID("");
						}
						if (invoiceNum != null) {
							mTimeDao.setInvoiceNum(invoiceNum);
						} else {
							mTimeDao.setInvoiceNum("");
						}
						if (clientCompanyName != null) {
							mTimeDao.setTimeClientCompanyName(clientCompanyName);
						} else {

							mTimeDao.setTimeClientCompanyName("");
						}
						mTimeDao.setSyncStatus(0);
						// Status follows the links: an invoice number means Billed, otherwise a
						// client means Unbilled, otherwise Waitbilled. With invoiceNum "" and
						// clientId set the result is Unbilled. A Billed entry with no company name
						// takes billToName.
						if (!"".equals(invoiceNum)) {
							mTimeDao.setStatus("Billed");
							if ("".equals(mTimeDao.getTimeClientCompanyName())) {
								mTimeDao.setTimeClientCompanyName(billToName);
							}
						} else if (!"".equals(clientId)) {
							mTimeDao.setStatus("Unbilled");
						} else {
							mTimeDao.setStatus("Waitbilled");
						}

						mTimeDao.setAccessDate(AppUtils.formatDateTime(new Date()));
						// createDate holds either the shown entry's date or the date chosen in the
						// picker; when it is empty, the current time is used.
						if (!"".equals(createDate)) {
							mTimeDao.setCreateDate(createDate);
						} else {
							mTimeDao.setCreateDate(AppUtils.formatDateTime(new Date()));
						}
						mTimeDao.setUpdataTag(1);
						// New rows record the app version that created them.
						mTimeDao.setDataCreationVersion(AppUtils.getAppVersion(activity));
						app.getDatabaseAccess().insertTimeMoney(mTimeDao);
						SyncManager.uploadMyTime(mTimeDao, app);
						// Keeping the id lets updateTimeList find the saved row again after
						// startLoad and select it.
						selectedTimeId = mTimeDao.getTimeID();
					} else {
						mTimeDao = new MyTimeDao();
						mTimeDao.setTimeID(timeId);
						mTimeDao.setObjectId(selectedTime.getObjectId());
						if("".equals(rateEdit.getText().toString().trim())){
							mTimeDao.setTimeHourRate("0.00");
						}else{
							mTimeDao.setTimeHourRate(rateEdit.getText().toString()
									.trim());
						}
						mTimeDao.setInCompanys(selectedTime.getInCompanys());
						if (descriptionEdit.getText().toString().trim()
								.equals("")) {

							mTimeDao.setTimeDescription(getResources()
									.getString(R.string.unknowndescription));
						} else {
							mTimeDao.setTimeDescription(descriptionEdit
									.getText().toString().trim());
						}
						mTimeDao.setTimeHours(hoursText.getText().toString()
								.trim());
						mTimeDao.setTimeMinutes(minutesText.getText().toString()
								.trim());
						if (clientId != null) {

							mTimeDao.setWhichClient(clientId);
						} else {

							mTimeDao.setWhichClient("");
						}
						if (invoiceId != null) {

							mTimeDao.setWhichInvoiceID(invoiceId);
						} else {

							mTimeDao.setWhichInvoiceID("");
						}
						if (invoiceNum != null) {
							mTimeDao.setInvoiceNum(invoiceNum);
						} else {
							mTimeDao.setInvoiceNum("");
						}
						if (clientCompanyName != null) {
							mTimeDao.setTimeClientCompanyName(clientCompanyName);
						} else {

							mTimeDao.setTimeClientCompanyName("");
						}
						mTimeDao.setUpdatedAt(selectedTime.getUpdatedAt());

						mTimeDao.setSyncStatus(0);
						if (invoiceNum != null && !"".equals(invoiceNum)) {
							mTimeDao.setStatus("Billed");
							if ("".equals(mTimeDao.getTimeClientCompanyName())) {
								mTimeDao.setTimeClientCompanyName(billToName);
							}
						} else if (clientId != null && !"".equals(clientId)) {
							mTimeDao.setStatus("Unbilled");
						} else {
							mTimeDao.setStatus("Waitbilled");
						}
						mTimeDao.setAccessDate(AppUtils.formatDateTime(new Date()));
						// Edit mode reads the date back from the label, parsing it with the same
						// display format index that was used to write it.
						mTimeDao.setCreateDate(AppUtils.formatDateTime(AppUtils.parseFormattedDate(createDateText.getText().toString(), prefs.getInt("Date_formatIndex", 5))));
						mTimeDao.setUpdataTag(1);
						mTimeDao.setDataUpdateVersion(selectedTime.getDataUpdateVersion());
						mTimeDao.setDataCreationVersion(selectedTime.getDataCreationVersion());
						app.getDatabaseAccess().updateTime(mTimeDao);
						SyncManager.uploadMyTime(mTimeDao, app);
						selectedTimeId = mTimeDao.getTimeID();
						// Replaces the row in place so the list shows the saved values before the
						// reload finishes.
						filteredTimes.set(selectedIndex, mTimeDao);
					}
					showTime(mTimeDao);
					editLabel.setText(getResources().getString(R.string.edit)
							.toUpperCase());
					backButton.setVisibility(View.GONE);
					emptyTimeText.setVisibility(View.GONE);
					addButton.setVisibility(View.VISIBLE);
					hoursLayout.setEnabled(false);
					minutesLayout.setEnabled(false);
					createDateLayout.setEnabled(false);
					descriptionLayout.setEnabled(false);
					rateLayout.setEnabled(false);
					assignClientLayout.setEnabled(false);
					billToLayout.setEnabled(false);
					invoiceNumberText.setEnabled(false);
					editMode = 1;
					// Reloads so the list, grouping and selection pick up the saved row.
					startLoad();
				}
				break;
			// Tapping the description or rate row swaps the label for its editor, focuses it, puts
			// the cursor at the end and opens the keyboard; these rows are enabled only while
			// editing or creating.
			case R.id.fragment_times_description_linearlayout_pad:
				descriptionText.setVisibility(View.GONE);
				descriptionEdit.setVisibility(View.VISIBLE);
				descriptionEdit.requestFocus();
				descriptionEdit.setSelection(descriptionEdit.getText()
						.toString().trim().length());
				DialogUtils.showKeyboard(descriptionEdit);

				break;
			case R.id.fragment_times_rate_linearlayout_pad:
				rateText.setVisibility(View.GONE);
				rateEdit.setVisibility(View.VISIBLE);
				rateEdit.requestFocus();
				rateEdit.setSelection(rateEdit.getText().toString().trim()
						.length());
				DialogUtils.showKeyboard(rateEdit);

				break;
			case R.id.newtime_hours_relativelayout_pad:
				showHoursPicker(hoursText);
				break;
			case R.id.newtime_minutes_relativelayout_pad:
				showMinutesPicker(minutesText);
				break;
			case R.id.fragment_times_createdate_linearlayout_pad:
				showDatePicker(createDateText);
				break;
			case R.id.fragment_times_assigntoclient_linearlayout_pad:
				// In view mode this row bills the entry; while editing it picks the client.
				if (editLabel.getText().toString()
						.equals(
								activity.getResources().getString(R.string.edit)
										.toUpperCase())) {
					{
						// billTime runs here only when the limit check is on and checkBillToPrompt
						// returns true. The callback path instead posts billMessageCode, so
						// billing then runs later from handleMessage.
						if (AppUtils.isLimitEnabled()&&checkBillToPrompt(
								app.getDatabaseAccess().countUserInvoices(), true, 0, new AccessCallback() {
									@Override
									public void onAction() {
										handler.sendEmptyMessage(billMessageCode);
									}
								})) {

							billTime();
						}
					}
				} else {// editmode点击时
					// A single-choice list of client companies with the current client
					// preselected. Picking one sets clientId, selectedClientIndex and the label,
					// but nothing is stored until Save. No dialog opens when there are no clients.
					if (companyNames != null && companyNames.length > 0) {
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity)
								.setTitle("")
								.setSingleChoiceItems(companyNames,
										selectedClientIndex,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												selectedClientIndex = which;
												clientId = clientChoices
														.get(which)
														.getClientDBID();
												assignClientText
														.setText(activity
																.getResources()
																.getString(
																		R.string.billto)
																+ " "
																+ companyNames[which]);
											}
										})
								.setNegativeButton(
										activity.getResources().getString(
												R.string.cancel),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});

						Dialog dialog = mBuilder.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				}
				break;
			// Confirming drops the invoice link from the shown entry in memory only: status
			// becomes Unbilled and the assign row returns, with the client's name when one is
			// selected. Save then stores Unbilled or Waitbilled, depending on clientId.
			case R.id.fragment_times_billto_invnumber_textview_pad:
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(
						activity.getResources().getString(
								R.string.areyoudeletenumber))
						.setPositiveButton(
								activity.getResources().getString(
										R.string.yes),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										status = "Unbilled";
										invoiceNum = "";
										invoiceId = "";
										statusText.setText(status);
										invoiceNumberText.setText(invoiceNum);
										billToLayout.setVisibility(View.GONE);
										assignClientLayout
												.setVisibility(View.VISIBLE);
										if (companyNames != null
												&& companyNames.length > 0
												&& selectedClientIndex != -1) {
											assignClientText
													.setText(activity
															.getResources()
															.getString(
																	R.string.billto)
															+ " "
															+ companyNames[selectedClientIndex]);
										}
									}
								})
						.setNeutralButton(
								activity.getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				break;
			case R.id.fragment_times_deletelayout:
				AlertDialog.Builder Deletebuilder = new AlertDialog.Builder(
						activity);
				Deletebuilder.setMessage(
						activity.getResources().getString(
								R.string.areyoudeletetime))
						.setPositiveButton(
								activity.getResources().getString(
										R.string.yes),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Deleting sets sync status 1, a new access date and the
										// update tag, then stores the row and queues it for
										// upload; the row stays in the database. Saves, by
										// contrast, set sync status 0.
										filteredTimes.get(selectedIndex).setSyncStatus(1);
										filteredTimes.get(selectedIndex).setAccessDate(AppUtils.formatDateTime(new Date()));
										filteredTimes.get(selectedIndex).setUpdataTag(1);
										database.updateTime(filteredTimes.get(selectedIndex));
										SyncManager.uploadMyTime(filteredTimes.get(selectedIndex), app);
										// Takes the row out of the visible list straight away,
										// before startLoad refreshes everything.
										filteredTimes.remove(selectedIndex);
										adapter.notifyDataSetChanged();
										startLoad();
									}
								})
						.setNeutralButton(
								activity.getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

				Dialog Deletedialog = Deletebuilder.create();
				Deletedialog.setCanceledOnTouchOutside(true);
				Deletedialog.show();
				break;

			default:
				break;
		}
	}

	/**
	 * Rebuilds the list state from the last load. It copies timeList into filteredTimes and
	 * clients into clientChoices, restores selectedIndex from selectedTimeId, and groups the
	 * entries by day. It creates the adapter on the first call, and in view mode shows and selects
	 * the current row with the detail fields locked.
	 */
	private void updateTimeList() {
		filteredTimes.clear();
		filteredTimes.addAll(timeList);
		clientChoices.clear();
		clientChoices.addAll(clients);

		if (selectedTimeId != null && !"".equals(selectedTimeId)) {
			// Scans the whole list. If the id is not found, selectedIndex keeps its old value, and
			// the range check further below brings it back within the list.
			for (int i = 0; i < filteredTimes.size(); i++) {
				if (selectedTimeId.equals(filteredTimes.get(i).getTimeID())) {
					selectedIndex = i;
				}
			}
		}
		dateKeys.clear();
		timesByDate.clear();
		// Grouping example: entries created on two calendar days give two keys, each mapped to its
		// entries in filteredTimes order, so newest first. Each key removes itself from the set as
		// it is used, leaving dateKeys empty afterwards.
		for (int i = 0; i < filteredTimes.size(); i++) {
			dateKeys.add(AppUtils.formatGroupDate(AppUtils.parseDate(filteredTimes.get(i).getCreateDate())));
		}
		Iterator<String> iterator = dateKeys.iterator();
		while (iterator.hasNext()) {
			String date = iterator.next();
			iterator.remove();
			ArrayList<MyTimeDao> temps = new ArrayList<MyTimeDao>();
			for (int i = 0; i < filteredTimes.size(); i++) {
				if (date.equals(AppUtils.formatGroupDate((AppUtils.parseDate(filteredTimes.get(i).getCreateDate()))))) {
					temps.add(filteredTimes.get(i));
				}
			}
			timesByDate.put(date, temps);
		}
		if (adapter == null) {
			// Created only once, with the list, the groups, view type 1 and the recycler's current
			// width. Later loads reuse it and only notify it, because filteredTimes and
			// timesByDate are refilled in place.
			adapter = new MyTimeAdapter_pad(activity, prefs, filteredTimes,
					timesByDate, 1, recyclerView.getWidth());
			recyclerView.setAdapter(adapter);
			adapter.setOnClickListener(new SlidingMenu.OnItemActionListener() {

				@Override
				public void onItemClick(RecyclerView.ViewHolder viewHolder) {
					// Changing the selection is refused with a hint unless in view mode, so the
					// detail panel keeps the entry being edited.
					int position = viewHolder.getAdapterPosition();
					if (editMode != 1) {
						DialogUtils.showHint(
								activity,
								activity.getResources().getString(
										R.string.hint),
								activity.getResources().getString(
										R.string.fragment_time_hint_pad));
					} else {
						selectedIndex = position;// 传递选中的全局变量为position
						adapter.setSelectedPosition(selectedIndex);
						adapter.notifyDataSetChanged();
						showTime(filteredTimes.get(selectedIndex));
					}

				}

				@Override
				public void onDeleteClick(RecyclerView.ViewHolder viewHolder) {
					int position = viewHolder.getAdapterPosition();
					// Swipe deletes are refused in new mode, and in edit mode for the row being
					// edited; any other row can be deleted.
					if (editMode != 3
							&& (editMode == 1 || position != selectedIndex)) {// 新建状态和编辑状态选中的不能被删除
						filteredTimes.get(position).setSyncStatus(1);
						filteredTimes.get(position).setAccessDate(AppUtils.formatDateTime(new Date()));
						filteredTimes.get(position).setUpdataTag(1);
						database.updateTime(filteredTimes.get(position));
						SyncManager.uploadMyTime(filteredTimes.get(position), app);
						filteredTimes.remove(position);// 移除数据源
						adapter.notifyItemRemoved(position);// 刷新被删除的地方
						// Deleting the shown row resets the selection to the first entry and
						// reloads. Deleting a row above it shifts the selection index down by one,
						// never below 0.
						if (position == selectedIndex) {// 如果删除的是展示的这一个
							selectedIndex = 0;
							selectedTimeId = "";
							handler.sendEmptyMessage(0);

						} else if (position < selectedIndex) {
							selectedIndex--;
							if (selectedIndex < 0) {
								selectedIndex = 0;
							}
						}

					} else {
						DialogUtils.showHint(
								activity,
								activity.getResources().getString(
										R.string.hint),
								activity.getResources()
										.getString(
												R.string.fragment_time_hint_pad));
					}
				}

			});
			adapter.setOnItemLongClickListener(new MyTimeAdapter_pad.OnItemLongClickListener() {

				@Override
				public void onItemLongClick(final View view, final int position) {
					// Long-press delete is ignored entirely while searching; otherwise it follows
					// the same guard and steps as the swipe delete.
					if (!searching) {
						if (editMode != 3
								&& (editMode == 1 || position != selectedIndex)) {// 新建状态和编辑状态选中的不能被删除
							Dialog dialog = new AlertDialog.Builder(activity)
									.setItems(
											new String[] { activity
													.getResources().getString(
															R.string.delete) },
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													if (which == 0) {
														filteredTimes.get(position).setSyncStatus(1);
														filteredTimes.get(position).setAccessDate(AppUtils.formatDateTime(new Date()));
														filteredTimes.get(position).setUpdataTag(1);
														database.updateTime(filteredTimes.get(position));
														SyncManager.uploadMyTime(filteredTimes.get(position), app);
														filteredTimes.remove(position);// 移除数据源
														adapter.notifyItemRemoved(position);// 刷新被删除的地方
														if (position == selectedIndex) {// 如果删除的是展示的这一个
															selectedIndex = 0;
															selectedTimeId = "";
															handler.sendEmptyMessage(0);
						
														} else if (position < selectedIndex) {
															selectedIndex--;
															if (selectedIndex < 0) {
																selectedIndex = 0;
															}
														}
														dialog.dismiss();
													}
												}
											}).create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						} else {
							DialogUtils.showHint(
									activity,
									activity.getResources().getString(
											R.string.hint),
									activity.getResources()
											.getString(
													R.string.fragment_time_hint_pad));
						}
					}

				}

				@Override
				public void onItemClick(View view, int position) {

				}
			});
		} else {
			if (!searching) {
				adapter.setSwipeEnabled(true);
			}
			adapter.notifyDataSetChanged();
		}
		// Example of the range check: 5 entries and selectedIndex 7 after rows were removed gives
		// index 4, the last entry.
		if (editMode == 1 && filteredTimes.size() > 0) {
			if (filteredTimes.size() > selectedIndex) {
				showTime(filteredTimes.get(selectedIndex));
			} else {
				selectedIndex = filteredTimes.size() - 1;
				showTime(filteredTimes.get(selectedIndex));
			}
			recyclerView.scrollToPosition(selectedIndex);

			adapter.setSelectedPosition(selectedIndex);
			adapter.notifyDataSetChanged();
			hoursLayout.setEnabled(false);
			minutesLayout.setEnabled(false);
			createDateLayout.setEnabled(false);
			descriptionLayout.setEnabled(false);
			rateLayout.setEnabled(false);
			// The assign-client row stays enabled in view mode because a click on it there starts
			// billing.
			assignClientLayout.setEnabled(true);
			billToLayout.setEnabled(false);
			invoiceNumberText.setEnabled(false);
		}

	}

	/**
	 * Makes mytimeDao the shown record. It copies the record's values into the shared fields,
	 * rebuilds the client choices and bill-to name, fills the detail widgets, and styles the
	 * client and invoice rows by status and editMode.
	 */
	private void showTime(MyTimeDao mytimeDao) {
		selectedTime = mytimeDao;
		AppLog.logDebug("mytimeDao=======" + selectedTime.toString());

		timeId = mytimeDao.getTimeID();
		hourRate = mytimeDao.getTimeHourRate();
		companyId = mytimeDao.getInCompanys();
		status = mytimeDao.getStatus();
		clientId = mytimeDao.getWhichClient();
		clientCompanyName = mytimeDao.getTimeClientCompanyName();
		invoiceNum = mytimeDao.getInvoiceNum();
		description = mytimeDao.getTimeDescription();
		accessDate = mytimeDao.getAccessDate();
		minutes = mytimeDao.getTimeMinutes();
		hours = mytimeDao.getTimeHours();
		createDate = mytimeDao.getCreateDate();
		invoiceId = mytimeDao.getWhichInvoiceID();

		// companyNames is rebuilt from clientChoices on each call, and selectedClientIndex is the
		// position whose id equals clientId, or -1.
		companyNames = new String[clientChoices.size()];
		selectedClientIndex = -1;
		for (int i = 0; i < clientChoices.size(); i++) {
			companyNames[i] = clientChoices.get(i).getCompany();
			if (clientId != null && !"".equals(clientId)) {
				if (clientId.equals(clientChoices.get(i).getClientDBID())) {
					selectedClientIndex = i;
				}
			}

		}
		// Falls back to all clients to find the name; if nothing matches there either, billToName
		// keeps the value from the previous call.
		if (selectedClientIndex == -1) {
			for (int i = 0; i < clientsFromDb.size(); i++) {
				if (clientId.equals(clientsFromDb.get(i).getClientDBID())) {
					billToName = clientsFromDb.get(i).getCompany();
				}
			}
		} else {
			billToName = companyNames[selectedClientIndex];
		}

		createDateText.setText(AppUtils.formatDate(AppUtils.parseDate(createDate),
				prefs.getInt("Date_formatIndex", 5)));
		if (status != null && !"".equals(status)
				&& !"Waitbilled".equals(status)) {
			statusText.setText(status);
		} else {
			statusText.setText("");
		}
		if (hours != null && !"".equals(hours)) {
			// Single-digit values are padded, so "7" shows as "07"; empty or null values show
			// "00".
			if (hours.length() == 1) {
				hoursText.setText("0" + hours);
			} else {
				hoursText.setText(hours);
			}
		} else {
			hoursText.setText("00");
		}
		if (minutes != null && !"".equals(minutes)) {
			if (minutes.length() == 1) {
				minutesText.setText("0" + minutes);
			} else {
				minutesText.setText(minutes);
			}
		} else {
			minutesText.setText("00");
		}
		// rateEdit gets the raw stored rate because the total below and the Save path read it;
		// rateText shows a rounded copy with the currency symbol.
		rateEdit.setText(hourRate);
		rateText.setText(AppUtils.formatCurrency(
				prefs.getString("setting_currency", "$"),
				(AppUtils.formatAmount(AppUtils.roundAmount(Double.valueOf(hourRate))))));
		totalRateText.setText(activity.getResources().getString(
				R.string.total)
				+ " : " + AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), (AppUtils.formatAmount(AppUtils.roundAmount( Double.valueOf(rateEdit.getText().toString().trim()) * (Double.valueOf(hoursText.getText().toString().trim())+Double.valueOf(minutesText.getText()
				.toString().trim())/60)))))) ;

		descriptionText.setText(description);
		descriptionEdit.setText(description);
		// Unassigned entries hide the bill-to block and offer the assign row only while editing.
		// Unbilled entries show Bill to plus the client, styled white in view mode and black while
		// editing. Billed entries show the client name and invoice number instead.
		if (status != null
				&& ("".equals(status) || "Waitbilled"
				.equals(status))) {
			billToLayout.setVisibility(View.GONE);
			if (editMode == 1) {
				assignClientLayout.setVisibility(View.GONE);
			} else {
				assignClientLayout.setVisibility(View.VISIBLE);
				assignClientText.setText(activity.getResources().getString(
						R.string.assigntoclient));

			}
			Drawable drawable = ContextCompat.getDrawable(activity,
					R.drawable.assigntoclient_black_pad);
			/** 这一步必须要做,否则不会显示. */
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			assignClientText
					.setBackgroundResource(R.drawable.assigntoclient_selectbackgroud_pad);
			assignClientText.setTextColor(ContextCompat.getColor(activity, R.color.black));
			assignClientText.setCompoundDrawables(drawable, null, null, null);

		} else if ("Unbilled".equals(status)) {
			billToLayout.setVisibility(View.GONE);
			assignClientLayout.setVisibility(View.VISIBLE);
			if (billToName != null) {
				if (editLabel
						.getText()
						.toString()
						.equals(
								activity.getResources()
										.getString(R.string.edit)
										.toUpperCase())) {
					Drawable drawable = ContextCompat.getDrawable(activity,
							R.drawable.assigntoclient_white_pad);
					/** 这一步必须要做,否则不会显示. */
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					assignClientText
							.setBackgroundResource(R.drawable.assigntoclient_selectbackgroud_pad3);
					assignClientText.setTextColor(ContextCompat.getColor(activity, R.color.white));
					assignClientText.setText(activity.getResources().getString(
							R.string.billto)
							+ " " + billToName);
					assignClientText.setCompoundDrawables(drawable, null, null,
							null);
				} else {
					Drawable drawable = ContextCompat.getDrawable(activity,
							R.drawable.assigntoclient_black_pad);
					/** 这一步必须要做,否则不会显示. */
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					assignClientText
							.setBackgroundResource(R.drawable.assigntoclient_selectbackgroud_pad);
					assignClientText.setTextColor(ContextCompat.getColor(activity, R.color.black));
					assignClientText.setText(activity.getResources().getString(
							R.string.billto)
							+ " " + billToName);
					assignClientText.setCompoundDrawables(drawable, null, null,
							null);
				}
			}
		} else if ("Billed".equals(status)) {
			assignClientLayout.setVisibility(View.GONE);
			billToLayout.setVisibility(View.VISIBLE);
			if (clientCompanyName != null && !"".equals(clientCompanyName)) {
				billToClientText.setText(clientCompanyName);
			} else {
				if (billToName != null) {
					billToClientText.setText(billToName);
				}
			}
			invoiceNumberText.setText(invoiceNum);
			Drawable drawable = ContextCompat.getDrawable(activity,
					R.drawable.assigntoclient_black_pad);
			/** 这一步必须要做,否则不会显示. */
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			assignClientText
					.setBackgroundResource(R.drawable.assigntoclient_selectbackgroud_pad);
			assignClientText.setTextColor(ContextCompat.getColor(activity, R.color.black));
			assignClientText.setCompoundDrawables(drawable, null, null, null);
		}
		// The delete row is shown only in view mode.
		if (editMode == 1)
			deleteLayout.setVisibility(View.VISIBLE);
		else
			deleteLayout.setVisibility(View.GONE);

	}

	/**
	 * 0 reloads, 1 applies a finished load, 101 stops the refresh spinner, 103 reloads with the
	 * progress dialog, 104 redraws the list, and billMessageCode runs billTime. Returning false
	 * lets the Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case 0:
			startLoad();
			break;
		case 1:
			updateTimeList();
			if (editMode == 1) {
				// Setting the search text to itself runs the search watcher again against the
				// newly loaded allTimes, so an active filter is kept across the reload.
				if (searchEditText.getVisibility() == View.VISIBLE) {
					searchEditText.setText(searchEditText.getText().toString());
					searchEditText.setSelection(searchEditText.getText()
							.toString().length());
				}
				if (filteredTimes.size() > 0) {
					listPanel.setVisibility(View.VISIBLE);
					emptyPanel.setVisibility(View.GONE);
					emptyBackground.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
					if (swipeRefreshLayout.isRefreshing()) {
						recyclerView.scrollToPosition(0);
					}
					// With a non-empty list the loading dialog closes after 500 ms. With no
					// entries it closes at once, and during a search the list is left as it is.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							dismissProgress();
						}
					}, 500);
				} else if (!searching) {
					listPanel.setVisibility(View.GONE);
					emptyPanel.setVisibility(View.VISIBLE);
					emptyBackground.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
					dismissProgress();
				} else {
					dismissProgress();
				}
			} else {
				dismissProgress();
			}
			// Clearing loadingData here lets the next startLoad run.
			loadingData = false;
			swipeRefreshLayout.setRefreshing(false);
			break;
		case 101:
			swipeRefreshLayout.setRefreshing(false);
			break;
		case 103:
			pendingLoad = true;
			startLoad();
			break;
		case 104:
			adapter.notifyDataSetChanged();
			break;
			case billMessageCode:
				billTime();
				break;
		default:
			break;
		}
		return false;
	}

	public void refreshAdapter() {

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Leaves search mode: the empty text restores all entries through the watcher, the toolbar and
	 * drawer return to normal, and message 0 reloads.
	 */
	public void exitSearch() {
		searching = false;
		searchEditText.setText("");
		DialogUtils.hideKeyboard(activity, searchEditText);
		searchBackButton.setVisibility(View.GONE);
		searchEditText.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		openDrawerButton.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		handler.sendEmptyMessage(0);
	}

	/**
	 * Starts a background load only while the stored currentFragmentIndex is 7 and no load is
	 * running; a pending load shows the loading dialog first.
	 */
	public void startLoad() {
		if (prefs.getInt("currentFragmentIndex", 0) == 7 && !loadingData) {
			loadingData = true;
			if (pendingLoad) {
				pendingLoad = false;
				showProgress(
						"",
						activity.getResources().getString(
								R.string.textview_loading));
			}
			new Thread(loadDataTask).start();
		}
	}

	/**
	 * Creates one indeterminate, non-cancelable dialog on first use. Later calls change the title
	 * and message only if it is already showing, then show it.
	 */
	public void showProgress(String title, String message) {

		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(activity, title, message,
					true, false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
		}
		progressDialog.show();

	}

	public void dismissProgress() {
		// Does nothing when no dialog has been created or it is already hidden.
		if (progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	/**
	 * Refills all source lists from the database, sorts the times newest first, and copies them
	 * into allTimes, which the search filter reads. It reads the database on a worker thread and
	 * writes the shared lists on the main thread.
	 */
	private class loadDataTaskThread implements Runnable {

		@Override
		public void run() {
			// The database reads run on the worker thread. The lists the UI reads are replaced
			// only inside the runnable posted to the handler, so the worker thread never touches
			// them.
			final ArrayList<CompanyDao> loadedCompanies = new ArrayList<CompanyDao>(database.getCompanies());
			final ArrayList<MyTimeDao> loadedTimes = new ArrayList<MyTimeDao>(database.getTimes());
			final ArrayList<ClientDao> loadedClients = new ArrayList<ClientDao>(database.getClients());
			final ArrayList<ClientDao> loadedAllClients = new ArrayList<ClientDao>(database.getAllClients());
			handler.post(new Runnable() {
				@Override
				public void run() {
					companies.clear();
					timeList.clear();
					clients.clear();
					clientsFromDb.clear();

					companies.addAll(loadedCompanies);
					timeList.addAll(loadedTimes);
					clients.addAll(loadedClients);
					clientsFromDb.addAll(loadedAllClients);

					// 将清单中的日期按由近到远排列
					sortTimesByDate();
					// allTimes gets the sorted list before message 1 is queued, so the search
					// watcher that handleMessage runs again filters the new data.
					allTimes.clear();
					for (int i = 0; i < timeList.size(); i++) {
						allTimes.add(timeList.get(i));
					}
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Sorts newest first: the comparator returns 1 when the first entry was created earlier, so a
	 * later entry sorts ahead of it. Collections.sort is stable, so equal dates keep their loaded
	 * order.
	 */
	private void sortTimesByDate() {
		Collections.sort(timeList, new Comparator<MyTimeDao>() {
			@Override
			public int compare(MyTimeDao first, MyTimeDao second) {
				String date1 = first.getCreateDate();
				String date2 = second.getCreateDate();
				if (AppUtils.parseDate(date1).getTime() - AppUtils.parseDate(date2).getTime() < 0) {
					return 1;
				} else if ((AppUtils.parseDate(date1).getTime() - AppUtils
						.parseDate(date2).getTime()) > 0) {
					return -1;
				}
				return 0;
			}
		});
	}

	/**
	 * Both fields are set when the fragment is constructed; Handler(this) binds to the
	 * constructing thread's looper and sends its messages to handleMessage.
	 */
	private Runnable loadDataTask = new loadDataTaskThread();

	private Handler handler = new Handler(this);

	/**
	 * Applies the panel weights again on rotation and gives the adapter a scroll height based on
	 * the screen width. Portrait width 900 gives (int)(900 × 0.44444445 + 1) = 401, landscape
	 * width 1600 gives (int)(1600 × 0.375 + 1) = 601, and other orientations give 0.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int scrollHeigt;
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			leftPanel.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 5));
			rightPanel.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 4));
			scrollHeigt = (int) (AppUtils.getScreenWidth(activity) * 0.44444445F + 1.0F);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftPanel.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 5));
			rightPanel.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 3));
			scrollHeigt = (int) (AppUtils.getScreenWidth(activity) * 0.375F + 1.0F);
		} else {
			scrollHeigt=0;
		}
		AppLog.logDebug("creditscroollHeight555555:" + scrollHeigt+"，getScreenWidth1："+AppUtils.getScreenWidth(activity));
		if (adapter != null) {
			adapter.setScrollHeight(scrollHeigt);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A refresh starts a sync that reports back through this handler. If an upload is still
	 * running or a search is active, the spinner is stopped at once instead.
	 */
	@Override
	public void onRefresh() {
		if (!app.isUploadComplete() || searching) {
			swipeRefreshLayout.setRefreshing(false);

		} else {
			AppLog.logInfo("onRefresh");
			SyncManager.startSyncWithHandler(handler, 0, prefs, app);
		}
	}

	/**
	 * Captures the activity, app and shared drawer, registers this fragment's handler with the
	 * app, and sets pendingLoad so the first load shows the progress dialog. onCreateView relies
	 * on activity, app and prefs being set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		app = (MyApplication) activity.getApplication();
		drawerLayout = Main_Activity.drawerLayout;
		database = app.getDatabaseAccess();
		app.setHandler(handler);
		app.setCurrentActivity(activity);
		prefs = activity
				.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		pendingLoad = true;
	}

	/**
	 * Unregisters the handler so the app no longer holds one tied to this destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		app.setHandler(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
