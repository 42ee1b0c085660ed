package com.obrevio.tinyinvoice.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obrevio.tinyinvoice.R;

/**
 * Third onboarding page: the business's logo. Tapping it picks an image from the gallery; the
 * onboarding screen crops it (request 0) and shows the result here through setLogo.
 */
public class zhuce3Fragment extends Fragment implements View.OnClickListener {

    private ImageView logoImage;
    /**
     * Kept so that a logo set before the view exists is shown once onCreateView runs.
     */
    private Bitmap logo;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.missing_fragment_zhuce3, null);
        logoImage = rootView.findViewById(R.id.zhuce_logo);
        TextView logoText = rootView.findViewById(R.id.zhuce_logo_text);
        logoText.setText(R.string.textview_addlogo);
        logoImage.setOnClickListener(this);
        logoText.setOnClickListener(this);
        setLogo(logo);
        return rootView;
    }

    public void setLogo(Bitmap bitmap) {
        logo = bitmap;
        // A null bitmap leaves the current image in place, even though logo itself is cleared.
        if (logoImage != null && bitmap != null) {
            logoImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // The MIME filter limits the picker to images, and the result comes back with request code
        // 0.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The onboarding activity, not this page, handles the picked image.
        requireActivity().startActivityForResult(intent, 0);
    }
}
