/*
 * Shows one image from the "link" argument, scaled with FIT_CENTER. A link starting with "http" is
 * loaded from the network; any other value is treated as a local file path. Both paths use
 * bg_trans as the placeholder and no rounding.
 */
package com.app.scc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.cache.ImageLoader;
import com.app.scc.cache.RoundedImageBuilder;
import com.app.scc.ui.ImageViewProgress;

import java.io.File;

public class ImageViewFragment extends Fragment {

	private static final String TAG = ImageViewFragment.class.getSimpleName();
	private ImageViewProgress img;
	private String link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// link must be supplied; onActivityCreated calls startsWith on it without a null
			// check.
			link = getArguments().getString("link");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_image, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// getView() already returns the view passed in here, because onCreateView has returned.
		img = (ImageViewProgress) getView().findViewById(R.id.img);

		img.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ImageLoader imageLoader = new ImageLoader(getActivity());
		// The "http" prefix test also matches https URLs.
		if (link.startsWith("http")) {
			imageLoader.displayImageFromUrl(
					link, img,
					R.drawable.bg_trans, new RoundedImageBuilder(
							RoundedImageBuilder.RoundImageTypeEnum.NONE, 0), 512);
		} else {
			imageLoader.displayImageFromSdPath(
					new File(link), img,
					R.drawable.bg_trans,new RoundedImageBuilder(
							RoundedImageBuilder.RoundImageTypeEnum.NONE, 0));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle("View Document");
		((MainFragmentActivity) getActivity()).setNavMenu(false);
	}
}
