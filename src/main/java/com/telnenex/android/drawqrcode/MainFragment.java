/*
 * Runs the main screen of a hand-drawn QR code tool: it encodes the entered text into a QR
 * BitMatrix on a background QrEncodeTask, renders that matrix in one of three draw styles on a
 * QrBitmapTask, shows a difficulty rating, and saves or shares the rendered image. Listener
 * classes call back into its package-private fields and methods, so contentInput, qrCode, drawType
 * and errorLevel are shared state. One reference is kept per task kind, and starting a new task
 * cancels an unfinished previous one. The instance is retained across configuration changes, and
 * onPause stores the text, draw style and error level in the "data" preferences that onCreateView
 * reads back.
 */
package com.telnenex.android.drawqrcode;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainFragment extends Fragment implements
		NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Single-letter codes for draw styles 0, 1 and 2; they prefix saved file names and suffix
	 * analytics event names.
	 */
	private static final String DRAW_TYPE_NORMAL = "N", DRAW_TYPE_DIVIDE = "D",
			DRAW_TYPE_GLEAN = "G";

	/**
	 * Tasks in flight; each is replaced, and an unfinished one cancelled, whenever a new one
	 * starts.
	 */
	private QrEncodeTask encodeTask;
	private QrBitmapTask renderTask;
	BitMatrix qrCode;
    ErrorCorrectionLevel errorLevel;
	EditText contentInput;
	private TextView contentText;
	Button encodeButton;
    private Button saveButton, shareButton;
	ImageView qrImageView;
    private RadioGroup drawTypeGroup;
	private TextView sizeText;
	private RatingBar starRating, extraStarRating;
	/**
	 * 0 normal, 1 divide, 2 glean, as set by DrawTypeListener; 1 matches the default read from
	 * preferences.
	 */
	int drawType = 1;
	/**
	 * Set on the first share, so the temp-directory task runs once per fragment instance and,
	 * because the instance is retained, not again after a rotation.
	 */
	private boolean tempDirCleaned = false;

	private void cancelEncodeTask() {
		// A finished task stays referenced; only a pending or running one is cancelled with
		// interruption and dropped.
		if (encodeTask != null && encodeTask.getStatus() != AsyncTask.Status.FINISHED) {
			encodeTask.cancel(true);
			encodeTask = null;
		}
	}

	// Maps the module count of the code to a difficulty shown as stars
	void updateRating(int size) {
		int rating;
		// QR sizes grow by 4 modules per version starting at 21, so this yields the version
		// number: 21 gives 1, 25 gives 2, 177 gives 40.
		rating = (size - 21) / 4 + 1;
		extraStarRating.setVisibility(View.GONE);
		starRating.setNumStars(5);
		// setNumStars keeps the old maximum; 120 divides every star count below, so whole ratings
		// stay exact.
		starRating.setMax(120);
		// Levels above 4 are compressed: 5 to 8 add one star per two levels, 9 to 16 one per four,
		// and 17 to 32 one per eight. For size 41 the level is 6, which becomes 2 and shows 5 of 6
		// stars.
		if (rating <= 4) {
			starRating.setRating(rating);
		} else if (rating <= 8) {
			starRating.setNumStars(6);
			rating -= 4;
			starRating.setRating(4 + rating / 2);
		} else if (rating <= 16) {
			starRating.setNumStars(8);
			rating -= 8;
			starRating.setRating(6 + rating / 4);
		} else if (rating <= 32) {
			starRating.setNumStars(10);
			rating -= 16;
			starRating.setRating(8 + rating / 8);
		} else {
			// Beyond level 32 the main bar is full and the overflow appears as extra stars: size
			// 177 gives level 40, shown as 10 stars plus 8 extra.
			starRating.setNumStars(10);
			starRating.setRating(10);
			extraStarRating.setVisibility(View.VISIBLE);
			rating -= 32;
			extraStarRating.setNumStars(rating);
			extraStarRating.setRating(rating);
		}
		sizeText.setText(String.valueOf(size) + '*' + String.valueOf(size));
	}

	private void scanMediaFile(File file) {
		// Registers the written file with the media scanner, so gallery apps list it without
		// waiting for a rescan.
		MediaScannerConnection.scanFile(getActivity()
				.getApplicationContext(), new String[] { file
				.getAbsolutePath() }, null, null);
	}

	void encodeText(String encodeInputStr) {
		// Null or empty text is ignored; otherwise the old encode task is cancelled before the new
		// one starts, and the shown content updates at once instead of when encoding ends.
		if (!TextUtils.isEmpty(encodeInputStr)) {
			cancelEncodeTask();
			encodeTask = new QrEncodeTask(this);
			encodeTask.execute(encodeInputStr);
			contentText.setText(encodeInputStr);
		}
	}

	private void showSavedSnackbar(String message, File saveFile) {
		Snackbar snackbar = Snackbar.make(getActivity().findViewById(
				R.id.main_content), message, Snackbar.LENGTH_LONG);
		snackbar.setAction(R.string.snack_view_action, new ViewImageClickListener(this,
				saveFile));
		snackbar.show();
	}

	private String sanitizeFileName(String rawFileName) {
		// Replaces slash, asterisk, question mark, dot, pipe, colon, double quote, ampersand,
		// space, tab and line breaks with underscores, so "a.b/c d" becomes "a_b_c_d".
		return rawFileName.replaceAll("[\\/*?.|:\"& \t\n\r]", "_");
	}

	/**
	 * Re-encodes the displayed content rather than the input field, so unsubmitted edits in the
	 * field are not picked up.
	 */
	final void encodeCurrentText() {
		encodeText(contentText.getText().toString());
	}

	void showErrorSnackbar(int stringId) {
		Snackbar.make(getActivity().findViewById(R.id.main_content), stringId,
				Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * Shared by the navigation drawer and the options menu; it returns false for any other item so
	 * each caller can fall back.
	 */
	private boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_help:
			openHelp();
			return true;
		case R.id.menu_force_update:
			UmengUpdateAgent.forceUpdate(getActivity());
			return true;
		}
		return false;
	}

	private void cancelRenderTask() {
		if (renderTask != null && renderTask.getStatus() != AsyncTask.Status.FINISHED) {
			renderTask.cancel(true);
			renderTask = null;
		}
	}

	final void startRenderTask() {
        cancelRenderTask();
        renderTask = new QrBitmapTask(this);
        // Renders whatever matrix qrCode holds at call time, using the current drawType.
        renderTask.execute(qrCode);
        }

	final void saveImage() {
        // Expects the image view to hold a BitmapDrawable, that is, a finished render; the cast
        // fails otherwise.
        Bitmap drawnBitmap = ((BitmapDrawable) qrImageView.getDrawable()).getBitmap();
        String fileNameString = buildFileName();
        File saveFile = new File(getSaveDir(), fileNameString);
        try {
                if (QrBitmapUtils.saveBitmap(drawnBitmap, saveFile.toString())) {
                        showSavedSnackbar(getActivity().getResources().getText(
                                R.string.snack_saved)
                                + fileNameString, saveFile);
                        scanMediaFile(saveFile);
                }
        } catch (Exception e) {
                e.printStackTrace();
                String errorString = "saveImage:saveImage Failed." + getDrawTypeSuffix();
                if (saveFile != null) {
                        errorString += saveFile.getAbsolutePath();
                }
                MobclickAgent.reportError(getActivity(), errorString);
                MobclickAgent.reportError(getActivity(), e);
                showErrorSnackbar(R.string.snack_cannot_save);
        }
        // Logged on both the success path and the failure path.
        MobclickAgent.onEvent(getActivity(), "saveImage" + getDrawTypeSuffix());
        }

	final void shareImage() {
        Bitmap drawnBitmap = ((BitmapDrawable) qrImageView.getDrawable()).getBitmap();
        // Written to app-specific external storage rather than the public save folder, under the
        // same kind of name a saved image gets.
        File saveFile = new File(getShareDir(), buildFileName());
        boolean imageSaved = false;
        try {
            imageSaved = QrBitmapUtils.saveBitmap(drawnBitmap, saveFile.toString());
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getActivity(), e);
        }
        // A thrown exception leaves imageSaved false, so both a false return and an exception end
        // up here.
        if (!imageSaved) {
            showErrorSnackbar(R.string.snack_cannot_save);
            String errorString = "shareImage:saveImage Failed." + getDrawTypeSuffix();
            if (saveFile != null) {
                errorString += saveFile.getAbsolutePath();
            }
            MobclickAgent.reportError(getActivity(), errorString);
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // Passes a file Uri of the written image and lets the user pick the target app from a
            // chooser.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveFile));
            startActivity(Intent.createChooser(shareIntent, getActivity().getResources().getString(R.string.share_to)));
            MobclickAgent.onEvent(getActivity(), "shareImage" + getDrawTypeSuffix());
        }
    }

	private String buildFileName() {
		StringBuilder nameBuilder = new StringBuilder();
		switch (drawType) {
		case 0:
			nameBuilder.append(DRAW_TYPE_NORMAL).append('_');
			break;
		case 1:
			nameBuilder.append(DRAW_TYPE_DIVIDE).append('_');
			break;
		case 2:
			nameBuilder.append(DRAW_TYPE_GLEAN).append('_');
			break;
		default:
			break;
		}
		String contentString = contentText.getText().toString().trim();
		if (contentString.startsWith("http://")) {
			contentString = contentString.substring(7);
		}
		int length = contentString.length() >= 7 ? 7 : contentString.length();
		nameBuilder.append(sanitizeFileName(contentString.substring(0, length)
				.trim())).append('_');
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		nameBuilder.append(formatter.format(date)).append(".png");
		return nameBuilder.toString();
	}

	private File getSaveDir() {
		String dirString = getActivity().getResources().getString(
				R.string.save_folder);
		// A folder named by the save_folder string at the root of external storage, created when
		// first used.
		File dir = new File(Environment.getExternalStorageDirectory(), dirString);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private File getShareDir() {
		File shareDir = getActivity().getExternalFilesDir("sharetemp");
		if (!tempDirCleaned) {
			new ShareTempCleaner().execute(shareDir);
			tempDirCleaned = true;
		}
		return shareDir;
	}

	final String getDrawTypeSuffix() {
		String drawTypeSuffix;
		// Tags analytics event names; an out-of-range drawType yields no suffix.
		switch (drawType) {
		case 1:
			drawTypeSuffix = "_" + DRAW_TYPE_DIVIDE;
			break;
		case 2:
			drawTypeSuffix = "_" + DRAW_TYPE_GLEAN;
			break;
		case 0:
			drawTypeSuffix = "_" + DRAW_TYPE_NORMAL;
			break;
		default:
			drawTypeSuffix = "";
			break;
		}
		return drawTypeSuffix;
	}

	private String getVersionLabel() {
		// Stays null if the package lookup fails, which leaves the version text blank.
		String version = null;
		PackageManager pm = getActivity().getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
			version = "V " + pInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private void openHelp() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), HelpActivity.class);
		startActivity(intent);
	}

	private void closeDrawer() {
		DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(
				R.id.drawer_layout);
		drawerLayout.closeDrawer(Gravity.START);
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getApplicationContext().getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			// Uses the focused view's window token; HIDE_NOT_ALWAYS leaves the keyboard up if it
			// was forced open.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		boolean handled = handleMenuItem(item);
		// The drawer closes only for items this fragment handled.
		if (handled) {
			closeDrawer();
		}
		return handled;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps fields and running tasks across configuration changes; only the views are rebuilt
		// here.
		setRetainInstance(true);
		View view = inflater.inflate(R.layout.fragment_main, container, false);

		contentInput = (EditText) view.findViewById(R.id.content_edit);
		contentInput.addTextChangedListener(new InputWatcher(this));
		encodeButton = (Button) view.findViewById(R.id.encode);
		// Enabled only when the input already holds text at creation.
		encodeButton.setEnabled(!TextUtils.isEmpty(contentInput.getText()
				.toString()));
		encodeButton.setOnClickListener(new EncodeClickListener(this));
		SharedPreferences settings = getActivity().getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// Read with a default of 1; values outside 0 to 2 fall back to the divide button in the
		// switch below.
		drawType = settings.getInt("drawtype", 1);
		int drawTypeId;
		switch (drawType) {
		case 1:
			drawTypeId = R.id.draw_divide_button;
			break;
		case 0:
			drawTypeId = R.id.draw_normal_button;
			break;
		case 2:
			drawTypeId = R.id.draw_glean_button;
			break;
		default:
			drawTypeId = R.id.draw_divide_button;
			break;
		}
		final RadioButton drawTypeButton = (RadioButton) view
				.findViewById(drawTypeId);
		// Checked before the group's listener is attached, so restoring the saved style does not
		// fire DrawTypeListener and start an extra render.
		drawTypeButton.setChecked(true);
		drawTypeGroup = (RadioGroup) view.findViewById(R.id.draw_type);
		drawTypeGroup.setOnCheckedChangeListener(new DrawTypeListener(this));

        contentText = (TextView) view.findViewById(R.id.content);
        qrImageView = (ImageView) view.findViewById(R.id.qr_image);
        sizeText = (TextView) view.findViewById(R.id.qrcode_size);
        starRating = (RatingBar) view.findViewById(R.id.ratingbar);
        extraStarRating = (RatingBar) view.findViewById(R.id.ratingbar_extra);

        saveButton = (Button) view.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new SaveClickListener(this));
        shareButton = (Button) view.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new ShareClickListener(this));

        String defaultInput;
        // Content comes from saved state after recreation, else from preferences, else from the
        // input's hint, so the first launch encodes the hint text.
        if (savedInstanceState != null) {
            defaultInput = savedInstanceState.getString("content");
        } else {
            defaultInput = settings.getString("content", "");
            if (TextUtils.isEmpty(defaultInput)) {
                defaultInput = contentInput.getHint().toString();
            }
        }
        contentText.setText(defaultInput);

        setHasOptionsMenu(true);
        NavigationView navView = (NavigationView) getActivity().findViewById(
                R.id.navigation_view);
        navView.setNavigationItemSelectedListener(this);
        // Preferences store the level's bit value, with L as the default.
        errorLevel = ErrorCorrectionLevel.forBits(settings.getInt("errorCorrectLevel",
                ErrorCorrectionLevel.L.getBits()));
        View headerView = navView.inflateHeaderView(R.layout.nav_header);
        int errorLevelId;
        switch (errorLevel) {
        case L:
            errorLevelId = R.id.errorLevelL;
            break;
        case M:
            errorLevelId = R.id.errorLevelM;
            break;
        case Q:
        // Q and H share one button, so a stored H shows with the Q button checked.
        case H:
            errorLevelId = R.id.errorLevelQ;
            break;
        default:
            errorLevelId = R.id.errorLevelL;
            break;
        }

        RadioButton errorButton = (RadioButton) headerView.findViewById(errorLevelId);
        errorButton.setChecked(true);
        TextView versionText = (TextView) headerView.findViewById(R.id.navit_version);
        versionText.setText(getVersionLabel());
        RadioGroup errorGroup = (RadioGroup) headerView.findViewById(R.id.errorLevelGroup);
        errorGroup.setOnCheckedChangeListener(new ErrorLevelChangeListener(this));

        // Starts encoding the restored content as soon as the view exists.
        encodeText(contentText.getText().toString());
        return view;
    }

	@Override
	public void onDestroyView() {
		// Stops both tasks before the views they would update are torn down.
		cancelRenderTask();
		cancelEncodeTask();
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleMenuItem(item)?true : super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

        MobclickAgent.onPageEnd("MainActivity");

        // Uses the same "data" file and keys that onCreateView reads; commit writes synchronously.
        SharedPreferences settings = getActivity().getSharedPreferences("data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("errorCorrectLevel", errorLevel.getBits());
        editor.putString("content", contentText.getText().toString());
        editor.putInt("drawtype", drawType);
        editor.commit();
    }

	@Override
	public void onResume() {
		super.onResume();


        MobclickAgent.onPageStart("MainActivity");
        }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the displayed content, which onCreateView prefers over preferences when the view
		// is recreated.
		outState.putString("content", contentText.getText().toString());
	}

}
