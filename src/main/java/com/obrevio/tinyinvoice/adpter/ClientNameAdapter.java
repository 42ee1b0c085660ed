/*
 * Shows each client's company name as one list row, reading from the caller's own client list
 * rather than a copy. The first time a row is needed, it is inflated from addclient_addclient_item
 * and its name view is stored in a holder set as the view's tag. After that, recycled rows reuse
 * the holder and only get new text. getItem returns the ClientDao itself, and getItemId returns
 * the position.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;

import java.util.ArrayList;

/**
 * 添加client时的适配器
 */
@Deprecated
public class ClientNameAdapter extends BaseAdapter {
	
	private ArrayList<ClientDao> clients;
	private Context context;
	/**
	 * Shared by every getView call and overwritten on each one, so it only means something inside
	 * a single call.
	 */
	private ClientViewHolder holder;
	private LayoutInflater inflater;
	
	public ClientNameAdapter(ArrayList<ClientDao> clients, Context context) {
		super();
		this.clients = clients;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return clients.size();
	}

	public Object getItem(int position) {
		return clients.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means the list has no recycled row to give, so a new one must be
		// inflated and its holder built.
		if(convertView == null ){
			holder = new ClientViewHolder();
			// With a null root, the layout's root parameters are not resolved against the list;
			// the lint warning for this is suppressed above.
			convertView = inflater.inflate(R.layout.addclient_addclient_item, null);
			holder.nameText = (TextView)convertView.findViewById(R.id.addclient_textname);
			convertView.setTag(holder);
		}else{
			holder = (ClientViewHolder)convertView.getTag();
		}
		// Rebound on every call because a recycled row may still show another client's name; a
		// position outside the list makes ArrayList.get throw.
		holder.nameText.setText(clients.get(position).getCompany());
		return convertView;
	}
	
	public class ClientViewHolder{
		public TextView nameText;
	}

}
