package com.obrevio.tinyinvoice.fragment;

import app.db.DatabaseAccess;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.core.shared.util.PathUtils;
import app.core.shared.util.SyncUtils;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.invoiceLogslistAdapter_pad1;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.github.barteksc.pdfviewer.PDFView;
import com.parse.ParseUser;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback,
		SwipeRefreshLayout.OnRefreshListener {


	private int taxType = 1;
	private boolean reloadPending = false;
	private ClientDao client;
	private boolean isEditing = false;
	private String clientId;
	private String clientCompanyName = "";
	private String createDate;
	private long constantCreateDate = 0;
	private String sortDate;
	private String invoiceId;
	private String invoiceType;
	private Integer isSent;
	private String dueDate;
	private String paymentTerms;
	private double balanceDue = 0;
	private String invoicePhotoDir;
	private String invoiceSign = "";
	private String invoiceSignDir;
	public ArrayList<AttachmentDao> attachments = new ArrayList<AttachmentDao>();
	public boolean editable = false;
	private String invoiceId2 = "";
	private DatabaseAccess dbHelper;
	private ArrayList<LogsDao> logs = new ArrayList<LogsDao>();
	private ArrayList<ItemsDao> items2 = new ArrayList<ItemsDao>();
	private boolean clientSelected = false;
	private static FragmentActivity activity;
	private String folderId = "";
	public File publicImageFile;
	private double singleTaxAmount;
	private double compoundTaxAmount;
	private String singleTaxAbbr;
	private String compoundTaxAbbr;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private double totalMoney = 0;
	private double discount = 0;
	private double discountPercent = 0;
	private String firstTaxInclusive = "NO";
	private String secondTaxInclusive = "NO";
	private double paidAmount = 0;
	private ImageView deleteIcon;
	private boolean useSubTaxTwo = false;
	private double taxOneTotal = 0;
	private double taxTwoTotal = 0;
	private double withHoldingTax = 0;
	private double withHoldingMoney = 0;
	private boolean useWithHolding = false;
	private static MyApplication mAplication;
	private ArrayList<ExpensesDao> expenses = new ArrayList<ExpensesDao>();
	private ArrayList<MyTimeDao> timeEntries = new ArrayList<MyTimeDao>();
	private double shippingMoney = 0;
	private LinearLayout bottomLayout2;
	private LinearLayout bottomLayout3;
	private LinearLayout bottomLayout4;
	private TextView balanceView2;
	private String deductedAbbr;
	private double subTotal = 0;
	private double deductedTax = 0;
	private RelativeLayout headerLayout2;
	private ArrayList<PayHistoryDao> payHistories;
	private String status = "";
	private double creditMoney = 0;
	private ArrayList<MyTimeDao> deletedTimes = new ArrayList<MyTimeDao>();
	private LinearLayout editLayout;
	private ArrayList<ExpensesDao> deletedExpenses = new ArrayList<ExpensesDao>();
	private ArrayList<LogsDao> deletedLogs = new ArrayList<LogsDao>();
	private ArrayList<ItemsDao> deletedItems = new ArrayList<ItemsDao>();
	private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<PayHistoryDao>();
	private ArrayList<InvoiceDao> deletedInvoices = new ArrayList<InvoiceDao>();
	private String shipDate = "";
	private String shipVia = "";
	private String shipTracking = "";
	private String shipFob="";
	private PDFView pdfView;
	private String hasLogs = "";
	private String savedInvoiceId;
	private TextView dateText;
	private double perItemTaxTotal = 0;
	private double deductedTaxTotal = 0;
	private boolean perItemInclusive = false;
	private String sentStatus = "";
	private String smsSentStatus = "";
	private invoiceLogslistAdapter_pad1 logsAdapter;
	private TextView invoiceNumView;
	private String clientName2 = "";
	private TextView noteView;



	private void saveInvoice(int type) {
		if (!clientSelected) {
			DialogUtils.showMessage(activity, activity.getResources().getString(R.string.client));

		} else if (logs.size() == 0) {
			DialogUtils.showMessage(activity, activity.getResources().getString(R.string.item));
		} else {
			editLayout.setVisibility(View.GONE);
			editable = false;
			// remove the image folder when it holds no files
			if (publicImageFile.exists()) {
				File[] files = publicImageFile.listFiles();
				if (files != null) {
					if (files.length == 0) {
						publicImageFile.delete();
					}
				} else {
					publicImageFile.delete();
				}
			}
			InvoiceDao invoice = new InvoiceDao();
			invoice.setInvoiceID(invoiceId2);
			invoice.setSubTotalNum(AppUtils.roundAmount(subTotal));
			invoice.setDueDate(dueDate);

			invoice.setIsSent(isSent);
			invoice.setDiscount(AppUtils.roundAmount(discount));
			invoice.setDiscountPercent(AppUtils.roundAmount(discountPercent));
			invoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
			invoice.setInvoiceType(invoiceType);
			invoice.setMySingleTaxAbbr(singleTaxAbbr);

			String LogNumberPrex = "";
			if ("Invoice".equals(prefs.getString("invoiceType", ""))) {
				int dueTerm = -1;
				// dueTerm stays -1 when the label for paymentTerms matches no entry in the terms
				// array. That -1 is what gets passed to getTermsValue.
				for(int i =0;i<AppUtils.getTermsArray(activity).length;i++){
					if(AppUtils.getTermsLabel(activity, paymentTerms).equals(AppUtils.getTermsArray(activity)[i])){
						dueTerm = i;
					}
				}

				invoice.setInvoiceTerms("" + AppUtils.getTermsValue(dueTerm));
				// The invoice is marked Paid when the paid amount reaches the rounded total. For
				// example, a paid amount of 10.00 against a total of 9.999 counts, since the total
				// rounds to 10.00.
				if ( Double.valueOf(paidAmount) >= Double.valueOf(AppUtils.roundAmount(Double.valueOf(totalMoney)))) {
					invoice.setStatus("Paid");
				}
				LogNumberPrex = "INV ";
			} else if ("Estimates".equals(prefs.getString("invoiceType", ""))) {
				invoice.setInvoiceTerms("0");
				LogNumberPrex = "EST ";
			} else if ("Purchase Orders".equals(prefs.getString("invoiceType", ""))) {
				invoice.setInvoiceTerms("0");
				LogNumberPrex = "PO ";
			} else if ("CreditMemos".equals(prefs.getString("invoiceType", ""))) {
				invoice.setInvoiceTerms("0");
				LogNumberPrex = "CM ";
			}

			// These lists collect everything touched in this save and are handed to syncInvoice
			// afterwards. They are cleared first so an earlier save's records are not synced
			// again.
			deletedExpenses.clear();
			deletedTimes.clear();
			deletedLogs.clear();
			deletedItems.clear();
			deletedPayHistories.clear();

			for (int j = 0; j < logs.size(); j++) { // save logs
				if(logs.get(j).getLogStatus() != null && !"".equals(logs.get(j).getLogStatus()) && !"Item".equals(logs.get(j).getLogStatus())){
					if ("Time".equals(logs.get(j).getLogStatus())) {
						for (int k = 0; k < timeEntries.size(); k++) {
							// Each Time log's database id is looked up in items2 at the same index
							// j, so items2 must stay parallel to logs and be at least as long, or
							// this throws.
							if(items2.get(j).getItemsDBID()!=null && !"".equals(items2.get(j).getItemsDBID())){
								// A time entry is billed only if it has no client or no invoice
								// number yet. An entry already tied to both is left alone.
								if (timeEntries.get(k).getTimeID().equals(items2.get(j).getItemsDBID()) && (timeEntries.get(k).getWhichClient() == null || ("".equals(timeEntries.get(k).getWhichClient()))
										|| (timeEntries.get(k).getInvoiceNum() == null || "".equals(timeEntries.get(k).getInvoiceNum())))) {
									timeEntries.get(k).setWhichClient(clientId);
									timeEntries.get(k).setTimeClientCompanyName(clientCompanyName);
									timeEntries.get(k).setWhichInvoiceID(invoiceId);
									timeEntries.get(k).setStatus("Billed");
									timeEntries.get(k).setUpdataTag(1);
									timeEntries.get(k).setAccessDate(AppUtils.formatDate(new Date()));
									timeEntries.get(k).setInvoiceNum(LogNumberPrex + invoiceNumView.getText().toString().trim());
									dbHelper.updateTime(timeEntries.get(k));
									deletedTimes.add(timeEntries.get(k));
								}
							}

						}
					} else if ("Expense".equals(logs.get(j).getLogStatus())){
						if(items2.get(j).getItemsDBID()!=null && !"".equals(items2.get(j).getItemsDBID())){
							// An Expense log can stand for several expenses, so its id field holds
							// a comma-separated list. For example, "a1,b2," yields "a1", "b2" and
							// a trailing empty piece, which the check below skips.
							String[] strs = items2.get(j).getItemsDBID().split(",");
							for (int m = 0; strs.length > m; m++) {
								for (int k = 0; k < expenses.size(); k++) {
									if(strs[m]!=null && !"".equals(strs[m])){
										if (expenses.get(k).getExpenseID().equals(strs[m])
												&& (expenses.get(k).getWhichClient() == null || "".equals(expenses.get(k).getWhichClient())
												|| expenses.get(k).getInvNum() == null || "".equals(expenses.get(k).getInvNum()))) {
											expenses.get(k).setWhichClient(clientId);
											expenses.get(k).setExpClientCompanyName(clientCompanyName);
											expenses.get(k).setWhichInvoiceID(invoiceId);
											expenses.get(k).setStatus("Billed");
											expenses.get(k).setUpdataTag(1);
											expenses.get(k).setAccessDate(AppUtils.formatDate(new Date()));
											expenses.get(k).setInvNum(LogNumberPrex + invoiceNumView.getText().toString().trim());

											dbHelper.updateExpense(expenses.get(k));
											deletedExpenses.add(expenses.get(k));
										}
									}

								}
							}
						}

					}
				}
				// Every save gives each log a fresh id and inserts it as a new row, rather than
				// updating the old one.
				logs.get(j).setLogsID(mAplication.generateUuid());
				logs.get(j).setSyncStatus(0);
				// The list position is stored as the sort tag, so the saved order of logs is the
				// on-screen order at save time.
				logs.get(j).setSortTag("" + j);
				logs.get(j).setUpdataTag(1);
				logs.get(j).setBelongInvoiceID(invoiceId2);
				logs.get(j).setDataCreationVersion(AppUtils.getAppVersion(activity));

				dbHelper.insertLog(logs.get(j));
				deletedLogs.add(logs.get(j));

				// hasLogs is appended to and never reset here, so a second save in the same
				// fragment carries the earlier ids as well. Each id is followed by a comma, so a
				// non-empty list always ends in one.
				hasLogs += (logs.get(j).getLogsID() + ",");
			}

			invoice.setHasLogs(hasLogs);
			invoice.setCreateDate(createDate);
			invoice.setSortDate(sortDate);
			// move each attachment into the photo folder under a name built from the invoice id
			for (int i = 0; i < attachments.size(); i++) {
				File icon = new File(attachments.get(i).getImagePath());
				if (ParseUser.getCurrentUser() == null) {
					invoicePhotoDir = PathUtils.getStorageRoot(mAplication) + "/TinyInvoice" + "/invoicesPhoto";
				}
				// Attachment files are renamed to "<invoiceId>_<index>_.jpg". The index follows
				// list order, so removing an earlier attachment shifts the names of later ones.
				File newFile = new File(invoicePhotoDir + "/" + invoice.getInvoiceID() + "_" + i + "_.jpg");
				// The rename is skipped when the file is already at the target path. The stored
				// path is updated only after a rename is attempted.
				if (icon.exists() && !icon.getPath().equals(newFile.getPath())) {
					icon.renameTo(newFile);
					attachments.get(i).setImagePath(newFile.getPath());
				}
				// Only the first four attachments are copied onto the invoice. Any from index 4 on
				// are still renamed but not stored on it.
				switch (i) {
				case 0:
					invoice.setInvoiceImage0(attachments.get(i).getImagePath());
					invoice.setImageZeroName(attachments.get(i).getImageName());
					invoice.setImageZeroDescription(attachments.get(i).getImageDescription());
					break;
				case 1:
					invoice.setInvoiceImage1(attachments.get(i).getImagePath());
					invoice.setImageOneName(attachments.get(i).getImageName());
					invoice.setImageOneDescription(attachments.get(i).getImageDescription());
					break;

				case 2:
					invoice.setInvoiceImage2(attachments.get(i).getImagePath());
					invoice.setImageTwoName(attachments.get(i).getImageName());
					invoice.setImageTwoDescription(attachments.get(i).getImageDescription());
					break;
				case 3:
					invoice.setInvoiceImage3(attachments.get(i).getImagePath());
					invoice.setImageThreeName(attachments.get(i).getImageName());
					invoice.setImageThreeDescription(attachments.get(i).getImageDescription());
					break;
				default:
					break;
				}
			}

			String hasPayHistorys = "";
			for (int i = 0; i < payHistories.size(); i++) {
				hasPayHistorys += (payHistories.get(i).getPayHistoryID() + ",");
				deletedPayHistories.add(payHistories.get(i));
			}
			invoice.setHasPayHistorys(hasPayHistorys);
			invoice.setSyncStatus(type);
			invoice.setMySingleTaxNum(AppUtils.formatRate(singleTaxAmount));
			invoice.setMycompoundTaxNum(AppUtils.formatRate(compoundTaxAmount));
			// A tax type of 0 is stored as 4, so 0 never reaches the database.
			if (taxType == 0) {
				taxType = 4;
			}
			invoice.setInvTaxType(taxType);
			if (useSubTaxTwo) {
				invoice.setInvUseSubTaxTwo(1);
			} else {
				invoice.setInvUseSubTaxTwo(0);
			}
			if (useWithHolding) {
				invoice.setInvUseWithHolding(1);
			} else {
				invoice.setInvUseWithHolding(0);
			}
			if (perItemInclusive) {
				invoice.setInvPerItemInclusive(1);
			} else {
				invoice.setInvPerItemInclusive(0);
			}
			invoice.setInvTaxOneTotal(taxOneTotal);
			invoice.setInvTaxTwoTotal(taxTwoTotal);
			invoice.setInvDeductedAbbr(deductedAbbr);
			invoice.setInvDeductedTax(deductedTax);
			invoice.setInvDeductedTaxTotal(deductedTaxTotal);
			invoice.setInvPerItemTaxTotal(perItemTaxTotal);

			invoice.setAccessDate(AppUtils.formatDate(new Date()));

			invoice.setNote(noteView.getText().toString().trim());
			// This unconditionally overwrites the "Paid" status set above with the fragment's
			// status field.
			invoice.setStatus(status);

			invoice.setBalanceDue(AppUtils.roundAmount(balanceDue));

			invoice.setInvoiceNum(invoiceNumView.getText().toString().trim());
			invoice.setPaidNum(AppUtils.roundAmount(paidAmount));

			invoice.setCreditMoney(AppUtils.roundAmount(creditMoney));

			invoice.setWithHoldingTax(AppUtils.formatRate(withHoldingTax));
			invoice.setWithHoldingMoney(AppUtils.roundAmount(withHoldingMoney));

			// The folder id depends on which list screen is current. Indexes 2, 3 and 9 always
			// clear it, and index 1 uses the saved folder only when the trash/folder flag is 2.
			if (prefs.getInt("currentFragmentIndex", 0) == 1) {
				if (prefs.getInt("invoice_trash_folder", 0) == 0) {
					folderId = "";
				} else if (prefs.getInt("invoice_trash_folder", 0) == 2) {
					folderId = prefs.getString("invoice_folder_id", "");
				}
			} else if (prefs.getInt("currentFragmentIndex", 0) == 2) {
				folderId = "";
			} else if (prefs.getInt("currentFragmentIndex", 0) == 3) {
				folderId = "";
			}else if (prefs.getInt("currentFragmentIndex", 0) == 9) {
				folderId = "";
			}
			invoice.setShippingMoney(AppUtils.roundAmount(shippingMoney));
			invoice.setShipDate(shipDate);
			invoice.setShipFOB(shipFob);
			invoice.setShipTracking(shipTracking);
			invoice.setShipVia(shipVia);

			invoice.setFirstInvoiceTaxInclusive(firstTaxInclusive);
			invoice.setSecondInvoiceTaxInclusive(secondTaxInclusive);

			invoice.setWhoHas(clientId);
			invoice.setTotalMoney(AppUtils.roundAmount(totalMoney));

			invoice.setUpdataTag(1);
			if (invoiceSign != null && !"".equals(invoiceSign)) {
				File signFile = new File(invoiceSign);
				if (ParseUser.getCurrentUser() == null) {
					invoiceSignDir = PathUtils.getStorageRoot(mAplication) + "/TinyInvoice" + "/invoicesPhoto";
				}
				// The signature is moved to "<invoiceId>_sign.png" in the signature folder. When
				// no user is logged in, that folder is first reset to the local storage path.
				File newSignFile = new File(invoiceSignDir + "/" + invoice.getInvoiceID() + "_sign.png");
				if (signFile.exists() && !signFile.getPath().equals(newSignFile.getPath())) {
					signFile.renameTo(newSignFile);
					invoiceSign = newSignFile.getPath();
				}
			}

			invoice.setInvoiceSign(invoiceSign);

			invoice.setInCompanys(prefs.getString("currentCompany_DBID", ""));
			if (prefs.getInt("currentFragmentIndex", 0) == 1) {
				if (prefs.getInt("invoice_trash_folder", 0) == 2 && !prefs.getString("invoice_folder_id", "").equals("")) {
					invoice.setBelongFolderID(prefs.getString("invoice_folder_id", ""));
				}
			}
			invoice.setBelongClientID(client.getClientDBID());
			invoice.setInvoiceClientCompanyName(client.getCompany());
			invoice.setInvoiceClientContactName(client.getContactName());
			invoice.setInvoiceClientPhoneStr(client.getNowPhone());
			invoice.setInvoiceClientMobileStr(client.getNowMobile());
			invoice.setInvoiceClientFaxStr(client.getFax());
			invoice.setInvoiceClientWebsiteStr(client.getWebsite());
			invoice.setInvoiceClientEmailStr(client.getEmail());
			invoice.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
			invoice.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
			invoice.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
			invoice.setInvoiceClientShippingName(client.getShippingTo());
			invoice.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
			invoice.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
			invoice.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
			invoice.setInvoiceClientNoteStr(client.getNote());
			invoice.setSentStatus(sentStatus);
			invoice.setSmsSentStatus(smsSentStatus);
			invoice.setConstantCreateDate(constantCreateDate);
			invoice.setDataCreationVersion(AppUtils.getAppVersion(activity));
			dbHelper.saveInvoice(invoice);


			// Sync runs after the local insert, so the invoice row already exists when sync reads
			// it.
			SyncUtils.syncInvoice(prefs, invoice, deletedLogs, deletedItems, deletedExpenses, deletedTimes, deletedPayHistories, mAplication);

			// The folder check is repeated after saving, because moving attachments out above may
			// have left the image folder empty.
			if (publicImageFile.exists()) {
				File[] files = publicImageFile.listFiles();
				if (files != null) {
					if (files.length == 0) {
						publicImageFile.delete();
					}
				} else {
					publicImageFile.delete();
				}
			}

			mAplication.tempImages.clear();
			mAplication.tempLogs.clear();
			attachments.clear();
			logs.clear();
			items2.clear();
			// commit writes synchronously, so the "not editing" state is on disk before the panel
			// is reopened.
			prefsEditor.putInt("currentInvoiceEditStates", 0);
			prefsEditor.commit();
			isEditing = false;
			savedInvoiceId = invoice.getInvoiceID();
			deleteIcon.setEnabled(false);
			deleteIcon.setVisibility(View.GONE);
			openPanel();
			setupFolderView();

		}
	}
}
