package com.obrevio.tinyinvoice.fragment;

import base.app.core.db.InvoiceDatabase;
import base.app.core.util.AppUtils;
import base.app.core.util.SyncUtils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.HistoryDialog;
import com.github.barteksc.pdfviewer.PDFView;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Pad list screen for purchase orders. It acts as its own click listener, Handler callback and
 * swipe-refresh listener, so the messages posted to handler come back into this fragment.
 */
public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Static, so every instance of this fragment shares the same application and activity
	 * reference.
	 */
	private static MyApplication app;
	private static FragmentActivity activity;
	private RelativeLayout emptyLayout;
	private EditText itemNameInput;
	private EditText itemRateInput;
	private SharedPreferences.Editor prefsEditor;
	private PDFView pdfView;
	private EditText itemCodeInput;
	private String createDate;
	private LinearLayout progressLayout;
	private String savedInvoiceId;
	private EditText itemUnitInput;
	private LinearLayout bottomLayout2;
	private LinearLayout contentLayout;
	private LinearLayout toolLayout;
	private ImageView attachIcon;
	private TextView clientDetailEntry;
	private TextView clientDetailName;
	private TextView clientDetailEmail;
	private LinearLayout clientBillingLayout;
	private TextView clientBilling1Text;
	private TextView clientBilling2Text;
	private TextView clientBilling3Text;
	private InvoiceListAdapter invoiceAdapter;
	private LinearLayout itemsLayout;
	private RelativeLayout pdfPageLayout;
	private TextView contactNameText;
	private TextView balanceView;
	private TextView clientNameText;
	private double initialAmount1;
	private TextView faxText;
	private double initialAmount2;
	private TextView websiteText;
	private LinearLayout clientShippingLayout;
	private TextView shippingToText;
	private LinearLayout listLayout;
	private TextView totalView2;
	private InvoiceDatabase database;
	private SharedPreferences prefs;
	private TextView shippingCityText;
	private LinearLayout actionLayout;
	private TextView shippingCountryText;
	private EstimatesAdapter_pad1 estimatesAdapter;
	private TextView subtitleText;
	private TextView taxText;
	private ArrayList<InvoiceDao> invoices2 = new ArrayList<>();
	private Handler handler = new Handler(this);
	public boolean isRefreshing = false;
	private String invoiceSign = "";
	private long constantCreateDate = 0L;
	private String smsSentStatus = "";
	private String sentStatus = "";
	private ArrayList<Long> deletedIds = new ArrayList<>();
	private ArrayList<LogsDao> logs = new ArrayList<>();
	private ArrayList<LogsDao> deletedLogs = new ArrayList<>();
	private ArrayList<ItemsDao> items = new ArrayList<>();
	private boolean isLoading = false;
	private int selectedPosition = 0;
	public boolean isBatchMode = false;
	private String searchQuery = "";
	private ArrayList<MyTimeDao> timeEntries = new ArrayList<>();
	private ArrayList<ExpensesDao> expenses = new ArrayList<>();
	private ArrayList<ItemsDao> deletedItems = new ArrayList<>();
	private ArrayList<LogsDao> deletedLogs2 = new ArrayList<>();
	private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<>();
	private ArrayList<ExpensesDao> billedExpenses = new ArrayList<>();
	private ArrayList<MyTimeDao> billedTimes = new ArrayList<>();
	private ArrayList<InvoiceDao> selectedInvoices = new ArrayList<>();
	private ArrayList<String> nameParts2;
	private ArrayList<PayHistoryDao> payHistories;
	private int changedFlag;

	@SuppressLint("DefaultLocale")
	private void showClientDetails(ClientDao client) {
		// The initials badge is only updated when a company name exists. Otherwise it keeps
		// whatever it showed before.
		if (client.getCompany() != null && !"".equals(client.getCompany())) {
			// Splitting on a single space leaves empty tokens where there are repeated spaces. The
			// trim check below drops them before initials are taken.
			String[] names2 = client.getCompany().split(" ");
			nameParts2.clear();
			for (int i = 0; i < names2.length; i++) {
				if (!("").equals(names2[i].trim()) && names2[i].trim() != null) {
					nameParts2.add(names2[i].trim());
				}
			}
 			// With one word, the initial is its first letter, for example "acme" shows "A". With
 			// two or more words, the first two initials are used only if both are letters: "acme
 			// corp" shows "AC", but "acme 3d" shows just "A".
 			if (nameParts2.size() == 1) {
				clientDetailEntry.setText(nameParts2.get(0).substring(0, 1).toUpperCase());
			} else if (nameParts2.size() > 1) {
 				if(AppUtils.isLetter(nameParts2.get(0).substring(0, 1)) && AppUtils.isLetter(nameParts2.get(1).substring(0, 1) )){
 					clientDetailEntry.setText((nameParts2.get(0).substring(0, 1).toUpperCase() + nameParts2.get(1).substring(0, 1).toUpperCase()));
 				}else{
					clientDetailEntry.setText(nameParts2.get(0).substring(0, 1).toUpperCase());
				}
			}
		}
		clientDetailName.setText(client.getCompany());
		clientDetailEmail.setText(client.getEmail());
		if (client.getBillingAreaAddress() != null && !"".equals(client.getBillingAreaAddress())) {
			clientBilling1Text.setText(client.getBillingAreaAddress());
			clientBilling1Text.setVisibility(View.VISIBLE);
		} else {
			clientBilling1Text.setVisibility(View.GONE);
			clientBilling1Text.setText("");
		}
		if (client.getBillingCityAddress() != null && !"".equals(client.getBillingCityAddress())) {
			clientBilling2Text.setText(client.getBillingCityAddress());
			clientBilling2Text.setVisibility(View.VISIBLE);
		} else {
			clientBilling2Text.setVisibility(View.GONE);
			clientBilling2Text.setText("");
		}
		if (client.getBillingCountryAddress() != null && !"".equals(client.getBillingCountryAddress())) {
			clientBilling3Text.setText(client.getBillingCountryAddress());
			clientBilling3Text.setVisibility(View.VISIBLE);
		} else {
			clientBilling3Text.setVisibility(View.GONE);
			clientBilling3Text.setText("");
		}
		// The billing block is shown when at least one of its three address lines is non-empty.
		if ((client.getBillingAreaAddress() != null && !"".equals(client.getBillingAreaAddress()))
				|| (client.getBillingCityAddress() != null && !"".equals(client.getBillingCityAddress()))
				|| (client.getBillingCountryAddress() != null && !"".equals(client.getBillingCountryAddress()))) {
			clientBillingLayout.setVisibility(View.VISIBLE);
		} else {
			clientBillingLayout.setVisibility(View.GONE);
		}
		if (client.getContactName() != null && !"".equals(client.getContactName())) {
			contactNameText.setVisibility(View.VISIBLE);
			contactNameText.setText(client.getContactName());
		} else {
			contactNameText.setVisibility(View.GONE);
			contactNameText.setText("");
		}
		if (client.getNowPhone() != null && !"".equals(client.getNowPhone())) {
			balanceView.setVisibility(View.VISIBLE);
			balanceView.setText(client.getNowPhone() + " (" + activity.getResources().getString(R.string.phone) + ")");
		} else {
			balanceView.setVisibility(View.GONE);
			balanceView.setText("");
		}
		if (client.getNowMobile() != null && !"".equals(client.getNowMobile())) {
			clientNameText.setVisibility(View.VISIBLE);
			clientNameText.setText(client.getNowMobile() + " (" + activity.getResources().getString(R.string.mobile) + ")");
		} else {
			clientNameText.setVisibility(View.GONE);
			clientNameText.setText("");
		}
		if (client.getFax() != null && !"".equals(client.getFax())) {
			faxText.setVisibility(View.VISIBLE);
			faxText.setText(client.getFax() + " (" + activity.getResources().getString(R.string.fax) + ")");
		} else {
			faxText.setVisibility(View.GONE);
			faxText.setText("");
		}
		if (client.getWebsite() != null && !"".equals(client.getWebsite())) {
			websiteText.setVisibility(View.VISIBLE);
			websiteText.setText(client.getWebsite() + " (" + activity.getResources().getString(R.string.website) + ")");
		} else {
			websiteText.setVisibility(View.GONE);
			websiteText.setText("");
		}

 		// The contact block is shown if any one of contact name, phone, mobile, fax or website has
 		// a value.
 		if ((client.getContactName() != null && !"".equals(client.getContactName()))
 				|| (client.getNowPhone() != null && !"".equals(client.getNowPhone()))
 				|| (client.getNowMobile() != null && !"".equals(client.getNowMobile()))
 				|| (client.getFax() != null && !"".equals(client.getFax()))
 				|| (client.getWebsite() != null && !"".equals(client.getWebsite()))) {
			itemsLayout.setVisibility(View.VISIBLE);
		} else {
			itemsLayout.setVisibility(View.GONE);
		}

		if (client.getShippingTo() != null && !"".equals(client.getShippingTo())) {
			shippingToText.setText(client.getShippingTo());
			shippingToText.setVisibility(View.VISIBLE);
		} else {
			shippingToText.setVisibility(View.GONE);
			shippingToText.setText("");
		}
		if (client.getShippingAreaAddress() != null && !"".equals(client.getShippingAreaAddress())) {
			totalView2.setText(client.getShippingAreaAddress());
			totalView2.setVisibility(View.VISIBLE);
		} else {
			totalView2.setVisibility(View.GONE);
			totalView2.setText("");
		}
		if (client.getShippingCityAddress() != null && !"".equals(client.getShippingCityAddress())) {
			shippingCityText.setText(client.getShippingCityAddress());
			shippingCityText.setVisibility(View.VISIBLE);
		} else {
			shippingCityText.setVisibility(View.GONE);
			shippingCityText.setText("");
		}
		if (client.getShippingCounrtyAddress() != null && !"".equals(client.getShippingCounrtyAddress())) {
			shippingCountryText.setText(client.getShippingCounrtyAddress());
			shippingCountryText.setVisibility(View.VISIBLE);
		} else {
			shippingCountryText.setVisibility(View.GONE);
			shippingCountryText.setText("");
		}
		// Unlike billing, the shipping block also counts the ship-to name, so a ship-to with no
		// address still shows the block.
		if ((client.getShippingAreaAddress() != null && !"".equals(client.getShippingAreaAddress()))
				|| (client.getShippingCityAddress() != null && !"".equals(client.getShippingCityAddress()))
				|| (client.getShippingCounrtyAddress() != null && !"".equals(client.getShippingCounrtyAddress()))
				|| (client.getShippingTo() != null && !"".equals(client.getShippingTo()))) {
			clientShippingLayout.setVisibility(View.VISIBLE);
		} else {
			clientShippingLayout.setVisibility(View.GONE);
		}

		// Terms are stored as a value that is first mapped to an index, and then turned into
		// localized text.
		subtitleText.setText(AppUtils.getTermsText(activity, AppUtils.getTermsIndex(client.getTerms())) + " ("
				+ activity.getResources().getString(R.string.terms) + ")");
 		taxText.setText(client.getNote());

	}
 
	/**
	 * Handles the current multi-selection. Nothing happens, and no message is sent, when the
	 * selection is empty.
	 */
	private void processTrashedInvoices() {

		if (selectedInvoices.size() > 0) {
			// When the purchase-order trash folder pref is 1, the selected invoices get syncStatus
			// 1. Their image and signature files are removed from disk, and their pay-history and
			// log rows are flagged too. Under any other pref value, the invoices only get
			// syncStatus 2 and their files are kept.
			if (prefs.getInt("purchaseorders_trash_folder", 0) == 1) {
				// These lists are rebuilt for each call, so the sync call below gets only the
				// records touched in this pass.
				deletedPayHistories.clear();
				deletedItems.clear();
				deletedLogs2.clear();
				for (int i = 0; i < selectedInvoices.size(); i++) {

					if (selectedInvoices.get(i).getInvoiceImage0() != null) {
						AppUtils.deleteFile(new File(selectedInvoices.get(i).getInvoiceImage0()));
					}
					if (selectedInvoices.get(i).getInvoiceImage1() != null) {
						AppUtils.deleteFile(new File(selectedInvoices.get(i).getInvoiceImage1()));
					}
					if (selectedInvoices.get(i).getInvoiceImage2() != null) {
						AppUtils.deleteFile(new File(selectedInvoices.get(i).getInvoiceImage2()));
					}
					if (selectedInvoices.get(i).getInvoiceImage3() != null) {
						AppUtils.deleteFile(new File(selectedInvoices.get(i).getInvoiceImage3()));
					}
					if (selectedInvoices.get(i).getInvoiceSign() != null) {
						AppUtils.deleteFile(new File(selectedInvoices.get(i).getInvoiceSign()));
					}
					String hasPayHistorys = selectedInvoices.get(i).getHasPayHistorys();
					String hasLogs = selectedInvoices.get(i).getHasLogs();
					selectedInvoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
					selectedInvoices.get(i).setSyncStatus(1);
					selectedInvoices.get(i).setUpdataTag(1);
					// Pay-history ids are stored as one comma-joined string on the invoice. Each
					// id gets a bare DAO carrying only its id and the sync flags, and that DAO is
					// passed to updatePayHistory.
					String[] payIds = hasPayHistorys.split(",");
					for (int j = 0; j < payIds.length; j++) {
						PayHistoryDao payHistoryDao = new PayHistoryDao();
						payHistoryDao.setPayHistoryID(payIds[j]);
						payHistoryDao.setSyncStatus(1);
						payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
						payHistoryDao.setUpdataTag(1);
						database.updatePayHistory(payHistoryDao);
						deletedPayHistories.add(payHistoryDao);
					}

					// Logs are skipped when the joined id string is null or empty.
					if (hasLogs != null && !"".equals(hasLogs)) {
						String[] logsIds = hasLogs.split(",");
						for (int j = 0; j < logsIds.length; j++) {
							LogsDao logDao = new LogsDao();
							logDao.setLogsID(logsIds[j]);
							logDao.setSyncStatus(1);
							logDao.setAccessDate(AppUtils.formatDate(new Date()));
							logDao.setUpdataTag(1);
							database.updateLog(logDao);
							deletedLogs2.add(logDao);
						}
					}
					// The invoice row is written after its child records have been flagged.
					database.updateInvoice(selectedInvoices.get(i));
				}
				SyncUtils.syncDeletedInvoices(prefs, selectedInvoices, deletedPayHistories, deletedItems, deletedLogs2, app);
			} else {
				for (int i = 0; i < selectedInvoices.size(); i++) {
					selectedInvoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
					selectedInvoices.get(i).setSyncStatus(2);
					selectedInvoices.get(i).setUpdataTag(1);
					database.updateInvoice(selectedInvoices.get(i));
				}
				SyncUtils.syncTrashedInvoices(prefs, selectedInvoices, app);
			}

			// Message 0 tells handleMessage to refresh the list once the database writes and sync
			// call are done.
			handler.sendEmptyMessage(0);
		}
	}

	// Keeps the input to digits and a dot with at most two decimals, capped at the given maximum.
	private void filterAmountInput(EditText taxInput2, String s, double discount, int from) {
		// Only the last typed character is checked. Any character other than a digit or a dot is
		// removed, and a lone invalid character empties the field.
		if (s.length() != 0) {
			String temp1 = s.subSequence(s.length() - 1, s.length()).toString();
			if (temp1.equals("1") || temp1.equals("2") || temp1.equals("3") || temp1.equals("4") || temp1.equals("5")
					|| temp1.equals("6") || temp1.equals("7") || temp1.equals("8") || temp1.equals("9")
					|| temp1.equals("0") || temp1.equals(".")) {
				// A leading dot is rewritten as "0.", so ".5" never reaches parsing.
				if (s.subSequence(0, 1).toString().equals(".")) {
					taxInput2.setText("0.");
				} else {
					// More than two decimals drops the last keystroke, for example "3.456" becomes
					// "3.45". A value above discount is replaced by discount as formatted text.
					if (AppUtils.checkDecimalPlaces(s, 2)) {
						double total = 0;
						try {
							total = Double.parseDouble(s);
							if (total > discount) {
								s = String.valueOf(total);
								taxInput2.setText("" + AppUtils.formatNumber(discount));
							}
						} catch (Exception e) {
							taxInput2.setText(s.subSequence(0, s.length() - 1));
						}
					} else {
						taxInput2.setText(s.subSequence(0, s.length() - 1));
					}
				}
			} else {
				if (s.length() == 1) {
					taxInput2.setText("");
				} else {
					taxInput2.setText(s.subSequence(0, s.length() - 1));
				}
			}
		}
		// from selects which starting amount this input is compared with: 1 uses initialAmount1,
		// any other value uses initialAmount2. changedFlag is set to 0 only when s differs from
		// the start both as a number and as formatted text.
		if (from == 1) {
			if(initialAmount1!=Double.parseDouble(s.toString())){
				if(!AppUtils.formatNumber(initialAmount1).equals(s)){
					changedFlag=0;
				}
			}
		} else {
			if(initialAmount2!=Double.parseDouble(s.toString())){
				if(!AppUtils.formatNumber(initialAmount2).equals(s)){
					changedFlag=0;
				}
			}
		}
	}

	/**
	 * Children are deleted before their directory, because File.delete only removes a directory
	 * when it is empty. A null listFiles result, for an unreadable directory, goes straight to
	 * deleting the directory itself.
	 */
	private void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] fileArr = file.listFiles();
			if (fileArr == null || fileArr.length == 0) {
				file.delete();
			} else {
				for (int i = 0; i < fileArr.length; i++) {
					deleteRecursively(fileArr[i]);
				}
				file.delete();
			}
		}
	}

	private void fillItemFields(ItemsDao item) {
		itemNameInput.setText(item.getItemName());
		itemRateInput.setText(item.getItemRate());
		itemCodeInput.setText(item.getNowItemCode());
		itemUnitInput.setText(item.getItemUnit());
	}

	/**
	 * Discards the in-progress edit. It deletes the temporary images and signature file, restores
	 * the saved pay histories and reverts billed time and expense entries. It then reloads the
	 * selected invoice, or shows the empty state.
	 */
	private void clearInvoiceState() {
		progressLayout.setVisibility(View.GONE);
		isBatchMode = false;
		isLoading = false;

 		for (int i = 0; i < app.editImages.size(); i++) {
 			File file = new File(app.editImages.get(i).getImagePath());
 			if (file.exists()) {
 				file.delete();
 			}
 		}
 		if (invoiceSign != null && !"".equals(invoiceSign)) {
 			File file = new File(invoiceSign);
 			if (file.exists()) {
 				file.delete();
 			}
 		}

		deletedPayHistories.clear();
		billedTimes.clear();
		billedExpenses.clear();
		// Each held pay history is saved again under searchQuery as its owning invoice id, with a
		// fresh access date and sync flags.
		for (int i = 0; i < payHistories.size(); i++) {
			PayHistoryDao payHistoryDao = payHistories.get(i);
			payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
			payHistoryDao.setSyncStatus(1);
			payHistoryDao.setBelongInvoiceID(searchQuery);
			payHistoryDao.setUpdataTag(1);
			database.savePayHistory(payHistoryDao);
		}
		// Time and expense entries referenced by the discarded lines go back to being unbilled.
		for (int i = 0; i < logs.size(); i++) {
			// logs and items are read with the same index i, so they are treated as parallel
			// lists, one log per item line. Lines marked "Item", or with no status, are skipped.
			if (logs.get(i).getLogStatus() != null && !"".equals(logs.get(i).getLogStatus())
					&& !"Item".equals(logs.get(i).getLogStatus())) {
				if ("Time".equals(logs.get(i).getLogStatus())) {
					for (int j = 0; j < timeEntries.size(); j++) {
						// A time entry goes back to "Unbilled" if it has a client, and otherwise
						// to "Waitbilled".
						if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
							if (timeEntries.get(j).getTimeID().equals(items.get(i).getItemsDBID())) {
								if (timeEntries.get(j).getWhichClient() != null
										&& !"".equals(timeEntries.get(j).getWhichClient())) {
									timeEntries.get(j).setStatus("Unbilled");
									database.updateTime(timeEntries.get(j));
									billedTimes.add(timeEntries.get(j));
								} else {
									timeEntries.get(j).setStatus("Waitbilled");
									database.updateTime(timeEntries.get(j));
									billedTimes.add(timeEntries.get(j));
								}
							}
						}
					}
				} else if ("Expense".equals(logs.get(i).getLogStatus())) {
					if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
						// An expense line can carry several expense ids, joined by commas. Each
						// matching expense is reverted with the same client rule.
						String[] expenseId = items.get(i).getItemsDBID().split(",");
						for (int k = 0; expenseId.length > k; k++) {
							for (int j = 0; j < expenses.size(); j++) {
								if (expenseId[k] != null && expenses.get(j).getExpenseID() != null) {
									if (expenses.get(j).getExpenseID().equals(expenseId[k])) {
										if (expenses.get(j).getWhichClient() != null
												&& !"".equals(expenses.get(j).getWhichClient())) {
											expenses.get(j).setStatus("Unbilled");
											database.updateExpense(expenses.get(j));
										} else {
											expenses.get(j).setStatus("Waitbilled");
											database.updateExpense(expenses.get(j));
										}
									}

								}
							}
						}
					}
				}
			}
		}
		// The shared edit caches are cleared only after their image paths have been used for file
		// deletion above.
		app.editCache.clear();
		app.editExtras.clear();
		app.editImages.clear();
		resetLayout();
		if (invoices2.size() == 0) {
			actionLayout.setVisibility(View.GONE);
			bottomLayout2.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			// When any trash folder pref is 1, the empty placeholder stays hidden even if the list
			// is empty.
			if (prefs.getInt("invoice_trash_folder", 0) == 1 || prefs.getInt("estimates_trash_folder", 0) == 1
					|| prefs.getInt("purchaseorders_trash_folder", 0) == 1
					|| prefs.getInt("creditmemos_trash_folder", 0) == 1) {
				emptyLayout.setVisibility(View.GONE);
			}
		} else {
			prefsEditor.putInt("currentInvoiceEditStates", 0);
			prefsEditor.commit();
			loadInvoice(invoices2.get(selectedPosition), true);

		}
		// The edit state is reset to 0 on both paths, after loadInvoice has run on the non-empty
		// path.
		prefsEditor.putInt("currentInvoiceEditStates", 0);
		prefsEditor.commit();
		savedInvoiceId = "";
		estimatesAdapter.setSelectedPosition(selectedPosition);
		estimatesAdapter.notifyDataSetChanged();
	}

	private void showEditDialog() {
		// A positive constantCreateDate takes priority. Zero or a negative value falls back to
		// parsing the createDate string.
		long create_date_int = constantCreateDate;
		if (constantCreateDate <= 0) {
			create_date_int = AppUtils.parseDate(createDate);
		}
		HistoryDialog dialog = new HistoryDialog(activity, R.style.Dialog, app, 0);
		dialog.setHistory(create_date_int, sentStatus, smsSentStatus, payHistories);
		// Showing a dialog on a finishing activity would throw a BadTokenException, so the dialog
		// is only shown while the activity is alive.
		if(!activity.isFinishing()){
			dialog.show();
		}

	}

}
