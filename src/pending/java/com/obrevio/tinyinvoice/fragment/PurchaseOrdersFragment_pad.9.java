package com.obrevio.tinyinvoice.fragment;

import app.util.AppUtils;
import app.util.DialogUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Purchase Orders Screen
 */
public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback,
		SwipeRefreshLayout.OnRefreshListener {

	private static FragmentActivity activity;
	public static File exportFile;
	private SharedPreferences.Editor prefsEditor;
	private ProgressBar progressBar;
	private String currentCompany;
	private TextView titleText;
	private TextView subtitleText;
	private LinearLayout contentLayout;
	private double remainingBalance;
	private TextView emptyText;
	private ImageView emptyImage;
	private TextView folderText;
	private TextView discountRateText;
	private TextView summaryText;
	private InvoiceListAdapter invoiceAdapter;
	private boolean isDiscountEditing;
	private double discountPercentInput;
	private double discountAmountInput;
	private double savedDiscountAmount;
	private double savedDiscountPercent;
	private SharedPreferences prefs;
	private LinearLayout headerLayout;
	private ImageView addButton;
	private EstimatesAdapter_pad1 estimatesAdapter;
	private InvoiceDao currentInvoice;
	private double discountPercent = 0.0;
	private double discount = 0.0;
	protected double discountApplied = 0.0;
	private double shippingMoney = 0.0;
	private boolean isLoading = false;
	private boolean hasLogs2 = false;
	private int pageIndex2 = 1;
	// 0: nothing saved yet, 1: amount mode saved, 2: percent mode saved
	private int discountMode;
	// set when the field gains focus so the next typed character replaces the old value
	private boolean clearOnNextInput;
	private Runnable loadRunnable;

	@SuppressLint("InflateParams")
	private void showDiscountDialog() {
		// Every dialog opening starts from a clean state. A prior discount is only reloaded from
		// discountApplied below.
		savedDiscountAmount = 0;
		discountMode = 0;
		savedDiscountPercent = 0.0;
		discountAmountInput = 0.0;
		discountPercentInput = 0.0;
		isDiscountEditing = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view5 = activity.getLayoutInflater().inflate(com.obrevio.tinyinvoice.R.layout.newinvoice_discount_dialog, null);
		final RadioGroup radioGroup = (RadioGroup) view5.findViewById(com.obrevio.tinyinvoice.R.id.discount_radiogroup);
		final RadioButton radioButton1 = (RadioButton) view5.findViewById(com.obrevio.tinyinvoice.R.id.discount_radiobt1);
		RadioButton radioButton2 = (RadioButton) view5.findViewById(com.obrevio.tinyinvoice.R.id.discount_radiobt2);
		RelativeLayout discount_layout = (RelativeLayout) view5.findViewById(com.obrevio.tinyinvoice.R.id.subtotaldiscount_editlayout);
		final EditText discount_edittext = (EditText) view5.findViewById(com.obrevio.tinyinvoice.R.id.discount_edittext);
		final TextView discount_textview = (TextView) view5.findViewById(com.obrevio.tinyinvoice.R.id.discount_textview);
		final RelativeLayout discount_edittext_rl = (RelativeLayout) view5.findViewById(com.obrevio.tinyinvoice.R.id.discount_edittext_rl);
		discount_edittext.setHint(this.prefs.getString("setting_currency", "$") + "0.00");
		discount_textview.setHint(this.prefs.getString("setting_currency", "$") + "0.00");
		if (discountApplied > 0) {
			discount_edittext.setText(((AppUtils) null).formatNumber(discountApplied));
			discount_edittext.setHint(((AppUtils) null).formatNumber(discountApplied));
			discount_textview.setText(prefs.getString("setting_currency", "$") + ((AppUtils) null).formatAmount(discountApplied));
			// The percent is derived from the applied amount, e.g. 25 off a remaining balance of
			// 200 gives 12.5. A zero remainingBalance yields infinity or NaN here, not an
			// exception.
			discountPercentInput = discountApplied / remainingBalance * 100;
			discountAmountInput = discountApplied;
		}
		discount_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				discount_textview.setVisibility(View.GONE);
				discount_edittext_rl.setVisibility(View.VISIBLE);
				discount_edittext.requestFocus();
				discount_edittext.setSelection(discount_edittext.getText()
						.toString().trim().length());
				DialogUtils.showSoftKey(discount_edittext);
			}
		});
		discount_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					clearOnNextInput = true;
					discount_edittext.setHint(discount_edittext.getText().toString());
					discount_edittext.setText("");
					discount_edittext.setSelection(discount_edittext.getText().toString().trim().length());
					isDiscountEditing = true;
				} else {
					clearOnNextInput = false;
					discount_edittext.setVisibility(View.GONE);
					discount_textview.setVisibility(View.VISIBLE);
					// A field left empty falls back to the hint, which holds the value it had when
					// focus was gained, so backing out of the field restores the previous entry.
					if (discount_edittext.getText().toString().trim().equals("")) {
						discount_edittext.setText(discount_edittext.getHint().toString());
					}

					if (radioButton1.isChecked()) {
						if ("".equals(discount_edittext.getText().toString().trim())) {
							discount_textview.setText(prefs.getString("setting_currency", "$") + "0.00");
						} else {
							// Double.valueOf throws on text that is not a number, for example a
							// lone currency sign or decimal point. Nothing here catches it.
							discount_textview.setText(((AppUtils) null).withCurrency(prefs.getString("setting_currency", "$"), ((AppUtils) null).formatAmount(Double.valueOf(discount_edittext.getText().toString().trim()))));
						}
					} else {
						if ("".equals(discount_edittext.getText().toString().trim())) {
							discount_textview.setText("0.00");
						} else {
							discount_textview.setText(((AppUtils) null).formatNumber(Double.valueOf(discount_edittext.getText().toString().trim())));
						}
					}

					isDiscountEditing = false;
				}
			}
		});
		discount_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (clearOnNextInput) {
					clearOnNextInput = false;
					// Focus gain moved the old value into the hint and cleared the text, so the
					// first keystroke after focusing keeps only the last typed character and
					// starts a fresh value.
					if (s.length() > 0) {
						// This setText re-enters onTextChanged with clearOnNextInput already
						// false, so the single character then goes through the normal filtering
						// path.
						discount_edittext.setText(s.subSequence(s.length() - 1, s.length()).toString());
						discount_edittext.setSelection(discount_edittext.getText().toString().length());
					}
				} else {
					if (s.length() != 0) {
						try {
							if (radioButton2.isChecked()) {
								// The percent is capped at 100 with two decimals, and the amount
								// is capped at remainingBalance. The filter may rewrite the field,
								// so the value is read back afterwards rather than taken from s.
								filterAmountInput(discount_edittext, s.toString(), 100, 2);
								if (isDiscountEditing) {
									discountPercentInput = Double.valueOf(discount_edittext.getText().toString().trim());
								}

								// Until a mode has been saved by switching tabs, the amount
								// follows the typed percent, e.g. 10 percent of 350 gives 35. Once
								// saved, the amount stays at the saved value.
								if (discountMode == 0) {
									discountAmountInput = discountPercentInput / 100 * remainingBalance;
								} else {
									discountAmountInput = savedDiscountAmount;
								}

							} else if (radioButton1.isChecked()) {
								discount_edittext.setHint(prefs.getString("setting_currency", "$") + "0.00");
								discount_textview.setHint(prefs.getString("setting_currency", "$") + "0.00");
								filterAmountInput(discount_edittext, s.toString(), remainingBalance, 1);
								if (isDiscountEditing) {
									discountAmountInput = Double.valueOf(discount_edittext.getText().toString().trim());
								}

								// In amount mode the percent always follows the amount against
								// remainingBalance, whether or not the user is typing.
								discountPercentInput = discountAmountInput / remainingBalance * 100;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the caret at the end after the programmatic rewrites above.
				Selection.setSelection(s, s.length());
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioButton1.getId()) {
					discount_edittext.setHint(prefs.getString("setting_currency", "$") + "0.00");
					discount_textview.setHint(prefs.getString("setting_currency", "$") + "0.00");
					// Only the first tab switch, or a switch back to the same mode, captures the
					// current inputs. After that, both tabs show the values captured at that
					// switch.
					if (discountMode == 0 || discountMode == 1) {
						savedDiscountPercent = discountPercentInput;
						savedDiscountAmount = discountAmountInput;
						discountMode = 1;

					}
					// The same setText fires onTextChanged, but isDiscountEditing is false while
					// the field is unfocused, so the inputs are not overwritten from the
					// redisplayed text.
					discount_edittext.setText(((AppUtils) null).formatNumber(Double.valueOf(savedDiscountAmount)));
					discount_textview.setText(((AppUtils) null).withCurrency(prefs.getString("setting_currency", "$"), ((AppUtils) null).formatAmount(Double.valueOf(savedDiscountAmount))));
				} else {
					if (discountMode == 0 || discountMode == 2) {
						savedDiscountPercent = discountPercentInput;
						savedDiscountAmount = discountAmountInput;
						discountMode = 2;
					}

					discount_edittext.setText(((AppUtils) null).formatNumber(Double.valueOf(savedDiscountPercent)));
					discount_textview.setText(((AppUtils) null).formatAmount(Double.valueOf(savedDiscountPercent)));
				}
			}
		});


		builder.setView(view5)
				.setTitle(activity.getResources().getString(com.obrevio.tinyinvoice.R.string.discount))
				.setPositiveButton(activity.getResources().getString(com.obrevio.tinyinvoice.R.string.textview_button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// cancel() closes the dialog, and the fields are then updated from the
						// last values computed by the watcher.
						dialog.cancel();
						// The stored discount is always the amount rounded, even when it was
						// entered as a percent. The percent is kept separately, unrounded.
						discountApplied = ((AppUtils) null).roundAmount(discountAmountInput);
						discount = discountApplied;
						discountPercent = discountPercentInput;
						discountRateText.setText(((AppUtils) null).withCurrency(prefs.getString("setting_currency", "$"), ((AppUtils) null).formatAmount(Double.valueOf(discountApplied))));
						refreshTotals();
						updateInvoiceViews();
					}
				})
				.setNegativeButton(activity.getResources().getString(com.obrevio.tinyinvoice.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
	}

	@SuppressLint("WrongCall")
	private void startLoading() {
		progressBar.setVisibility(View.VISIBLE);
		// Each call starts a new thread. Overlapping calls run loadRunnable concurrently.
		new Thread(loadRunnable).start();
	}

	/**
	 * Newest access date first. Comparing the two values avoids the overflow that casting their
	 * difference to int could cause.
	 */
	private void sortClientsByAccessDate(ArrayList<ClientDao> clientList) {
		Collections.sort(clientList, new Comparator<ClientDao>() {
			@Override
			public int compare(ClientDao lhs, ClientDao rhs) {
				String dateStr1 = lhs.getAccessDate();
				String dateStr2 = rhs.getAccessDate();

				// A null date or one parseDate cannot read would fail here and abort the whole
				// sort.
				long lhsDate = AppUtils.parseDate(dateStr1).getTime();
				long rhsDate = AppUtils.parseDate(dateStr2).getTime();
				if (lhsDate - rhsDate < 0) {
					return 1;
				}

				if (lhsDate - rhsDate == 0) {
					return 0;
				}
				return -1;

			}
		});

	}

	/**
	 * Builds a client copy for the current invoice. Any contact or address field the invoice sets
	 * overrides the client's own, and a null on the invoice falls back to the client's value.
	 */
	private ClientDao copyClientWithInvoiceDetails(ClientDao inclientDao) {

		ClientDao clientDao = new ClientDao();
		clientDao.setClientDBID(inclientDao.getClientDBID());
		clientDao.setCompany(inclientDao.getCompany());                         //company name
		if (currentInvoice.getInvoiceClientEmailStr() == null) {
			clientDao.setEmail(inclientDao.getEmail());                                  //email address
		} else {
			clientDao.setEmail(currentInvoice.getInvoiceClientEmailStr());
		}

		if (currentInvoice.getInvoiceClientBillingAreaAddress() == null) {
			clientDao.setBillingAreaAddress(inclientDao.getBillingAreaAddress());
		} else {
			clientDao.setBillingAreaAddress(currentInvoice.getInvoiceClientBillingAreaAddress());
		}
		if (currentInvoice.getInvoiceClientBillingAreaAddress() == null) {
			clientDao.setBillingAreaAddress(inclientDao.getBillingAreaAddress());
		} else {
			clientDao.setBillingAreaAddress(currentInvoice.getInvoiceClientBillingAreaAddress());
		}
		if (currentInvoice.getInvoiceClientBillingCityAddress() == null) {
			clientDao.setBillingCityAddress(inclientDao.getBillingCityAddress());
		} else {
			clientDao.setBillingCityAddress(currentInvoice.getInvoiceClientBillingCityAddress());
		}
		if (currentInvoice.getInvoiceClientBillingCountryAddress() == null) {
			clientDao.setBillingCountryAddress(inclientDao.getBillingCountryAddress());
		} else {
			clientDao.setBillingCountryAddress(currentInvoice.getInvoiceClientBillingCountryAddress());
		}
		if (currentInvoice.getInvoiceClientShippingName() == null) {
			clientDao.setShippingTo(inclientDao.getShippingTo());
		} else {
			clientDao.setShippingTo(currentInvoice.getInvoiceClientShippingName());
		}
		if (currentInvoice.getInvoiceClientShippingAreaAddress() == null) {
			clientDao.setShippingAreaAddress(inclientDao.getShippingAreaAddress());
		} else {
			clientDao.setShippingAreaAddress(currentInvoice.getInvoiceClientShippingAreaAddress());
		}
		if (currentInvoice.getInvoiceClientShippingCityAddress() == null) {
			clientDao.setShippingCityAddress(inclientDao.getShippingCityAddress());
		} else {
			clientDao.setShippingCityAddress(currentInvoice.getInvoiceClientShippingCityAddress());
		}
		if (currentInvoice.getInvoiceClientShippingCounrtyAddress() == null) {
			clientDao.setShippingCounrtyAddress(inclientDao.getShippingCounrtyAddress());
		} else {
			clientDao.setShippingCounrtyAddress(currentInvoice.getInvoiceClientShippingCounrtyAddress());
		}


		return clientDao;
	}

	/**
	 * Plain String.compareTo, so case-sensitive with uppercase before lowercase. A null folder
	 * name throws.
	 */
	private void sortFoldersByName(ArrayList<InvoiceFolderDao> mFolders) {
		Collections.sort(mFolders, new Comparator<InvoiceFolderDao>() {
			@SuppressLint("UseValueOf")
			@Override
			public int compare(InvoiceFolderDao lhs, InvoiceFolderDao rhs) {

				String dateStr1 = lhs.getFolderName();
				String dateStr2 = rhs.getFolderName();
				return dateStr1.compareTo(dateStr2);

			}
		});
	}


}
