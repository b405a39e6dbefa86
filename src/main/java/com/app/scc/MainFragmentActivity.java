/*
 * Hosts every screen in one container and drives manual, periodic and company-change syncs.
 * switchFragment swaps fragments, records the tag in the static CURRENT_TOP and sets header and
 * drawer state from it, and onBackPressed reads that tag to guard unsaved edits. Sync paths upload
 * pending local records with SyncService.syncAll on an AsyncTask, then startSync wipes local data
 * and downloads again through SyncAtLogin. A thread living from onResume to onPause posts to
 * handler each minute, and handler runs the interval check on the main thread. Preferences hold
 * the shared state: login flag, last sync time, and current and previous company for rollback.
 */
package com.app.scc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanageaccount.ManageAccDetailsBillingLocationFragment;
import com.app.scc.fragmanageaccount.ManageAccDetailsOtherFragment;
import com.app.scc.fragmanageaccount.ManageAccDetailsViewFragment;
import com.app.scc.fragmanageaccount.ManageAccountEquipmentInvoiceViewFragment;
import com.app.scc.fragmanageaccount.ManageAccountFragment;
import com.app.scc.fragmanageaccount.ManageAccountPartsDialogFragment;
import com.app.scc.fragmanageaccount.ManageAccountingDetailsFragment;
import com.app.scc.fragmanageaccount.ManageServicePerformedDetailsFragment;
import com.app.scc.fragmanagereport.ManageReportEquipmentViewFragment;
import com.app.scc.fragmanagereport.ReportFragment;
import com.app.scc.fragment.ChangePasswordFragment;
import com.app.scc.fragment.CheckInOutFragment;
import com.app.scc.fragment.DashboardFragment;
import com.app.scc.fragment.ForgotFragment;
import com.app.scc.fragment.FutureScheduleFragment;
import com.app.scc.fragment.LoginFragment;
import com.app.scc.fragment.MailFragment;
import com.app.scc.fragment.ManageAppointmentFragment;
import com.app.scc.fragment.ManageJobDetailFragment;
import com.app.scc.fragment.MapFragment;
import com.app.scc.fragment.MyAccountFragment;
import com.app.scc.fragment.NavigationFragment;
import com.app.scc.fragment.ReceivePaymentPopupFragment;
import com.app.scc.fragment.RolodexFragment;
import com.app.scc.fragment.SearchCallFragment;
import com.app.scc.interfaces.CallBack;
import com.app.scc.jsonparser.ParserJobAppointmentIds;
import com.app.scc.model.ClsAppointment;
import com.app.scc.model.ClsCompany;
import com.app.scc.network.AsyncTaskCompleteListener;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.network.NetworkParam;
import com.app.scc.network.NetworkTask;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.service.SyncService;
import com.app.scc.sync.SyncAtLogin;
import com.app.scc.utility.ImageFilePath;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

/**
 * Registered in init as the click listener for the six header views; onClick routes each by view
 * id.
 */
