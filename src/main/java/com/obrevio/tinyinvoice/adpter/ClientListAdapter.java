package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.obrevio.tinyinvoice.dao.ClientDao;

import java.util.ArrayList;

/**
 * Client list beside a document being edited on tablets, one company name per row; the fragment
 * opens a client from its row.
 */
public class ClientListAdapter extends ClientNameAdapter {

    public ClientListAdapter(Context context, ArrayList<ClientDao> clients, SharedPreferences preferences,
                             Fragment fragment, int documentType) {
        // Rows are bound by ClientNameAdapter from this client list and context.
        super(clients, context);
    }
}
