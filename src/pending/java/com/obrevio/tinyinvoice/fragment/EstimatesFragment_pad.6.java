package com.obrevio.tinyinvoice.fragment;

import shared.core.base.db.InvoiceDatabase;
import shared.core.base.util.AppUtils;
import shared.core.base.util.SyncUtils;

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
 * Pad-layout estimates screen: binds the selected estimate's client details, edits and deletes
 * estimates, and hands results back through its own Handler.
 */
public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Static, so these are shared by every instance and outlive a single fragment.
	 */
	private static FragmentActivity activity;
	private static MyApplication app;
	private InvoiceDatabase dbHelper;
	private TextView estimateValueText;
	private TextView sentText;
	private TextView countText;
	private EstimatesAdapter_pad1 estimatesAdapter;
	private ArrayList<InvoiceDao> invoices3=new ArrayList<InvoiceDao>();
	private TextView avatarText;
	private ImageView avatarImage2;
	private TextView actionText;
	private TextView clientEmailText;
	private LinearLayout billingLayout;
	private TextView billingAreaText;
	private TextView billingCityText;
	private TextView billingCountryText;
	private LinearLayout bottomLayout2;
	private TextView contactNameText;
	private TextView detailPhoneText;
	private TextView detailWebsiteText;
	private TextView contentLabel;
	private TextView contentValueLabel;
	private LinearLayout detailShippingLayout;
	private TextView detailShippingToText;
	private TextView balanceView2;
	private TextView estimateText;
	private Handler handler=new Handler(this);
	public boolean firstLoad=false;
	private boolean isEditing=false;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private String invoiceSign="";
	private long constantCreateDate=0L;
	private String attachmentName="";
	private String sentStatus="";
	private String createDate;
	private String savedInvoiceId;
	private ArrayList<Long> selectedIds2=new ArrayList<Long>();
	private ArrayList<String> nameParts2;
	private ArrayList<LogsDao> logs=new ArrayList<LogsDao>();
	private ArrayList<LogsDao> pendingLogs=new ArrayList<LogsDao>();
	private ArrayList<ItemsDao> items2=new ArrayList<ItemsDao>();
	private int selectedPosition=0;
	public boolean editable=false;
	private String invoiceId2="";
	private ArrayList<MyTimeDao> timeEntries=new ArrayList<MyTimeDao>();
	private ArrayList<ExpensesDao> expenses=new ArrayList<ExpensesDao>();
	private ArrayList<PayHistoryDao> payHistories;
	private ArrayList<ItemsDao> deletedItems=new ArrayList<ItemsDao>();
	private ArrayList<LogsDao> deletedLogs=new ArrayList<LogsDao>();
	private ArrayList<PayHistoryDao> deletedPayHistories=new ArrayList<PayHistoryDao>();
	private ArrayList<ExpensesDao> deletedExpenses=new ArrayList<ExpensesDao>();
	private ArrayList<MyTimeDao> deletedTimes=new ArrayList<MyTimeDao>();
	private ArrayList<InvoiceDao> selectedInvoices=new ArrayList<InvoiceDao>();
	private LinearLayout emptyLayout;
	private RelativeLayout backLayout;
	private RelativeLayout headerLayout2;
	private LinearLayout attachmentsLayout;
	private LinearLayout countLayout;
	private EditText itemNameEdit;
	private EditText itemCodeEdit;
	private EditText itemUnitEdit;
	private EditText itemRateEdit;
	private LinearLayout editLayout;
	private InvoiceListAdapter listAdapter;
	private LinearLayout bottomLayout4;
	private LinearLayout bottomLayout;
	private PDFView pdfView;
	private double discountValue;
	private double depositValue;
	private int amountTemplateFlag;

	/**
	 * The DefaultLocale suppression covers the toUpperCase calls on the initials, which use the
	 * device locale.
	 */
	@SuppressLint("DefaultLocale")
	private void bindClient(ClientDao clientDao) {
		// Avatar initials come from the company name; with a null or empty company the avatar text
		// is left as it was.
		if (clientDao.getCompany()!=null&&!"".equals(clientDao.getCompany())) {
			String [] name=clientDao.getCompany().split(" ");
			// nameParts2 must already be created before this runs, since it is cleared and
			// refilled here, never allocated.
			nameParts2.clear();
			// Splitting on single spaces yields empty pieces for runs of spaces, so those pieces
			// are dropped. For example, "Acme  Corp" splits into "Acme", "", "Corp" and keeps
			// "Acme" and "Corp".
			for (int i = 0; i < name.length; i++) {
				if (!"".equals(name[i].trim())&&name[i].trim()!=null) {
					nameParts2.add(name[i].trim());
				}
			}
			if (nameParts2.size() == 1) {
				avatarText.setText(nameParts2.get(0).substring(0,1).toUpperCase());
			}else if (nameParts2.size() > 1) {
				// Two initials are shown only when both first characters pass AppUtils.isLetter;
				// otherwise only the first initial is used. For example, "Acme Corp" gives "AC"
				// and "Acme 3D" gives "A".
				if (AppUtils.isLetter(nameParts2.get(0).substring(0,1))&&AppUtils.isLetter(nameParts2.get(1).substring(0,1))) {
					avatarText.setText(nameParts2.get(0).substring(0,1).toUpperCase()+nameParts2.get(1).substring(0,1).toUpperCase());
				}else {
					avatarText.setText(nameParts2.get(0).substring(0,1).toUpperCase());
				}
			}
		}
		// The company text is set even when it is null or empty, while the avatar above is skipped
		// in that case.
		actionText.setText(clientDao.getCompany());
		clientEmailText.setText(clientDao.getEmail());
		// Each optional field is hidden and its text cleared when it is null or empty. This keeps
		// a previously bound client's value from showing through.
		if (clientDao.getBillingAreaAddress()!=null&&!"".equals(clientDao.getBillingAreaAddress())) {
			billingAreaText.setText(clientDao.getBillingAreaAddress());
			billingAreaText.setVisibility(View.VISIBLE);
		}else {
			billingAreaText.setVisibility(View.GONE);
			billingAreaText.setText("");
		}
		if (clientDao.getBillingCityAddress()!=null&&!"".equals(clientDao.getBillingCityAddress())) {
			billingCityText.setText(clientDao.getBillingCityAddress());
			billingCityText.setVisibility(View.VISIBLE);
		}else {
			billingCityText.setVisibility(View.GONE);
			billingCityText.setText("");
		}
		
		if (clientDao.getBillingCountryAddress()!=null&&!"".equals(clientDao.getBillingCountryAddress())) {
			billingCountryText.setText(clientDao.getBillingCountryAddress());
			billingCountryText.setVisibility(View.VISIBLE);
		}else {
			billingCountryText.setVisibility(View.GONE);
			billingCountryText.setText("");
		}
		
		// The billing block is visible only if at least one of its three lines is shown. This test
		// must stay in step with the three checks above.
		if ((clientDao.getBillingAreaAddress()!=null&&!"".equals(clientDao.getBillingAreaAddress()))||(clientDao.getBillingCityAddress()!=null&&!"".equals(clientDao.getBillingCityAddress()))||(clientDao.getBillingCountryAddress()!=null&&!"".equals(clientDao.getBillingCountryAddress()))) {
			billingLayout.setVisibility(View.VISIBLE);
		}else {
			billingLayout.setVisibility(View.GONE);
		}
		
		if (clientDao.getContactName()!=null&&!"".equals(clientDao.getContactName())) {
			contactNameText.setVisibility(View.VISIBLE);
			contactNameText.setText(clientDao.getContactName());
		}else {
			contactNameText.setVisibility(View.GONE);
			contactNameText.setText("");
		}
		
		if (clientDao.getNowPhone()!=null&&!"".equals(clientDao.getNowPhone())) {
			detailPhoneText.setVisibility(View.VISIBLE);
			detailPhoneText.setText(clientDao.getNowPhone()+" ("+activity.getResources().getString(R.string.phone)+")");
		}else {
			detailPhoneText.setVisibility(View.GONE);
			detailPhoneText.setText("");
		}
		
		if (clientDao.getNowMobile()!=null&&!"".equals(clientDao.getNowMobile())) {
			contentLabel.setVisibility(View.VISIBLE);
			contentLabel.setText(clientDao.getNowMobile()+" ("+activity.getResources().getString(R.string.mobile)+")");
		}else {
			contentLabel.setVisibility(View.GONE);
			contentLabel.setText("");
		}
		
		if (clientDao.getFax()!=null&&!"".equals(clientDao.getFax())) {
			contentValueLabel.setVisibility(View.VISIBLE);
			contentValueLabel.setText(clientDao.getFax()+" ("+activity.getResources().getString(R.string.fax)+")");
		}else {
			contentValueLabel.setVisibility(View.GONE);
			contentValueLabel.setText("");
		}
		
		if (clientDao.getWebsite()!=null&&!"".equals(clientDao.getWebsite())) {
			detailWebsiteText.setVisibility(View.VISIBLE);
			detailWebsiteText.setText(clientDao.getWebsite()+" ("+activity.getResources().getString(R.string.website)+")");
		}else {
			detailWebsiteText.setVisibility(View.GONE);
			detailWebsiteText.setText("");
		}
		
		// The contact block is visible when any of its five fields is non-empty, using the same
		// tests as the individual fields.
		if ((clientDao.getContactName()!=null&&!"".equals(clientDao.getContactName()))||(clientDao.getNowPhone()!=null&&!"".equals(clientDao.getNowPhone()))||(clientDao.getNowMobile()!=null&&!"".equals(clientDao.getNowMobile()))||
				(clientDao.getFax()!=null&&!"".equals(clientDao.getFax()))||(clientDao.getWebsite()!=null&&!"".equals(clientDao.getWebsite()))) {
			bottomLayout2.setVisibility(View.VISIBLE);
		}else {
			bottomLayout2.setVisibility(View.GONE);
		}
		
		if (clientDao.getShippingTo() != null&&!"".equals(clientDao.getShippingTo())) {
			detailShippingToText.setText(clientDao.getShippingTo());
			detailShippingToText.setVisibility(View.VISIBLE);
		} else {
			detailShippingToText.setVisibility(View.GONE);
			detailShippingToText.setText("");
		}
		
		if (clientDao.getShippingAreaAddress() != null&&!"".equals(clientDao.getShippingAreaAddress())) {
			balanceView2.setText(clientDao.getShippingAreaAddress());
			balanceView2.setVisibility(View.VISIBLE);
		}else {
			balanceView2.setVisibility(View.GONE);
			balanceView2.setText("");
		}
		
		if (clientDao.getShippingCityAddress() != null&&!"".equals(clientDao.getShippingCityAddress())) {
			estimateText.setText(clientDao.getShippingCityAddress());
			estimateText.setVisibility(View.VISIBLE);
		 }else {
			 estimateText.setVisibility(View.GONE);
			 estimateText.setText("");
			}
	
		// getShippingCounrtyAddress is spelled this way on ClientDao.
		if (clientDao.getShippingCounrtyAddress() != null&&!"".equals(clientDao.getShippingCounrtyAddress())) {
			estimateValueText.setText(clientDao.getShippingCounrtyAddress());
			estimateValueText.setVisibility(View.VISIBLE);
		}else {
			estimateValueText.setVisibility(View.GONE);
			estimateValueText.setText("");
		}
		
		// The shipping block also counts the "ship to" line, so it can be visible with only that
		// line shown.
		if ((clientDao.getShippingAreaAddress() != null&&!"".equals(clientDao.getShippingAreaAddress()))||(clientDao.getShippingCityAddress() != null&&!"".equals(clientDao.getShippingCityAddress()))||(clientDao.getShippingCounrtyAddress() != null&&!"".equals(clientDao.getShippingCounrtyAddress()))||(clientDao.getShippingTo() != null&&!"".equals(clientDao.getShippingTo()))) {
			detailShippingLayout.setVisibility(View.VISIBLE);
		}else {
			detailShippingLayout.setVisibility(View.GONE);
		}
		sentText.setText(AppUtils.getTermsText(activity,AppUtils.parseTerms(clientDao.getTerms()))+" ("+activity.getResources().getString(R.string.terms)+")");
		countText.setText(clientDao.getNote());
	}
	/**
	 * The trash-folder preference decides the path. When it is 1, estimates are purged together
	 * with their images, pay histories and logs. Otherwise they are only marked with sync status 2
	 * and saved. An empty selection does nothing and sends no handler message.
	 */
	private void deleteInvoices() {
		String invoiceId;
		if (selectedInvoices.size() > 0) {
			String hasLogs;
			// Clear the lists first, because they collect this run's deletions for a single sync
			// call after the loop.
			if (prefs.getInt("estimates_trash_folder", 0) == 1) {
				deletedPayHistories.clear();
				deletedItems.clear();
				deletedLogs.clear();
				for (int i = 0; i < selectedInvoices.size(); i++) {
					if (selectedInvoices.get(i).getInvoiceImage0() != null) {
						File avatorFile = new File(selectedInvoices.get(i).getInvoiceImage0());
						AppUtils.deleteFile(avatorFile);
					}
					if (selectedInvoices.get(i).getInvoiceImage1() != null) {
						File avatorFile = new File(selectedInvoices.get(i).getInvoiceImage1());
						AppUtils.deleteFile(avatorFile);
					}
					if (selectedInvoices.get(i).getInvoiceImage2() != null) {
						File avatorFile = new File(selectedInvoices.get(i).getInvoiceImage2());
						AppUtils.deleteFile(avatorFile);
					}
					if (selectedInvoices.get(i).getInvoiceImage3() != null) {
						File avatorFile = new File(selectedInvoices.get(i).getInvoiceImage3());
						AppUtils.deleteFile(avatorFile);
					}
					if (selectedInvoices.get(i).getInvoiceSign() != null) {
						File avatorFile = new File(selectedInvoices.get(i).getInvoiceSign());
						AppUtils.deleteFile(avatorFile);
					}
					// getHasPayHistorys returns a comma-separated list of pay-history IDs. Each ID
					// becomes a stub PayHistoryDao holding just the ID and the sync flags, used
					// for the delete call.
					invoiceId = selectedInvoices.get(i).getHasPayHistorys();
					hasLogs = selectedInvoices.get(i).getHasLogs();
					selectedInvoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
					selectedInvoices.get(i).setSyncStatus(1);
					selectedInvoices.get(i).setUpdataTag(1);
					// Unlike hasLogs below, this value is split without a null check, so a null
					// here throws. An empty string yields a single empty ID.
					String [] payhisids=invoiceId.split(",");
					for(int j=0;j<payhisids.length;j++) {
						PayHistoryDao payHistoryDao=new PayHistoryDao();
						payHistoryDao.setPayHistoryID(payhisids[j]);
						payHistoryDao.setSyncStatus(1);
						payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
						payHistoryDao.setUpdataTag(1);
						dbHelper.deletePayHistory(payHistoryDao);
						deletedPayHistories.add(payHistoryDao);
					}
					// Logs are processed only when the comma-separated ID list is non-empty.
					if (hasLogs != null && !"".equals(hasLogs)) {
						String [] logids=hasLogs.split(",");
						for(int j=0;j<logids.length;j++) {
							LogsDao logsDao=new LogsDao();
							logsDao.setLogsID(logids[j]);
							logsDao.setSyncStatus(1);
							logsDao.setAccessDate(AppUtils.formatDate(new Date()));
							logsDao.setUpdataTag(1);
							dbHelper.deleteLogs(logsDao);
							deletedLogs.add(logsDao);
						}
					}
					// The invoice row is updated rather than removed, because sync status 1 and
					// the update tag carry the deletion for syncing.
					dbHelper.updateInvoice(selectedInvoices.get(i));
				}
				SyncUtils.syncDeletedInvoices(prefs, selectedInvoices, deletedPayHistories, deletedItems, deletedLogs, app);
			}else {
				for (int i = 0; i < selectedInvoices.size(); i++) {
					selectedInvoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
					selectedInvoices.get(i).setSyncStatus(2);
					selectedInvoices.get(i).setUpdataTag(1);
					dbHelper.updateInvoice(selectedInvoices.get(i));
				}
				SyncUtils.syncInvoices(prefs, selectedInvoices, app);
			}
			// Message 0 tells handleMessage that deletion has finished.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Filters an amount field as the user types. Only digits and '.' are accepted as the last
	 * character, a leading '.' becomes "0.", and at most 2 decimals are allowed. Values above
	 * maxValue are replaced by maxValue, formatted. The type argument picks the value to compare:
	 * 1 means discount, anything else means deposit.
	 */
	private void filterPriceInput(EditText editText, String input, double maxValue, int type) {
		if(input.length() != 0) {
			String lastChar;
			lastChar = input.subSequence(input.length() - 1, input.length()).toString();
			if (lastChar.equals("1")||lastChar.equals("2")||lastChar.equals("3")||lastChar.equals("4")||lastChar.equals("5")||lastChar.equals("6")||lastChar.equals("7")||lastChar.equals("8")||lastChar.equals("9")||lastChar.equals("0")||lastChar.equals(".")) {
				// A leading "." is rewritten to "0.". For example, typing ".5" is reset to "0.".
				if (input.subSequence(0, 1).toString().equals(".")) {
					editText.setText("0.");
				}else {
					if (AppUtils.isValidDecimal(input, 2)) {
						try {
							double tempValue = Double.parseDouble(input);
							if (tempValue > maxValue) {
								input = String.valueOf(tempValue);
								editText.setText("" + AppUtils.formatAmount(Double.valueOf(maxValue)));
							}
						}catch (Exception e){
							// When parsing fails, the last typed character is removed.
							editText.setText(input.subSequence(0, input.length() - 1));
						}
					}else {
						editText.setText(input.subSequence(0, input.length() - 1));
					}
				}
			}else {
				// If the only character is invalid, the field is emptied instead of trimmed.
				if (input.length()==1) {
					editText.setText("");
				}else {
					editText.setText(input.subSequence(0, input.length() - 1));
				}
			}
		}
		// Clear the template flag once the entered amount no longer matches the stored one
		if (type == 1) {
			if (discountValue != Double.parseDouble(input) && !AppUtils.formatAmount(discountValue).equals(input)) {
				amountTemplateFlag = 0;
			}
		} else if (depositValue != Double.parseDouble(input) && !AppUtils.formatAmount(depositValue).equals(input)) {
			amountTemplateFlag = 0;
		}
	}

	/**
	 * Deletes children before their parent directory, because File.delete fails on a non-empty
	 * directory. A null listFiles result, which means an I/O error, still attempts to delete the
	 * directory itself.
	 */
	private void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
					file.delete();
				return;
			}

			for (int i = 0; i < files.length; i++) {
				deleteRecursively(files[i]);
			}
			file.delete();
		}
	}

	private void fillItemFields(ItemsDao itemsDao) {
		itemNameEdit.setText(itemsDao.getItemName());
		itemRateEdit.setText(itemsDao.getItemRate());
		itemCodeEdit.setText(itemsDao.getNowItemCode());
		itemUnitEdit.setText(itemsDao.getItemUnit());
	}

	/**
	 * Leaves edit mode without saving. It deletes temporary images and the signature file, saves
	 * pay histories back against invoiceId2, and puts linked time and expense entries back into an
	 * unbilled state.
	 */
	private void resetEstimateState() {
		editLayout.setVisibility(View.GONE);
		editable = false;
		isEditing = false;
		for (int i = 0; i < app.editImages.size(); i++) {
			File dbfile = new File(app.editImages.get(i).getImagePath());
			if (dbfile.exists()) {
				dbfile.delete();
			}
		}
		if (invoiceSign != null && !"".equals(invoiceSign)) {
			File dbfile = new File(invoiceSign);
			if (dbfile.exists()) {
				dbfile.delete();
			}
		}
		deletedPayHistories.clear();
		deletedTimes.clear();
		deletedExpenses.clear();
		// Every pay history is marked for sync and saved again, so this runs on each cancel, not
		// only after changes.
		for (int i = 0; i < payHistories.size(); i++) {
			PayHistoryDao payHistoryDao6 = payHistories.get(i);
			payHistoryDao6.setAccessDate(AppUtils.formatDate(new Date()));
			payHistoryDao6.setSyncStatus(1);
			payHistoryDao6.setBelongInvoiceID(invoiceId2);
			payHistoryDao6.setUpdataTag(1);
			dbHelper.savePayHistory(payHistoryDao6);
		}
		for (int i = 0; i < logs.size(); i++) {
			// logs and items2 are read at the same index i, so each log entry is assumed to line
			// up with the item at the same position.
			if (logs.get(i).getLogStatus() != null && !"".equals(logs.get(i).getLogStatus()) && !"Item".equals(logs.get(i).getLogStatus())) {
				if ("Time".equals(logs.get(i).getLogStatus())) {
					for (int j = 0; j < timeEntries.size(); j++) {
						// A time entry goes back to "Unbilled" if it has a client, and to
						// "Waitbilled" if it has none.
						if (items2.get(i).getItemsDBID() != null && !"".equals(items2.get(i).getItemsDBID())) {
							if (timeEntries.get(j).getTimeID().equals(items2.get(i).getItemsDBID())) {
								if (timeEntries.get(j).getWhichClient() != null && !"".equals(timeEntries.get(j).getWhichClient())) {
									timeEntries.get(j).setStatus("Unbilled");
									dbHelper.updateTime(timeEntries.get(j));
									deletedTimes.add(timeEntries.get(j));
								} else {
									timeEntries.get(j).setStatus("Waitbilled");
									dbHelper.updateTime(timeEntries.get(j));
									deletedTimes.add(timeEntries.get(j));
								}
							}
						}
					}
				} else if ("Expense".equals(logs.get(i).getLogStatus())) {
					if (items2.get(i).getItemsDBID() != null && !"".equals(items2.get(i).getItemsDBID())) {
						// For expense items, getItemsDBID holds a comma-separated list of expense
						// IDs.
						String[] expenseIds = items2.get(i).getItemsDBID().split(",");
						for (int j = 0; expenseIds.length > j; j++) {
							for (int k = 0; k < expenses.size(); k++) {
								if (expenseIds[j] != null && expenses.get(k).getExpenseID() != null) {
									if (expenses.get(k).getExpenseID().equals(expenseIds[j])) {
										if (expenses.get(k).getWhichClient() != null && !"".equals(expenses.get(k).getWhichClient())) {
											expenses.get(k).setStatus("Unbilled");
											dbHelper.updateExpense(expenses.get(k));
										} else {
											expenses.get(k).setStatus("Waitbilled");
											dbHelper.updateExpense(expenses.get(k));
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Clear the shared edit caches on the application object so the next edit starts empty.
		app.editCache.clear();
		app.editExtras.clear();
		app.editImages.clear();
		openPanel();
		// With no estimates, the empty view is shown. The back layout is hidden again when viewing
		// the trash folder.
		if (invoices3.size() == 0) {
			attachmentsLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			backLayout.setVisibility(View.VISIBLE);
			if (prefs.getInt("estimates_trash_folder", 0) == 1) {
				backLayout.setVisibility(View.GONE);
			}
		} else {
			prefsEditor.putInt("currentInvoiceEditStates", 0);
			prefsEditor.commit();
			loadInvoice(invoices3.get(selectedPosition), true);
		}
		// The edit state is reset here on every path, so it also runs when there are no estimates.
		prefsEditor.putInt("currentInvoiceEditStates", 0);
		prefsEditor.commit();
		savedInvoiceId = "";
		estimatesAdapter.setSelectedPosition(selectedPosition);
		estimatesAdapter.notifyDataSetChanged();
	}

	private void showSummaryDialog() {
		long t;
		// A non-positive constantCreateDate means it was never set, so the date is parsed from the
		// createDate string instead.
		if (constantCreateDate <= 0L) {
			t = AppUtils.parseDateMillis(createDate);
		} else {
			t = constantCreateDate;
		}
		HistoryDialog paymentDialog = new HistoryDialog(activity, R.style.Dialog,app,0);
		paymentDialog.setHistory(t, sentStatus, attachmentName, payHistories);
		// Showing a dialog on a finishing activity throws, so the dialog is built but shown only
		// while the activity is still alive.
		if (activity.isFinishing()) {
			return;
		}
		paymentDialog.show();
	}
}