public class MainFragmentActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Static, so it holds the drawer view of the most recently created instance; the open, close,
	 * lock and unlock helpers all do nothing while it is null.
	 */
	private static DrawerLayout drawer;

	private RelativeLayout relativeHeader, relativeMailCount;
	private LinearLayout linearNavMenu;
	private ImageView imgLeft, imgLeftArrow, imgRight, imgSync, imgExpandCollapse;
	private TextView txtTitle;
	private FrameLayout frmContainer;
	/**
	 * Tag of the top screen, set by switchFragment or setCurrentTop. switchFragment compares tags
	 * ignoring case, but onBackPressed uses exact equals against simple class names. While it is
	 * still empty no branch there matches and the default back behaviour applies.
	 */
	private static String CURRENT_TOP = "";

	private final static String TAG = "MainFragmentActivity";
	/**
	 * Holds only the latest sync task, overwritten by each checkSync variant, so onDestroy can
	 * cancel whatever sync is still running.
	 */
	private AsyncTask asyncTask;
	private TextView txtMailCount = null;
	/**
	 * Marks the appointment-id request so the shared asyncTaskCompleteListener can tell its
	 * response apart in both of its callbacks.
	 */
	private static final int REQ_GET_JOB_APPOINTMENT_IDS = 1001;
	/**
	 * Last value passed to setNavMenu; onConfigurationChanged reads it to decide whether the
	 * expand/collapse toggle may be shown after rotation.
	 */
	private boolean isMenuTemp = false;
	/**
	 * 10 * 60 * 1000 = 600000 ms. A background sync starts only when the current time minus the
	 * stored "pref_time" exceeds this value.
	 */
	public static long SYNC_INTERVAL = 10 * 60 * 1000; // 10 minutes
    public static long BG_SYNC_INTERVAL = 5 * 60 * 1000; // 5 minutes
	/**
	 * The periodic checker for the current resume; replaced in startSyncCheckThread and null until
	 * the first onResume.
	 */
	private MySyncCheckThread mySyncCheckThread;

	/**
	 * Lets code outside switchFragment set the tag that onBackPressed checks; unlike
	 * switchFragment, it changes neither header nor drawer state.
	 */
	public static void setCurrentTop(String currentTop) {
		CURRENT_TOP = currentTop;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fragment);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// init must run first, because setTheme and the screen switch below use the header and
		// drawer views it looks up.
		init();
		setTheme();

		// The stored login flag picks the first screen. Both switch methods pop the back stack
		// first, so the chosen screen becomes the root.
		if (!PreferenceData.getBoolean("pref_is_logged_in")) {
			switchToLogin();
		} else {
			switchToManageAppointment();
		}

		// The service is started on every create, and its isActivityRunning flag stays true until
		// onDestroy clears it.
		startService(new Intent(this, SyncService.class));
		SyncService.isActivityRunning = true;


        // Example: a "pref_time" stamp 11 minutes old gives 660000 > 600000, so a silent
        // background sync runs; at 9 minutes (540000) nothing happens until a later minute tick of
        // MySyncCheckThread.
        if (Utility.checkInternetConnection(this) && PreferenceData.getBoolean("pref_is_logged_in")) {
            if (System.currentTimeMillis() - PreferenceData.getLong("pref_time") > SYNC_INTERVAL) {
                Utility.log("TAG", "onCreate Sync Dialog Execute");
				checkSyncInBackground();
            }
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is cleared and the in-flight sync is cancelled before the broadcast, so the
		// service sees the activity as gone by the time it handles the "update_all" message.
		SyncService.isActivityRunning = false;
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
		// Tells the receiver of action com.app.scc.NOTIFY_SERVICE to update everything, with
		// "update_all" under the "message" extra.
		final Intent intent = new Intent("com.app.scc.NOTIFY_SERVICE");
		intent.putExtra("message", "update_all");
		sendBroadcast(intent);
	}

	private void init() {
		drawer = findViewById(R.id.drawer_layout);
		relativeHeader = findViewById(R.id.relativeHeader);
		linearNavMenu = findViewById(R.id.linearNavMenu);

		imgLeft = findViewById(R.id.imgLeft);
		imgLeft.setOnClickListener(this);

		imgLeftArrow = findViewById(R.id.imgLeftArrow);
		imgLeftArrow.setOnClickListener(this);

		imgRight = findViewById(R.id.imgRight);
		imgRight.setOnClickListener(this);

		txtTitle = findViewById(R.id.txtTitle);
		txtMailCount = findViewById(R.id.txtMailCount);
		relativeMailCount = findViewById(R.id.relativeMailCount);
		relativeMailCount.setOnClickListener(this);

		imgSync = findViewById(R.id.imgSync);
		imgSync.setOnClickListener(this);

		frmContainer = findViewById(R.id.frmContainer);
		imgExpandCollapse = findViewById(R.id.imgExpandCollapse);
		imgExpandCollapse.setOnClickListener(this);

		// Shows the unread-mail badge from the stored count as soon as the views exist, before any
		// sync has run.
		setMailCountInTextView();
	}

	/**
	 * Replaces the main container's content. Rules for header and drawer: login, forgot-password
	 * and change-password screens hide the header and lock the drawer. Appointments, search call
	 * and mail show the header and unlock the drawer. Every other tag shows the header with the
	 * drawer locked.
	 */
	public void switchFragment(Fragment fragment, String tag, boolean isAddToBackStack) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, fragment, tag);
		if (isAddToBackStack) {
			// Only screens added with true here can be popped back to; the root screens are
			// switched with false.
			ft.addToBackStack(null);
        }
		// commitAllowingStateLoss lets switches fired from async callbacks run after the state is
		// saved without throwing, at the cost of losing that transaction if the state is later
		// restored.
		ft.commitAllowingStateLoss();

		// Recorded before the checks. tag must not be null, since equalsIgnoreCase is called on
		// it.
		CURRENT_TOP = tag;
		if (tag.equalsIgnoreCase(LoginFragment.class.getSimpleName())) {
			lockDrawer();
			showHideHeaderView(false);
		} else if (tag.equalsIgnoreCase(ForgotFragment.class.getSimpleName())) {
			lockDrawer();
			showHideHeaderView(false);
		} else if (tag.equalsIgnoreCase(ChangePasswordFragment.class.getSimpleName())) {
			lockDrawer();
			showHideHeaderView(false);
		} else {
			showHideHeaderView(true);
			if (tag.equalsIgnoreCase(ManageAppointmentFragment.class.getSimpleName())) {
				unlockDrawer();
			} else if (tag.equalsIgnoreCase(SearchCallFragment.class.getSimpleName())) {
				unlockDrawer();
			} else if (tag.equalsIgnoreCase(MailFragment.class.getSimpleName())) {
				unlockDrawer();
			} else {
				lockDrawer();
			}
		}
	}

	/**
	 * Puts the job detail into the side pane frmContainer, not the main container, with a "1"
	 * suffix on the tag so it never collides with a main-screen tag. It is not added to the back
	 * stack, and plain commit() throws if called after the state is saved.
	 */
	public void switchToDetailsFragment(ClsAppointment clsAppointment, boolean isFromSearchCall) {
		ManageJobDetailFragment managerJobDetailFragment = new ManageJobDetailFragment();
		managerJobDetailFragment.setClsAppointment(clsAppointment);
		managerJobDetailFragment.setFromTempDisplay(true);
		if (isFromSearchCall) {
			// The search-call flag is set only when true, so otherwise the fragment keeps its own
			// default.
			managerJobDetailFragment.setFromSearchCall(isFromSearchCall);
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.frmContainer, managerJobDetailFragment, ManageJobDetailFragment.class.getSimpleName() + "1");
		ft.commit();
	}

	/**
	 * The fragment must be a DialogFragment or the cast throws ClassCastException. The fixed tag
	 * "dialog" is what popAll looks for when dismissing.
	 */
	public void showDialog(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		DialogFragment dialogFragment = (DialogFragment) fragment;
		dialogFragment.show(ft, "dialog");
	}

	/**
	 * Pops one entry; does nothing when the back stack is empty.
	 */
	public void goBack() {
		if (getSupportFragmentManager() == null) {
			return;
		}

		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Clears the whole back stack, including its bottom entry, and dismisses any dialog shown
	 * through showDialog. Each root switchTo method except change password calls this first, so
	 * the new screen starts a fresh stack.
	 */
	public void popAll() {
		if (getSupportFragmentManager() == null) {
			return;
		}

		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag("dialog");
		if (fragmentByTag != null) {
			((DialogFragment) fragmentByTag).dismiss();
		}
	}

	/**
	 * Returns null when no fragment carries the tag, so callers must check before casting or
	 * calling.
	 */
	public Fragment getFragmentFromTag(String tag) {
		if (getSupportFragmentManager() != null) {
			return getSupportFragmentManager().findFragmentByTag(tag);
		} else {
			return null;
		}
	}

	/**
	 * Posts to the UI thread, so it can be called from background threads. A String is shown as
	 * text and an Integer as a string resource id; any other type, or a null message or activity,
	 * shows nothing.
	 */
	public static void toast(final Activity activity, final Object msg) {
		if (activity == null || msg == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (msg instanceof String) {
					Toast.makeText(activity, (String) msg, Toast.LENGTH_SHORT).show();
				} else if (msg instanceof Integer) {
					Toast.makeText(activity, (Integer) msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shows the toast at once on the calling thread. Calls that pass this activity bind to the
	 * Activity overload above, because it is the more specific type.
	 */
	public static void toast(final Context context, final Object msg) {
		if (context == null) {
			return;
		}
		if (msg instanceof String) {
			Toast.makeText(context, (String) msg, Toast.LENGTH_SHORT).show();
		} else if (msg instanceof Integer) {
			Toast.makeText(context, (Integer) msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void openDrawer() {
		if (drawer == null) {
			return;
		}

		drawer.openDrawer(GravityCompat.START);
	}

	public void closeDrawer() {
		if (drawer == null) {
			return;
		}

		drawer.closeDrawer(GravityCompat.START);
	}

	/**
	 * LOCKED_CLOSED closes the drawer and stops swipes from opening it; unlockDrawer restores
	 * swiping.
	 */
	public void lockDrawer() {
		if (drawer == null) {
			return;
		}
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void unlockDrawer() {
		if (drawer == null) {
			return;
		}
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void onBackPressed() {
		// Looks the drawer up again instead of using the static field. An open drawer is closed
		// first, and no other back handling happens on that press.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			// With an empty back stack and a logged-in user, the screen is a root, so back asks
			// before finishing. A logged-out user at a root falls through to the tag checks below.
			if (getSupportFragmentManager() != null
					&& getSupportFragmentManager().getBackStackEntryCount() == 0 && PreferenceData.getBoolean("pref_is_logged_in")) {
				new AlertDialog.Builder(MainFragmentActivity.this)
						.setTitle(getResources().getString(R.string.alert_dialog_title))
						.setMessage(R.string.are_you_sure_you_want_to_exit_)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener ()
	                    {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        	finish();
	                        }
	                    })
						.setNegativeButton(R.string.cancel, null)
						.create().show();
			} else {
				// Each branch casts the fragment found under CURRENT_TOP to the class whose simple
				// name matched, so a tag must only ever be used for a fragment of that class. A
				// fragment that reports unsaved changes gets the save prompt instead of a pop.
				if (CURRENT_TOP.equals(ManageReportEquipmentViewFragment.class.getSimpleName())) {
					ManageReportEquipmentViewFragment fragByTag = (ManageReportEquipmentViewFragment) getFragmentFromTag(CURRENT_TOP);
					if (fragByTag != null && fragByTag.isChanged()) {
						showIsChangedAlert(fragByTag);
					} else {
						super.onBackPressed();
					}
				} else if (CURRENT_TOP.equals(ReportFragment.class.getSimpleName())) {
					ReportFragment reportFragment = (ReportFragment) getFragmentFromTag(CURRENT_TOP);
					if (reportFragment != null && reportFragment.isChanged()) {
						showIsChangedAlert(reportFragment);
					} else {
						super.onBackPressed();
					}
				} else if (CURRENT_TOP.equals(ManageAccountingDetailsFragment.class.getSimpleName())) {
					ManageAccountingDetailsFragment fragByTag = (ManageAccountingDetailsFragment) getFragmentFromTag(CURRENT_TOP);
					if (fragByTag != null && fragByTag.isChanged()) {
						showIsChangedAlert(fragByTag);
					} else {
						super.onBackPressed();
					}
				} else if (CURRENT_TOP.equals(ManageAccDetailsViewFragment.class.getSimpleName())) {
					ManageAccDetailsViewFragment fragByTag = (ManageAccDetailsViewFragment) getFragmentFromTag(CURRENT_TOP);
					if (fragByTag != null && fragByTag.isChanged()) {
						showIsChangedAlert(fragByTag);
					} else {
						super.onBackPressed();
					}
				} else if (CURRENT_TOP.equals(ManageAccDetailsBillingLocationFragment.class.getSimpleName())) {
					ManageAccDetailsBillingLocationFragment fragByTag = (ManageAccDetailsBillingLocationFragment) getFragmentFromTag(CURRENT_TOP);
					if (fragByTag != null && fragByTag.isChanged()) {
						showIsChangedAlert(fragByTag);
					} else {
						super.onBackPressed();
					}
				} else if (CURRENT_TOP.equals(ManageAccDetailsOtherFragment.class.getSimpleName())) {
					ManageAccDetailsOtherFragment fragByTag = (ManageAccDetailsOtherFragment) getFragmentFromTag(CURRENT_TOP);
					if (fragByTag != null && fragByTag.isChanged()) {
						showIsChangedAlert(fragByTag);
					} else {
						super.onBackPressed();
					}
				} else if (CURRENT_TOP.equals(ManageAccountEquipmentInvoiceViewFragment.class.getSimpleName())) {
					ManageAccountEquipmentInvoiceViewFragment fragByTag = (ManageAccountEquipmentInvoiceViewFragment) getFragmentFromTag(CURRENT_TOP);
					if (fragByTag != null && fragByTag.isChanged()) {
						showIsChangedAlert(fragByTag);
					} else {
						super.onBackPressed();
					}
				} else if (CURRENT_TOP.equals(ManageServicePerformedDetailsFragment.class.getSimpleName())) {
					ManageServicePerformedDetailsFragment fragByTag = (ManageServicePerformedDetailsFragment) getFragmentFromTag(CURRENT_TOP);
					if (fragByTag != null && fragByTag.isChanged()) {
						showIsChangedAlert(fragByTag);
					} else {
						super.onBackPressed();
					}
				} else if (CURRENT_TOP.equals(ManageAccountPartsDialogFragment.class.getSimpleName())) {
					ManageAccountPartsDialogFragment fragByTag = (ManageAccountPartsDialogFragment) getFragmentFromTag(CURRENT_TOP);
					if (fragByTag != null && fragByTag.isChanged()) {
						showIsChangedAlert(fragByTag);
					} else {
						super.onBackPressed();
					}
				} else if (CURRENT_TOP.equals(ManageAccountFragment.class.getSimpleName())) {
					ManageAccountFragment fragByTag = (ManageAccountFragment) getFragmentFromTag(CURRENT_TOP);
					if (fragByTag != null && fragByTag.isChanged()) {
						showIsChangedAlert(fragByTag);
					} else {
						super.onBackPressed();
					}
				} else if (CURRENT_TOP.equals(ReceivePaymentPopupFragment.class.getSimpleName())) {
					ReceivePaymentPopupFragment fragByTag = (ReceivePaymentPopupFragment) getFragmentFromTag(CURRENT_TOP);
					if (fragByTag != null && fragByTag.isChanged()) {
						showIsChangedAlert(fragByTag);
					} else {
						super.onBackPressed();
					}
				} else if (CURRENT_TOP.equals(MapFragment.class.getSimpleName())) {
					// For the map, back first leaves full screen through
					// showHideHeaderAndStatusbar; only a press outside full screen pops.
					MapFragment fragByTag = (MapFragment) getFragmentFromTag(CURRENT_TOP);
					if (fragByTag != null && fragByTag.isFullScreen) {
						fragByTag.showHideHeaderAndStatusbar();
					} else {
						super.onBackPressed();
					}
				} else
					super.onBackPressed();
			}
		}
	}

	/**
	 * Button 1 calls the fragment's own save entry point, which for the accounting details is
	 * saveAllData(false), and does not pop here. Button 2 drops the changes and goes back.
	 */
	private void showIsChangedAlert(final Fragment fragment) {
		ProgressDialogUtility.showAlertWithClickEvent(this, R.string.alert_dialog_title,
				R.string.alert_would_you_like_to_save_the_changes_you_have_made, false,
				true, new ProgressDialogUtility.OnDialogButtonClick() {
					@Override
					public void onDialogButtonClick(int button) {
						if (button == 1) {
							if (fragment instanceof ManageReportEquipmentViewFragment) {
								((ManageReportEquipmentViewFragment) fragment).onClickBtnSave();
							} else if (fragment instanceof ReportFragment) {
								((ReportFragment) fragment).onClickBtnSave();
							} else if (fragment instanceof ManageAccountingDetailsFragment) {
								((ManageAccountingDetailsFragment) fragment).saveAllData(false);
							} else if (fragment instanceof ManageAccDetailsViewFragment) {
								((ManageAccDetailsViewFragment) fragment).onClickImgSave();
							} else if (fragment instanceof ManageAccDetailsBillingLocationFragment) {
								((ManageAccDetailsBillingLocationFragment) fragment).onClickBtnSave();
							} else if (fragment instanceof ManageAccDetailsOtherFragment) {
								((ManageAccDetailsOtherFragment) fragment).onClickImgSave();
							} else if (fragment instanceof ManageAccountEquipmentInvoiceViewFragment) {
								((ManageAccountEquipmentInvoiceViewFragment) fragment).onClickBtnSave();
							} else if (fragment instanceof ManageServicePerformedDetailsFragment) {
								((ManageServicePerformedDetailsFragment) fragment).onClickBtnSave();
							} else if (fragment instanceof ManageAccountPartsDialogFragment) {
								((ManageAccountPartsDialogFragment) fragment).onClickBtnSave();
							} else if (fragment instanceof ManageAccountFragment) {
								((ManageAccountFragment) fragment).onClickBtnSave();
							} else if (fragment instanceof ReceivePaymentPopupFragment) {
								((ReceivePaymentPopupFragment) fragment).onClickBtnSave();
							}
						} else if (button == 2) {
							ProgressDialogUtility.dismiss();
							// Calls AppCompatActivity's back handling directly and skips the
							// unsaved-change checks of this class's override, so a fragment that
							// still reports changes does not raise this prompt again.
							MainFragmentActivity.super.onBackPressed();
						}
					}
				}, R.string.yes, R.string.no);
	}

	public void showHideHeaderView(boolean isVisible) {
		if (relativeHeader != null) {
			relativeHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void setHeaderTitle(String title) {
		if (txtTitle != null) {
			txtTitle.setText(Utility.filter(title));
		}
	}

	/**
	 * true is menu mode: hamburger, company and sync buttons shown, drawer unlocked, side pane and
	 * its toggle hidden. false shows the back arrow instead, locks the drawer and offers the
	 * toggle, leaving the side pane's visibility as it was.
	 */
	public void setNavMenu(boolean isMenuTemp) {
		this.isMenuTemp = isMenuTemp;

		if (isMenuTemp) {
			imgLeft.setVisibility(View.VISIBLE);
			imgLeftArrow.setVisibility(View.GONE);

			imgRight.setVisibility(View.VISIBLE);
			imgSync.setVisibility(View.VISIBLE);

			unlockDrawer();
			setExpandCollapseBtnVisibility(View.GONE);
			setContainerViewVisibility(View.GONE);

		} else {
			imgLeft.setVisibility(View.GONE);
			imgLeftArrow.setVisibility(View.VISIBLE);

			imgRight.setVisibility(View.GONE);
			imgSync.setVisibility(View.GONE);

			lockDrawer();
			setExpandCollapseBtnVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps the toggle's icon in step with the pane: ic_merge while the pane is visible, ic_split
	 * while it is hidden.
	 */
	private void setContainerViewVisibility(int visibility) {
		frmContainer.setVisibility(visibility);
		setExpandCollapseDrawable(visibility == View.VISIBLE);
	}

	private void setExpandCollapseBtnVisibility(int visibility) {
		// The toggle appears only when VISIBLE is requested and the device is a tablet or in
		// landscape; a phone in portrait gets GONE even when VISIBLE is passed.
		if (visibility == View.VISIBLE && (Utility.isTablet(this) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			imgExpandCollapse.setVisibility(View.VISIBLE);
		} else {
			imgExpandCollapse.setVisibility(View.GONE);
		}
	}

	private void setExpandCollapseDrawable(boolean visible) {
		imgExpandCollapse.setImageResource(visible ? R.drawable.ic_merge : R.drawable.ic_split);
	}

	/**
	 * Reuses the right header image to show the map's screen-mode icon and makes it visible in
	 * both modes.
	 */
	public void setMapMenu(boolean isFullScreen) {
		imgRight.setVisibility(View.VISIBLE);

		if (isFullScreen) {
			imgRight.setImageResource(R.drawable.ic_full_screen);
		} else {
			imgRight.setImageResource(R.drawable.ic_normal_screen);
		}
	}

	private void setTheme() {
		if (relativeHeader != null) {
			String themeColor = PreferenceData.getThemeColor();
			// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
			// stored theme colour must be in a format it accepts, such as "#RRGGBB".
			relativeHeader.setBackgroundColor(Color.parseColor(themeColor));

			linearNavMenu.setBackgroundColor(Color.parseColor(themeColor));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utility.log("onConfigurationChanged : " + newConfig.orientation);
		// After any configuration change the side pane is hidden, and the toggle is re-evaluated
		// for the new orientation. In menu mode the toggle stays hidden.
		setContainerViewVisibility(View.GONE);
		setExpandCollapseBtnVisibility(!isMenuTemp ? View.VISIBLE : View.GONE);
	}

	public void switchToSearchCall() {
		popAll();
		switchFragment(new SearchCallFragment(), SearchCallFragment.class.getSimpleName(), false);
	}

	public void switchToManageAppointment() {
		popAll();
		switchFragment(new ManageAppointmentFragment(), ManageAppointmentFragment.class.getSimpleName(), false);
	}

	public void switchToMail() {
		popAll();
		switchFragment(new MailFragment(), MailFragment.class.getSimpleName(), false);
	}

	public void switchToDashboard() {
		popAll();
		switchFragment(new DashboardFragment(), DashboardFragment.class.getSimpleName(), false);
	}

	public void switchToFutureSchedule() {
		popAll();
		switchFragment(new FutureScheduleFragment(), FutureScheduleFragment.class.getSimpleName(), false);
	}

	public void switchToRolodex() {
		popAll();
		switchFragment(new RolodexFragment(), RolodexFragment.class.getSimpleName(), false);
	}

	public void switchToCheckInOut() {
		popAll();
		switchFragment(new CheckInOutFragment(), CheckInOutFragment.class.getSimpleName(), false);
	}

	public void switchToMyAccount() {
		popAll();
		switchFragment(new MyAccountFragment(), MyAccountFragment.class.getSimpleName(), false);
	}

	public void switchToLogin() {
		popAll();
		switchFragment(new LoginFragment(), LoginFragment.class.getSimpleName(), false);
	}

	public void switchToChangePassword() {
		// The only switch that neither pops nor starts a new stack; it is pushed so back returns
		// to the previous screen.
		switchFragment(new ChangePasswordFragment(), ChangePasswordFragment.class.getSimpleName(), true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeft:
			openDrawer();
			break;
		case R.id.imgRight:
			openCompanyDialog();
			break;
		case R.id.imgSync:
			syncDialog();
			break;
		case R.id.imgLeftArrow:
			// The header back arrow goes through onBackPressed, so it gets the same drawer, exit
			// and unsaved-change handling as the system back key.
			onBackPressed();
			break;
		case R.id.relativeMailCount:
			switchToMail();
			break;
		case R.id.imgExpandCollapse:
			if (frmContainer != null) {
				// Flips the side pane, and setContainerViewVisibility swaps the toggle icon to
				// match.
				setContainerViewVisibility(frmContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Index of the checked company, shared between the single-choice listener and the OK button.
	 * It is a field so the anonymous listeners can write to it.
	 */
	int selected = 0;

	/**
	 * A connection is required both when the dialog opens and again on OK. Names come from the
	 * local company table in list order, and the row whose id matches the current company,
	 * ignoring case, is pre-checked. Example: ids A, B, C with current B check row 1; no match
	 * leaves row 0.
	 */
	private void openCompanyDialog() {
		if (!Utility.checkInternetConnection(this)) {
			toast(this, "Internet connection required to change Company");
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select company");
		String companyId = PreferenceData.getCompanyId();
		selected = 0;
		final ArrayList<ClsCompany> list = QueryDatabase.getInstance().getCompanyData();

		String[] arr = new String[list.size()];
		int j = 0;
		for (ClsCompany clsCompany : list) {
			arr[j] = clsCompany.getCompanyName();
			if (clsCompany.getCompanyId().equalsIgnoreCase(companyId)) {
				selected = j;
			}
			j++;
		}

		builder.setSingleChoiceItems(arr, selected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selected = which;
			}
		});

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!Utility.checkInternetConnection(MainFragmentActivity.this)) {
					toast(MainFragmentActivity.this, "Internet connection required to change Company");
					return;
				}
				// The list captured here is the one the names were built from, so index selected
				// maps back to the same company.
				final ClsCompany clsCompany = list.get(selected);
				checkSync(clsCompany);
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// NOTE : do nothing
			}
		});
		builder.create().show();
	}

	/**
	 * With pending local records (checkForSync true), they are uploaded first behind a blocking
	 * progress dialog. Records still pending afterwards keep the current company and show an
	 * error. Otherwise, and directly when nothing was pending, the company is switched and a full
	 * reload follows.
	 */
	private void checkSync(final ClsCompany clsCompany) {
		if (QueryDatabase.getInstance().checkForSync()) {
			asyncTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					ProgressDialogUtility.show(MainFragmentActivity.this, "Syncing records, please wait...", false);
				}

				@Override
				protected Void doInBackground(Void... params) {
					SyncService.syncAll(MainFragmentActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					ProgressDialogUtility.dismiss();
					if (clsCompany == null) {
						Utility.log(TAG, "clsCompany is NULL, check this....");
						return;
					}
					if (QueryDatabase.getInstance().checkForSync()) {
						toast(MainFragmentActivity.this, "Sync error occured, please try again...");

					} else {
						// The current company is copied to the "_old" keys before being
						// overwritten, so the rollbacks in handler and startSync return to it.
						PreferenceData.storeValue("pref_company_id_old", PreferenceData.getCompanyId());
						PreferenceData.storeValue("pref_company_name_old", PreferenceData.getString("pref_company_name"));
						PreferenceData.setCompanyId(clsCompany.getCompanyId());
						PreferenceData.setCompanyName(clsCompany.getCompanyName());
						Utility.log(TAG, "Selected company id:" + clsCompany.getCompanyId());
						toast(MainFragmentActivity.this, "Company selected Successfully");
						// arg1 = 1 routes to the company-change branch of handler, which checks
						// for pending records once more before startSync.
						Message msg = new Message();
						msg.obj = clsCompany;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}.execute();
		} else {

			if (clsCompany == null) {
				Utility.log(TAG, "clsCompany is NULL, check this....");
				return;
			}
			PreferenceData.storeValue("pref_company_id_old", PreferenceData.getCompanyId());
			PreferenceData.storeValue("pref_company_name_old", PreferenceData.getString("pref_company_name"));
			PreferenceData.setCompanyId(clsCompany.getCompanyId());
			PreferenceData.setCompanyName(clsCompany.getCompanyName());
			Utility.log(TAG, "Selected company id:" + clsCompany.getCompanyId());
			toast(MainFragmentActivity.this, "Company selected Successfully");
			startSync();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1 for company change; 2 for the periodic sync check
			if (msg != null && msg.arg1 == 1) {
				// Button 1 goes on to startSync, which clears local records. Any other button
				// retries the upload through checkSync, with the company kept here because msg is
				// recycled once handleMessage returns.
				final ClsCompany company = (ClsCompany) msg.obj;
				if (QueryDatabase.getInstance().checkForSync()) {
					ProgressDialogUtility.showAlertWithClickEvent(MainFragmentActivity.this, R.string.sync, R.string.sync_problem, false, true, new ProgressDialogUtility.OnDialogButtonClick() {
						@Override
						public void onDialogButtonClick(int which) {
							if (which == 1) {
								startSync();
							} else {
								// The retry switches again from the old company, so a failed
								// change still rolls back to it.
								PreferenceData.setCompanyId(PreferenceData.getString("pref_company_id_old"));
								PreferenceData.setCompanyName(PreferenceData.getString("pref_company_name_old"));
								checkSync(company);
							}
						}
					}, R.string.ok, R.string.retry);

				} else {
					startSync();
				}
			} else if (msg != null && msg.arg1 == 2) {
                // A sync already running in SyncService makes this tick do nothing; the next tick
                // checks again.
                if (SyncService.syncing) {
                  return;
                }

                // Same online, logged-in and 600000 ms rule as in onCreate, applied once per
                // minute tick.
                if (Utility.checkInternetConnection(MainFragmentActivity.this) && PreferenceData.getBoolean("pref_is_logged_in")) {
                    if (System.currentTimeMillis() - PreferenceData.getLong("pref_time") > SYNC_INTERVAL) {
                        Utility.log("TAG", "msg handler Sync Dialog Execute");
                        checkSyncInBackground();
                    }
                }
            }
		}
	};

	/**
	 * The callback is set before the connection check; offline, the method returns with a toast
	 * and nothing is deleted. Only the three known results act, and any other string leaves
	 * preferences and screen unchanged.
	 */
	private void startSync() {
		SyncAtLogin syncAtLogin = new SyncAtLogin(MainFragmentActivity.this);

		syncAtLogin.setCallBack(new CallBack() {
			@Override
			public void onCall(Object msg) {
                String result = Utility.filter((String) msg);

                if (result.equalsIgnoreCase(SyncAtLogin.TOKEN_EXPIRED)) {

					// An expired token restores the previous company, clears the login flag and
					// shows the login screen.
					PreferenceData.setCompanyId(PreferenceData.getString("pref_company_id_old"));
					PreferenceData.setCompanyName(PreferenceData.getString("pref_company_name_old"));
					PreferenceData.storeValue("pref_is_logged_in", false);
					switchToLogin();

                } else if (result.equalsIgnoreCase(SyncAtLogin.SYNC_ERROR)) {

					// On a sync error the previous company is restored and the appointments screen
					// is shown again.
					PreferenceData.setCompanyId(PreferenceData.getString("pref_company_id_old"));
					PreferenceData.setCompanyName(PreferenceData.getString("pref_company_name_old"));
					switchToManageAppointment();

                } else if (result.equalsIgnoreCase(SyncAtLogin.SUCCESS)) {

					setMailCountInTextView();

					// After success the new company becomes the rollback point, so a later failure
					// returns here rather than to the earlier company.
					PreferenceData.storeValue("pref_company_id_old", PreferenceData.getCompanyId());
					PreferenceData.storeValue("pref_company_name_old", PreferenceData.getString("pref_company_name"));
					// Stamping "pref_time" restarts the 600000 ms window used by onCreate and the
					// minute ticks.
					PreferenceData.storeValue("pref_time", System.currentTimeMillis());
					switchToManageAppointment();
				}
			}
		});

		if (!Utility.checkInternetConnection(MainFragmentActivity.this)) {
			toast(MainFragmentActivity.this, "Internet connection required");
			return;
		}
		// Local records are deleted before the download. Both checkSync variants run
		// SyncService.syncAll before reaching this point.
		QueryDatabase.getInstance().deleteAllRecords();
		syncAtLogin.callChangeCompany(PreferenceData.getUserId(), PreferenceData.getCompanyId());
	}

	public void updateProfileImage() {
		// The fragment in fragNavigation must be a NavigationFragment or the cast throws.
		Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.fragNavigation);
		if (fragmentById != null) {
			((NavigationFragment) fragmentById).notifyImageUpdate();
		}
	}

	private void syncDialog() {
		// The stamp is written when the prompt appears, before the user answers, so even Cancel
		// holds off the periodic check for the next 600000 ms.
		PreferenceData.storeValue("pref_time", System.currentTimeMillis());
		ProgressDialogUtility.showAlertWithClickEvent(this, R.string.sync, R.string.sync_msg1, false, true, new ProgressDialogUtility.OnDialogButtonClick() {
			@Override
			public void onDialogButtonClick(int which) {
				if (which == 1) {
					checkSync();
				}
			}
		}, R.string.ok, R.string.cancel);
	}

	/**
	 * Uploads pending records if there are any, then always runs the full reload, whatever the
	 * upload left behind.
	 */
	private void checkSync() {
		if (QueryDatabase.getInstance().checkForSync()) {
			asyncTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					ProgressDialogUtility.show(MainFragmentActivity.this, "Syncing records, please wait...", false);
				}

				@Override
				protected Void doInBackground(Void... params) {
					SyncService.syncAll(MainFragmentActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					ProgressDialogUtility.dismiss();
					startSync();
				}
			}.execute();
		} else {
			startSync();
		}
	}

    /**
     * Silent variant: no progress dialog. After uploading any pending records it asks the server
     * for the job appointment ids, and asyncTaskCompleteListener decides whether to prompt. It
     * stamps no time itself, so a result with no changed jobs leaves the interval expired and the
     * next minute tick repeats the request.
     */
    private void checkSyncInBackground() {
        if (QueryDatabase.getInstance().checkForSync()) {
            asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    SyncService.syncAll(MainFragmentActivity.this);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    callJobAppointmentIds(PreferenceData.getUserId(), PreferenceData.getCompanyId());
                }
            }.execute();
        } else {
            callJobAppointmentIds(PreferenceData.getUserId(), PreferenceData.getCompanyId());
        }
    }

	/**
	 * Shared by the appointment-id requests. doBackGround replaces a successful response that has
	 * a result string and request code 1001 with the output of ParserJobAppointmentIds; any other
	 * response passes through unchanged.
	 */
	private AsyncTaskCompleteListener asyncTaskCompleteListener = new AsyncTaskCompleteListener() {
		@Override
		public ClsNetworkResponse doBackGround(ClsNetworkResponse response) {
			if (response.isSuccess() && response.getResult_String() != null) {
				if (response.getRequestCode() == REQ_GET_JOB_APPOINTMENT_IDS) {
					response = new ParserJobAppointmentIds(response).parse();
				}
			}
			return response;
		}

		@Override
		public void onTaskComplete(ClsNetworkResponse response) {
			// On success the mail badge and profile image are refreshed. Only a changed job record
			// stamps "pref_time" and asks whether to run startSync; button 1 accepts.
			if (response.isSuccess()) {
				if (response.getRequestCode() == REQ_GET_JOB_APPOINTMENT_IDS) {
					setMailCountInTextView();
					updateProfileImage();
                    if (response.isJobRecordChanged()) {
                        PreferenceData.storeValue("pref_time", System.currentTimeMillis());
                        ProgressDialogUtility.showAlertWithClickEvent(MainFragmentActivity.this, R.string.sync, R.string.job_record_has_been_changed_would_you_like_to_sync, false, true,
                                new ProgressDialogUtility.OnDialogButtonClick() {
                                    @Override
                                    public void onDialogButtonClick(int button) {
                                        if (button == 1)
                                            startSync();
                                    }
                                }, R.string.ok, R.string.cancel);

                    }
                }
			}

		}
	};

    /**
     * Both callers pass the user id, which is concatenated into the where clause. masterUserId is
     * used only for logging.
     */
    public void callJobAppointmentIds(String userId, String companyId) {
		Utility.log("Log", "Where from : UserId = " + userId);
		String masterUserId = QueryDatabase.getInstance().getColumnFromTable("MasterUserId", "Users", "UserId = " + userId);
		// Builds a non-multipart request with the appointment parameters for the given user and
		// company. It is sent to BuildConfig.BASE_URL plus the export path, tagged with request
		// code 1001 as a string, and the response returns through asyncTaskCompleteListener.
		NetworkTask networkLoader = new NetworkTask(this);
		networkLoader.setIsMultipart(false);
		networkLoader.setmCallback(asyncTaskCompleteListener);
		Utility.log("TAG", "UserId(Request) :: " + masterUserId + " == " + userId);
		networkLoader.setListParams(new NetworkParam().getAppointmentParam(userId, companyId));
		networkLoader.execute(BuildConfig.BASE_URL + "PointOfService/export-technician-job-appointment-ids", String.valueOf(REQ_GET_JOB_APPOINTMENT_IDS), false);
	}

	/**
	 * Badge rules: an empty stored count hides the badge. A number above zero is shown, for
	 * example "3". Zero or a negative number hides it. A value Integer.parseInt rejects, such as
	 * "12a", is shown exactly as stored.
	 */
	public void setMailCountInTextView() {
		Utility.log("TAG", "Executed setMailCountInTextView");
		if (txtMailCount != null) {
			String mailCount = PreferenceData.getMailCount();
			if (!Utility.isNotEmpty(mailCount)) {
				txtMailCount.setText("");
				setMailCountViewVIsibility(View.GONE);
				return;
			}

			try {
				int i = Integer.parseInt(mailCount);
				if (i > 0) {
					setMailCountViewVIsibility(View.VISIBLE);
					txtMailCount.setText(mailCount);
				} else {
					txtMailCount.setText("");
					setMailCountViewVIsibility(View.GONE);
				}
			} catch (NumberFormatException e) {
				txtMailCount.setText(mailCount);
				setMailCountViewVIsibility(View.VISIBLE);
				e.printStackTrace();
			}
		}
	}

	private void setMailCountViewVIsibility(int visibility) {
		if (relativeMailCount != null) {
			relativeMailCount.setVisibility(visibility);
		}
	}

	/**
	 * Stamps "pref_time" so the periodic check stays quiet while the prompt is open; button 1 runs
	 * startSync directly, with no upload step first.
	 */
	public void fullSyncRequestAfterCreateAddOn() {
		PreferenceData.storeValue("pref_time", System.currentTimeMillis());
		ProgressDialogUtility.showAlertWithClickEvent(MainFragmentActivity.this, R.string.sync,
				R.string.would_you_now_like_to_sync_to_download_the_new_job, false, false, new ProgressDialogUtility.OnDialogButtonClick() {
					@Override
					public void onDialogButtonClick(int button) {
						if (button == 1) {
							startSync();
						}
					}
				}, R.string.ok, R.string.cancel);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The checker runs only while the activity is in the foreground; onPause stops it.
		startSyncCheckThread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopSyncCheckThread();
	}

	private void startSyncCheckThread() {
		// Any earlier thread is stopped first, so this method never leaves two checkers running.
		stopSyncCheckThread();
		mySyncCheckThread = new MySyncCheckThread();
		mySyncCheckThread.start();
	}

	private void stopSyncCheckThread() {
		if (mySyncCheckThread != null) {
			// stopThread clears the flag and interrupts the one-minute sleep. join then blocks the
			// caller until the loop sees the cleared flag and exits, and an interrupt during the
			// join is ignored.
			mySyncCheckThread.stopThread();
			try {
				mySyncCheckThread.join();
			} catch (InterruptedException e) {

			}
		}
	}

	private class MySyncCheckThread extends Thread {
		/**
		 * Loop flag, set in the constructor and cleared by stopThread.
		 */
		boolean run = false;

		public MySyncCheckThread() {
			this.run = true;
		}

		public void stopThread() {
			this.run = false;
			this.interrupt();
		}

		@Override
		public void run() {
			super.run();

			// Each pass posts first and sleeps after, so a resume triggers a check at once.
			// Example: with a stamp 9.5 minutes old the first tick gives 570000, which is not
			// above 600000, and the tick a minute later runs the sync.
			while (run) {
				if (PreferenceData.getBoolean("pref_is_logged_in")) {
					Utility.log(TAG, "MySyncCheckThread wakes up!!!");
					Message msg = new Message();
					// arg1 = 2 selects the periodic branch of handler, where the interval and
					// login checks run on the main thread.
					msg.arg1 = 2;
					handler.sendMessage(msg);
				}
				try {
                    // 60000 ms, one minute between posts; an interrupt from stopThread ends the
                    // sleep early.
                    sleep(60000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only successful camera or gallery results are passed on to ImageFilePath; every
			// other result only reaches the base implementation.
			if (requestCode == ImageFilePath.REQUEST_CAMERA || requestCode == ImageFilePath.REQUEST_GALLERY)
				ImageFilePath.onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
