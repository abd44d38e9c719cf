/*
 * Runs the picture flow as a chain of activity results. choosePicture offers camera or gallery,
 * and the chosen picker returns a picture location to the onResult methods. doCrop then hands it
 * to a crop app or decodes it directly, and setPhoto stores the final bitmap, shows it and marks
 * it unsent. The camera path first creates a MediaStore entry, which setPhoto deletes on the next
 * camera or crop result, whether that step succeeded or was cancelled. sendAvatar later uploads
 * the stored bitmap once on a background thread.
 */
package de.melvono.cyreno.common_ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.melvono.cyreno.core.backend.CropOption;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lets the user take or pick a picture, crops it to a square avatar, shows it and
 * uploads it with sendAvatar().
 */
public class CFPictureFragment extends CFFragment {

	/**
	 * Request codes that route results in onActivityResult; an activity passed as starter must
	 * forward results carrying these same codes.
	 */
	public static final int PICK_FROM_CAMERA = 11116;
	public static final int CROP_FROM_CAMERA = 22226;
	public static final int PICK_FROM_FILE = 33336;
	private static final int AVATAR_SIZE = 200;

	protected Bitmap photo;
	/**
	 * True from setPhoto until sendAvatar starts an upload, so each picture is sent at most once.
	 */
	private boolean mPhotoUnsent;
	private ImageView mImageView;
	/** Starts the pickers and gets their results when set; else this fragment does. */
	private Activity mStarter;
	private Uri mImageUri;
	/** The camera writes into this entry; it is deleted once the picture is read. */
	private Uri mCameraUri;

	/**
	 * Offers camera or gallery. The picture ends in photo and is shown in imageView. With an
	 * activity, that activity must pass the results on to the onResult methods.
	 */
	public void choosePicture(ImageView imageView, Activity starter) {
		mImageView = imageView;
		mStarter = starter;
		String[] sources = {getString(R.string.picture_from_camera), getString(R.string.picture_from_file)};
		new AlertDialog.Builder(getActivity()).setTitle(R.string.picture_choose_title)
				.setItems(sources, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera: the picture is written to a fresh MediaStore entry
						// given as EXTRA_OUTPUT instead of coming back in the result.
						if (which == 0) {
							mCameraUri = getActivity().getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
							start(intent, PICK_FROM_CAMERA);
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							start(intent, PICK_FROM_FILE);
						}
					}
				}).show();
	}

	private void start(Intent intent, int requestCode) {
		if (mStarter != null) {
			mStarter.startActivityForResult(intent, requestCode);
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or crop step still goes through setPhoto(null), so the camera entry
		// is deleted while the previous photo is kept; a cancelled gallery pick leaves nothing to
		// clean.
		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == PICK_FROM_CAMERA || requestCode == CROP_FROM_CAMERA) {
				setPhoto(null);
			}
			return;
		}
		if (requestCode == PICK_FROM_CAMERA) {
			onResultPICK_FROM_CAMERA(data);
		} else if (requestCode == CROP_FROM_CAMERA) {
			onResultCROP_FROM_CAMERA(data);
		} else if (requestCode == PICK_FROM_FILE) {
			onResultPICK_FROM_FILE(data);
		}
	}

	public void onResultPICK_FROM_CAMERA(Intent data) {
		// The camera wrote to the entry passed as EXTRA_OUTPUT, so the picture is read from there
		// and data is not used.
		mImageUri = mCameraUri;
		doCrop();
	}

	public void onResultPICK_FROM_FILE(Intent data) {
		mImageUri = data.getData();
		doCrop();
	}

	public void onResultCROP_FROM_CAMERA(Intent data) {
		// With return-data set in doCrop, the cropped bitmap arrives in the "data" extra; a result
		// without extras is dropped and photo stays as it was.
		if (data.getExtras() != null) {
			setPhoto((Bitmap) data.getExtras().getParcelable("data"));
		}
	}

	/**
	 * Crops mImageUri with the crop app, letting the user choose when there are several. Without
	 * one the picture is taken uncropped.
	 */
	private void doCrop() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		if (apps.isEmpty()) {
			setPhoto(decode(mImageUri));
			return;
		}
		intent.setData(mImageUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("outputX", AVATAR_SIZE);
		intent.putExtra("outputY", AVATAR_SIZE);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		// Each option gets its own copy of the crop intent, pinned to one app by its component, so
		// the chooser below starts exactly that app.
		final List<CropOption> options = new ArrayList<CropOption>();
		for (ResolveInfo res : apps) {
			CropOption co = new CropOption();
			co.title = pm.getApplicationLabel(res.activityInfo.applicationInfo);
			co.icon = pm.getApplicationIcon(res.activityInfo.applicationInfo);
			co.appIntent = new Intent(intent);
			co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			options.add(co);
		}
		// With a single crop app there is nothing to choose, so it starts at once.
		if (options.size() == 1) {
			start(options.get(0).appIntent, CROP_FROM_CAMERA);
			return;
		}
		ArrayAdapter<CropOption> adapter = new ArrayAdapter<CropOption>(getActivity(), R.layout.crop_selector, options) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView != null ? convertView
						: getActivity().getLayoutInflater().inflate(R.layout.crop_selector, parent, false);
				((ImageView) v.findViewById(R.id.iv_icon)).setImageDrawable(getItem(position).icon);
				((TextView) v.findViewById(R.id.tv_name)).setText(getItem(position).title);
				return v;
			}
		};
		new AlertDialog.Builder(getActivity()).setTitle(R.string.picture_crop_title)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						start(options.get(which).appIntent, CROP_FROM_CAMERA);
					}
				}).show();
	}

	/**
	 * Reads the picture at uri, sampled down to about the avatar size.
	 */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			// Samples by the shorter side. A 1600x1200 picture gives 1200/200 = 6, which the
			// decoder rounds down to a power of two, 4, giving 400x300. A picture whose shorter
			// side is under 400 gives 1, full size.
			o.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / AVATAR_SIZE);
			o.inJustDecodeBounds = false;
			in = getActivity().getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, o);
			in.close();
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void setPhoto(Bitmap bitmap) {
		// Removing the camera entry before the null check means a cancel cleans it up just as a
		// success does.
		if (mCameraUri != null) {
			getActivity().getContentResolver().delete(mCameraUri, null, null);
			mCameraUri = null;
		}
		if (bitmap == null) {
			return;
		}
		photo = bitmap;
		mPhotoUnsent = true;
		if (mImageView != null) {
			mImageView.setImageBitmap(photo);
		}
	}

	/**
	 * Uploads a new photo off the UI thread; does nothing when there is none or it was sent.
	 */
	public void sendAvatar() {
		if (photo == null || !mPhotoUnsent) {
			return;
		}
		mPhotoUnsent = false;
		// The thread uploads this bitmap even if photo is replaced in the meantime.
		final Bitmap avatar = photo;
		new Thread(new Runnable() {
			@Override
			public void run() {
				mBoundService.sendAvatar(avatar);
			}
		}).start();
	}
}
