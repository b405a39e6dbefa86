/*
 * Builds the navigation drawer: a set of entries, each asking the hosting MainFragmentActivity to
 * show a screen and then close the drawer, plus a header showing the user's name, profile picture
 * and unread mail count. Views are looked up in onViewCreated and first filled in
 * onActivityCreated through notifyImageUpdate. That method is public, so the activity can call it
 * again after the profile or the mail count changes. The name and the picture address come from
 * the local database, keyed by the stored user id, and the mail count comes from preferences. Once
 * the profile picture has loaded, the cached file for the same address is decoded again into the
 * background image behind it.
 */
package com.app.scc.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.cache.FileCache;
import com.app.scc.cache.ImageLoader;
import com.app.scc.cache.OnImageLoadedInterface;
import com.app.scc.cache.RoundedImageBuilder;
import com.app.scc.database.QueryDatabase;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.ui.ImageViewProgress;
import com.app.scc.utility.Utility;

public class NavigationFragment extends Fragment implements OnClickListener {
	private ImageView imgBg;
	private ImageViewProgress imgProfile;
	private LinearLayout linearMail, linearDashboard, linearManageAppointment, linearFutureSchedule, linearSearchCall,
			linearRolodex, linearCheckInOut, linearLogout, linearAccount;
	/**
	 * Starts null and stays null until onViewCreated runs, which the null check in
	 * setMailCountInTextView relies on.
	 */
	private TextView txtName, txtMailCount = null;
	private Button btnLogout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_navigation, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		txtMailCount = (TextView) view.findViewById(R.id.txtMailCount);
		linearDashboard = (LinearLayout) view.findViewById(R.id.linearDashboard);
		linearDashboard.setOnClickListener(this);
		linearManageAppointment = (LinearLayout) view.findViewById(R.id.linearManageAppointment);
		linearManageAppointment.setOnClickListener(this);
		linearSearchCall = (LinearLayout) view.findViewById(R.id.linearSearchCall);
		linearSearchCall.setOnClickListener(this);
		linearMail = (LinearLayout) view.findViewById(R.id.linearMail);
		linearMail.setOnClickListener(this);
		linearRolodex = (LinearLayout) view.findViewById(R.id.linearRolodex);
		linearRolodex.setOnClickListener(this);
		linearCheckInOut = (LinearLayout) view.findViewById(R.id.linearCheckInOut);
		linearCheckInOut.setOnClickListener(this);
		linearLogout = (LinearLayout) view.findViewById(R.id.linearLogout);
		linearLogout.setOnClickListener(this);
		linearAccount = (LinearLayout) view.findViewById(R.id.linearAccount);
		linearAccount.setOnClickListener(this);
		linearFutureSchedule = (LinearLayout) view.findViewById(R.id.linearFutureSchedule);
		linearFutureSchedule.setOnClickListener(this);

