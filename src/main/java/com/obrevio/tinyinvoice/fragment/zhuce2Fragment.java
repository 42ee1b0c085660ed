package com.obrevio.tinyinvoice.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;

import java.util.Date;

import app.util.AppUtils;

/**
 * Second onboarding page: the business's name, email, phone, address and website, which become
 * the first business when the onboarding ends.
 */
public class zhuce2Fragment extends Fragment {

    /**
     * These stay null until onCreateView runs. text() treats a missing field as empty, so
     * buildCompany still works before the page is shown.
     */
    private EditText nameEdit, emailEdit, phoneEdit, addressEdit, websiteEdit;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are ignored; the lint
        // warning is suppressed for this.
        View rootView = inflater.inflate(R.layout.missing_fragment_zhuce2, null);
        nameEdit = field(rootView, R.id.zhuce_company_name, R.string.companyname);
        emailEdit = field(rootView, R.id.zhuce_company_email, R.string.email);
        phoneEdit = field(rootView, R.id.zhuce_company_phone, R.string.phone);
        addressEdit = field(rootView, R.id.zhuce_company_address, R.string.address);
        websiteEdit = field(rootView, R.id.zhuce_company_website, R.string.website);
        return rootView;
    }

    private static EditText field(View rootView, int id, int hint) {
        EditText edit = rootView.findViewById(id);
        edit.setHint(hint);
        return edit;
    }

    private static String text(EditText edit) {
        return edit == null ? "" : edit.getText().toString().trim();
    }

    /**
     * The new business as entered; a business without a name is called "Business Name", as on the
     * new-business screen. The page may not have been shown, then every field is empty.
     */
    public CompanyDao buildCompany(SharedPreferences preferences, MyApplication app) {
        CompanyDao company = new CompanyDao();
        // A new UUID is generated on every call, so calling this twice yields two distinct
        // businesses.
        company.setCompanyDBID(app.generateUuid());
        company.setCompanyName("".equals(text(nameEdit)) ? "Business Name" : text(nameEdit));
        company.setCompanyEmail(text(emailEdit));
        company.setCompanyPhoneNum(text(phoneEdit));
        company.setAddressArea(text(addressEdit));
        company.setAddressWebsite(text(websiteEdit));
        company.setImageInLocalpath("");
        company.setPrimaryCompany(2);
        company.setIsActiveBusiness("1");
        company.setSyncStatus(0);
        company.setUpdataTag(1);
        // The access date is the moment of this call, not when the page was filled in.
        company.setAccessDate(AppUtils.formatDate(new Date()));
        return company;
    }
}
