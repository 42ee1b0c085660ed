/*
 * Shows one full-screen picture whose drawable depends on the stored isPad flag and the screen
 * orientation. onCreate reads the shared "tinyinvoice" preferences that onCreateView needs to
 * choose the picture.
 */
package com.obrevio.tinyinvoice.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obrevio.tinyinvoice.R;

public class Huadong3Fragment extends Fragment {
	private View rootView;
	private FragmentActivity activity;
	private SharedPreferences prefs;
	private ImageView imageView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		prefs = activity.getSharedPreferences("tinyinvoice",
				Activity.MODE_PRIVATE);
	}
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_huadong3, null);
		imageView = (ImageView)rootView.findViewById(R.id.template3_img);
		// On a pad, portrait and landscape each get their own drawable, and any other orientation
		// value sets no image here. Devices not flagged as a pad get the single phone drawable.
		if (prefs.getBoolean("isPad", false)) {
			if (activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
				imageView.setImageResource(R.drawable.zhuce_shu3);
			}else if (activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				imageView.setImageResource(R.drawable.zhuce_heng3);
			}
		}else {
			imageView.setImageResource(R.drawable.zhuce3);
		}
		// The root is kept clickable, so touches on this page are consumed rather than reaching
		// views behind it.
		rootView.setClickable(true);
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