		// The logout button and the logout row both lead to the same switchToLogin call.
		btnLogout = (Button) view.findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(this);
		txtName = (TextView) view.findViewById(R.id.txtName);
		imgProfile = (ImageViewProgress) view.findViewById(R.id.imgProfile);
		imgBg = (ImageView) view.findViewById(R.id.imgBg);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so the header views exist and are filled on first display.
		notifyImageUpdate();
	}

	@Override
	public void onClick(View v) {
		// Every entry takes the same two steps, switching the content screen and then closing the
		// drawer; any id not listed falls to the default and nothing happens.
		switch (v.getId()) {
		case R.id.btnLogout:
			// calling method to switch to login and logout
			((MainFragmentActivity) getActivity()).switchToLogin();

			// closing drawer
			((MainFragmentActivity) getActivity()).closeDrawer();

			break;
		case R.id.linearAccount:
			// calling method to switch to my account fragment
			((MainFragmentActivity) getActivity()).switchToMyAccount();
			// closing drawer
			((MainFragmentActivity) getActivity()).closeDrawer();
			break;
		case R.id.linearCheckInOut:
			// calling method to switch to checkIn checkOut fragment
			((MainFragmentActivity) getActivity()).switchToCheckInOut();
			// closing drawer
			((MainFragmentActivity) getActivity()).closeDrawer();
			break;
		case R.id.linearDashboard:
			// calling method to switch to dashbaord fragment
			((MainFragmentActivity) getActivity()).switchToDashboard();
			// closing drawer
			((MainFragmentActivity) getActivity()).closeDrawer();
			break;
		case R.id.linearFutureSchedule:
			// calling method to switch to future schedule fragment
			((MainFragmentActivity) getActivity()).switchToFutureSchedule();
			// closing drawer
			((MainFragmentActivity) getActivity()).closeDrawer();
			break;
		case R.id.linearLogout:
			// calling method to switch to login and logout
			((MainFragmentActivity) getActivity()).switchToLogin();
			// closing drawer
			((MainFragmentActivity) getActivity()).closeDrawer();
			break;
		case R.id.linearMail:
			// calling method to switch to mail fragment
			((MainFragmentActivity) getActivity()).switchToMail();
			// closing drawer
			((MainFragmentActivity) getActivity()).closeDrawer();
			break;
		case R.id.linearManageAppointment:
			// calling method to switch to manage appointment fragment
			((MainFragmentActivity) getActivity()).switchToManageAppointment();
			// closing drawer
			((MainFragmentActivity) getActivity()).closeDrawer();
			break;
		case R.id.linearRolodex:
			// calling method to switch to rolodex fragment
			((MainFragmentActivity) getActivity()).switchToRolodex();
			// closing drawer
			((MainFragmentActivity) getActivity()).closeDrawer();
			break;
		case R.id.linearSearchCall:
			// calling method to switch to search call fragment
			((MainFragmentActivity) getActivity()).switchToSearchCall();
			// closing drawer
			((MainFragmentActivity) getActivity()).closeDrawer();
			break;

		default:
			break;
		}
	}

	/**
	 * Notify Profile Updation
	 */
	public void notifyImageUpdate() {
		// The mail count is refreshed on each call, so after either the profile or the mail count
		// changes, a caller only needs this one method.
		setMailCountInTextView();
		// The null checks let the method run before onViewCreated without failing; the header is
		// then left empty until onActivityCreated calls the method again with the views in place.
		if (txtName != null)
			txtName.setText(Utility.filter(QueryDatabase.getInstance().getNameFromUser(PreferenceData.getUserId())));
		if (imgProfile != null) {
			// Posting queues the database lookup and the image request to run later on the UI
			// thread instead of inside the current call.
			imgProfile.post(new Runnable() {
				@Override
				public void run() {
					final String dbUrl = QueryDatabase.getInstance().getProfilePictureFromUser(PreferenceData.getUserId());
					new ImageLoader(getActivity()).displayImageFromUrl(dbUrl, imgProfile,
							R.drawable.ic_default_profile_blue, new RoundedImageBuilder(
									RoundedImageBuilder.RoundImageTypeEnum.TYPE_ROUND, 0), new OnImageLoadedInterface() {

								@Override
								public void onImageLoaded() {
									// Reads the file that FileCache keeps for the same address, so
									// the background shows the same picture as the profile;
									// BitmapFactory.decodeFile returns null for a file it cannot
									// decode, which clears the background.
									if (imgBg != null) {
										imgBg.setImageBitmap(BitmapFactory.decodeFile(FileCache.getFile(dbUrl)
												.getAbsolutePath()));
									}
								}
							}, 0);

				}
			});

		}

	}

	// setting mail count in text view
	private void setMailCountInTextView() {
		if (txtMailCount != null) {
			String mailcount = PreferenceData.getMailCount();

			// showing mail count only when it is a positive number
			if (Utility.isNotEmpty(mailcount)) {
				try {
					// Worked cases: "5" parses to 5 and is shown; "0" or "-2" hides the badge and
					// clears its text.
					if (Integer.parseInt(mailcount) > 0) {
						txtMailCount.setVisibility(View.VISIBLE);
						txtMailCount.setText(mailcount);
					} else {
						txtMailCount.setVisibility(View.GONE);
						txtMailCount.setText("");
					}
				} catch (NumberFormatException e) {
					txtMailCount.setVisibility(View.VISIBLE);
					txtMailCount.setText(mailcount);
					e.printStackTrace();
				}

			} else {
				// Hidden and cleared when the stored count fails the isNotEmpty check, so no stale
				// number stays visible.
				txtMailCount.setVisibility(View.GONE);
				txtMailCount.setText("");
			}

		}
	}

}
