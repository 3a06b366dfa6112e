/*
 * Lets the logged-in user edit nickname, age and avatar, then submit them in one update request.
 * Nickname and age come from input dialogs. An avatar goes from photo picker to crop screen to an
 * in-memory bitmap, then a temporary JPEG, an upload-token request and a file upload, and ends by
 * storing the uploaded key. profileChanged and uploading are shared flags: saving is refused while
 * an upload runs and closes without a request when nothing changed. On success the edited user
 * goes to UserManager, an account-changed broadcast is sent and the screen finishes.
 */
package com.gartedor.free2017.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.gartedor.easyandroid.ui.imageview.TouchOverlayImageView;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.broadcast.Broadcasts;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.SingleResponse;
import com.gartedor.free2017.network.api.social.CommonApi;
import com.gartedor.free2017.network.api.user.UserApi;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.view.image.ImageMemoryCache;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.FileUtils;
import com.gartedor.free2017.util.ImageUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.ui.common.ImagePreviewActivity;
import com.gartedor.free2017.ui.view.image.crop.CropHelper;
import com.gartedor.free2017.ui.view.image.crop.CropImageActivity;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.qiqu.R;
import com.gartedor.tools.upload.UploadFile;
import com.gartedor.tools.upload.UploadTask;
import com.gartedor.tools.upload.UploadTaskListener;
import com.gartedor.tools.task.Task;
import com.gartedor.tools.task.TaskManager;
import com.gartedor.tools.photopicker.PhotoPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserProfileActivity extends ToolbarActivity implements View.OnClickListener {

	private static final String TAG = EditUserProfileActivity.class.getSimpleName();
	/**
	 * Request code that start passes to startActivityForResult, for the calling screen to match in
	 * its onActivityResult.
	 */
	public static final int REQUEST_CODE_EDIT_PROFILE = 0x1101;

	private User loginUser;//当前登录用户
	private String originalAvatarUrl;//原始用户头像
	private String nickname;
	private int age;
	/**
	 * Set only after an upload finishes. When non-empty it is sent as avatar by saveProfile and
	 * shown by the preview instead of the old URL.
	 */
	private String uploadedAvatarKey;//重新上传的头像url

	/**
	 * Set by the dialogs only when a value really differs, and by a finished avatar upload.
	 */
	private boolean profileChanged = false;//个人资料是否变化
	private boolean uploading = false;//是否正在上传头像

	private TouchOverlayImageView headImageView;
	private TextView nicknameView;
	private TextView genderView;
	private TextView ageView;
	private View coverView;
	private TextView uploadProgressView;//上传头像进度

	@Override
	protected int getMenuResId() {
		return R.menu.menu_edit_profile;
	}

	@Override
	public int getLayout() {
		return R.layout.act_edit_user_profile;
	}

	/**
	 * 请求上传图片的token
	 */
	private void requestUploadToken(final String localPath) {
		
		// The flag is raised before the request so saveProfile refuses to submit while the token
		// or upload is pending. The cover view covers the avatar meanwhile.
		uploading = true;
		coverView.setVisibility(View.VISIBLE);
		
		ApiCallback<DataResponse<String>> callback = new ApiCallback<DataResponse<String>>() {
			@Override
			public void onError(int errorCode, String error) {
				super.onError(errorCode, error);
				uploading = false;
				Logger.d(TAG, "lin----获取七牛token失败 onCancled");
				ToastHelper.getInstance().showError(R.string.upload_avatar_failed);
				
			}

			@Override
			public void onFinish(DataResponse<String> response) {
				super.onFinish(response);
				
				// An empty token is sent through onError, so it clears the flag and shows the same
				// toast as a failed request.
				if (TextUtils.isEmpty(response.getData())) {
					onError(0, "empty upload-token");
				} else {
					//上传图片
					uploadImage(response.getData(), localPath);
				}
			}
		};
		
		executeRequest(new CommonApi().getUploadToken(UserManager.getInstance().getLoginUserID(), 5, callback));
	}

	/**
	 * Reads the bitmap the crop screen left in ImageMemoryCache under key and shows it at once. It
	 * then writes the bitmap to a timestamp-named JPEG in the temp directory and starts the
	 * token-then-upload chain with that path.
	 */
	private void handleCroppedImage(String key, int cropModel){
		
		Bitmap cropBitmap = ImageMemoryCache.getInstance().get(key);

		// A missing or recycled bitmap, or a failed save, ends with the crop error toast and no
		// request, so uploading stays false.
		if (cropBitmap != null && !cropBitmap.isRecycled()) {

			headImageView.setImageBitmap(cropBitmap);
			File imgTmpOut = new File(FileUtils.getTempDir(), System.currentTimeMillis() + "tmp.jpg");
			if (!ImageUtils.saveImage(cropBitmap, imgTmpOut, false)) {
				showCropError();
				return;
			}
			
			requestUploadToken(imgTmpOut.getAbsolutePath());
			
		} else {
			showCropError();
		}
	}
	
	private void uploadImage(String token, final String localPath){
		Logger.d(TAG, "lin----开始上传图片 " + token);
		
		// A fresh key names each uploaded file. That key, not a URL, is what onAvatarUploaded
		// later keeps and saveProfile sends.
		final String fileKey = AppUtils.generateImageKey();
		// UploadTask finishes even when its file fails, so the failure is recorded here.
		final AtomicBoolean uploadFailed = new AtomicBoolean(false);
		UploadTask task = new UploadTask();
		task.addTask(new UploadFile.Builder()
		.localFile(new File(localPath))
		.fileKey(fileKey)
		.token(token).buildTask());
		
		task.setTaskListener(new UploadTaskListener() {
			
			@Override
			public void onTaskStart(Task task) {
				
			}
			
			@Override
			public void onTaskFailed(Task task) {
				// Clears the flag so saving is possible again; the toast and dialog work are
				// posted with runOnUiThread.
				uploading = false;
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() {
						clearDialog();
						ToastHelper.getInstance().showError("上传图片失败，请重试");
					}
				});
			}
			
			@Override
			public void onTaskFinished(Task task) {
				// Routes to onTaskFailed, so a failed file ends with the same message. The return
				// also skips deleting the temporary file.
				if (uploadFailed.get()) {
					onTaskFailed(task);
					return;
				}
				// onAvatarUploaded touches coverView, so it runs on the UI thread. The temporary
				// JPEG is deleted after this is posted.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastHelper.getInstance().showInfo("上传完毕");
						onAvatarUploaded(fileKey);
					}
				});
				//删除临时文件
				new File(localPath).delete();
			}
			
			@Override
			public void onTaskCanceled(Task task) {
				
			}
			
			@Override
			public void onFileUploadedSuccess(UploadTask task, UploadFile uploadFile) {
				
			}
			
			@Override
			public void onFileUploadedFailed(UploadTask task, UploadFile uploadFile) {
				uploadFailed.set(true);
			}
		});

		TaskManager.getInstance().addTask(task);
	}
	
	/**
	 * 上传图片到七牛成功后
	 */
	private void onAvatarUploaded(String avatarKey) {
		
		// An empty key changes nothing, leaving uploading and the cover view as they were.
		if (!TextUtils.isEmpty(avatarKey)) {
			Logger.d(TAG, "lin----上传七牛图片成功 " + avatarKey);
			profileChanged = true;//表示信息有修改
			coverView.setVisibility(View.GONE);
			this.uploadedAvatarKey = avatarKey;
			uploading = false;
		} 
	}

	private void initViews() {

		headImageView = (TouchOverlayImageView) findViewById(R.id.profile_user_account_headimage);
		nicknameView = (TextView) findViewById(R.id.profile_user_tv_nickname);
		genderView = (TextView) findViewById(R.id.profile_user_tv_gender);
		ageView = (TextView) findViewById(R.id.profile_user_tv_age);
		coverView = findViewById(R.id.profile_user_image_cover);
		uploadProgressView = (TextView) findViewById(R.id.upload_head_image_progress);

		nickname = loginUser.getName();
		originalAvatarUrl = loginUser.getAvatar();
		// An age of zero or less falls back to 21, so age is always positive and the check below
		// always passes.
		age = loginUser.getAge() > 0 ? loginUser.getAge() : 21;

		genderView.setText(loginUser.isMale() ? getString(R.string.male) : getString(R.string.female));
		nicknameView.setText(nickname);
		if (age > 0) {
			ageView.setText("" + age);
		}

		Glide.with(this)
		.load(originalAvatarUrl)
		.asBitmap()
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.centerCrop()
		.into(headImageView);
	}

	/**
	 * 设置昵称
	 */
	private void showNicknameDialog() {

		showDialog(UiUtils.buildSimpleInputDialog(this, "修改昵称", "", "昵称不能超过20个字", nickname, new MaterialDialog.InputCallback() {

			@Override
			public void onInput(MaterialDialog dialog, CharSequence input) {
				// Input is trimmed. An empty or unchanged nickname is ignored, so profileChanged
				// flips only on a real change.
				String s = input.toString().trim();
				if (!TextUtils.isEmpty(s) && !s.equals(nickname)) {
					profileChanged = true;
					nickname = s;
					nicknameView.setText(nickname);
				}
			}
		}));

	}

	/**
	 * 设置年龄
	 */
	private void showAgeDialog() {

		showDialog(UiUtils.buildSimpleInputDialog(this, "修改年龄", "", "年龄必须介于 12~80岁", "" + age,
				InputType.TYPE_CLASS_NUMBER, new MaterialDialog.InputCallback() {

					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						String s = input.toString().trim();

						// Input that does not parse leaves inputAge at 0, which the range check below
						// rejects.
						int inputAge = 0;
						try {
							inputAge = Integer.valueOf(s);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// This check accepts 12..80, the range that saveProfile checks.
						if (inputAge < 12 || inputAge > 80) {
							ToastHelper.getInstance().showInfo(R.string.error_wrong_signup_age);
						} else {
							// Only a different age marks the profile changed. For example,
							// entering 25 when age is already 25 leaves profileChanged false.
							if (age != inputAge) {
								profileChanged = true;
								age = inputAge;
								ageView.setText("" + age);
							}
						}
					}
				}));

	}

	private void saveProfile(){
		// The upload check comes first, so a pending avatar is never dropped by an early finish or
		// a submit without its key.
		if (uploading) {
			ToastHelper.getInstance().showInfo("正在上传头像，请稍候...");
			return;
		}
		
		// With no change the screen just closes. Otherwise nickname and age are checked again
		// before any request is sent.
		if (!profileChanged) {
			//直接关闭页面
			finish();
		} else if (TextUtils.isEmpty(nickname)) {
			ToastHelper.getInstance().showInfo("请设置昵称");
		} else if (age < 12 || age > 80) {
			ToastHelper.getInstance().showInfo(R.string.error_wrong_signup_age);
		} else {
			//修改资料
			JSONObject req = new JSONObject();
			try {
				req.put("name", nickname);
				req.put("age", age);
				// The request carries an avatar field only when a new upload finished.
				if (!TextUtils.isEmpty(uploadedAvatarKey)) {
					req.put("avatar", uploadedAvatarKey);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			showDialog(UiUtils.buildSimpleProgressDialog(this, R.string.dialog_msg_submiting, false));

			ApiCallback<SingleResponse> callback = new ApiCallback<SingleResponse>() {

				@Override
				public void onError(int errorCode, String error) {
					super.onError(errorCode, error);
					clearDialog();
				}

				@Override
				public void onFinish(SingleResponse response) {
					super.onFinish(response);
					// Local fields change only after the request succeeds. The new avatar URL is
					// read from the response data, not built from the uploaded key.
					loginUser.setName(nickname);
					loginUser.setAge(age);
					Logger.d(TAG, "lin------新的头像是 " + uploadedAvatarKey + "   " + loginUser.getAvatar());
					if (!TextUtils.isEmpty(uploadedAvatarKey)) {
						JsonObject data = response.getDataJson();
						if (data.has("avatar")) {
							//更新最新的头像url
							loginUser.setAvatar(data.get("avatar").getAsString());
						}
					}

					// The edited user is handed back to UserManager, and the broadcast tells
					// listeners about the change before this screen closes.
					UserManager.getInstance().onLogin(loginUser);
					clearDialog();
					ToastHelper.getInstance().showSuccess("更新成功");

					//发送用户信息变化广播
					Broadcasts.sendAccountChanged();

					finish();
				}
			};
			executeRequest(new UserApi().updateInfo(loginUser.getId(), req, callback));
		} 
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For a picker result, only the first picked path is used. It is sent to the crop screen
		// with a square crop capped at 720 by 720, and the cropped result comes back under
		// REQUEST_CROP below.
		if (requestCode == PhotoPickerActivity.REQUEST_CODE && data != null) {
			if (resultCode == RESULT_OK) {

				List<String> pickedPhotos = PhotoPickerActivity.processPhotoPick(requestCode, resultCode, data);
				if (pickedPhotos == null || pickedPhotos.size() == 0) {
					ToastHelper.getInstance().showError(R.string.error_pick_image_failed);
					return;
				} else {
					// 裁剪选择的图片
					String photoPath = pickedPhotos.get(0);
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("allow_crop_model", CropHelper.CROP_MODEL_SQUARE);
					intent.putExtra("max_x", 720);
					intent.putExtra("max_y", 720);
					intent.putExtra("source_uri", Uri.fromFile(new File(photoPath)));
					startActivityForResult(intent, CropHelper.REQUEST_CROP);
				}
			}
		}

		// The cropped image is read from ImageMemoryCache under a fixed key, not from the intent.
		// A cancel is silent, while any other non-OK result shows the crop error.
		if (requestCode == CropHelper.REQUEST_CROP) {
			
			if (resultCode == RESULT_OK && data != null) {
				final String key = "crpped_image_memory";
				final int cropModel = CropHelper.getCropModel(data);
				handleCroppedImage(key, cropModel);
			} else if (resultCode!= RESULT_CANCELED) {//取消不提示
				showCropError();
			}
		} 

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 修改头像，点击编辑按钮
		case R.id.profile_user_account_avatar:
			PhotoPickerActivity.start(thisActivity(), 1, false, null);
			break;
		// 查看头像，点击头像显示头像预览
		case R.id.profile_user_account_headimage:
			ArrayList<Image> imageList = new ArrayList<>();
			// The preview shows the uploaded key when there is one, otherwise the user's current
			// avatar URL.
			imageList.add(new Image(TextUtils.isEmpty(uploadedAvatarKey) ? loginUser.getAvatar() : uploadedAvatarKey));
			ImagePreviewActivity.start(thisActivity(), imageList, 0, "头像预览", false);
			break;
		// 设置昵称
		case R.id.profile_user_account_nickname:
			showNicknameDialog();
			break;
		// 设置年龄
		case R.id.profile_user_account_age:
			showAgeDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		boolean ret = true;
		
		// Only the save item is handled here; any other item goes to the base class, whose return
		// value is passed on.
		switch (item.getItemId()) {
		case R.id.act_profile_save:
			saveProfile();
			break;

		default:
			ret = super.onMenuItemClick(item);
			break;
		}
		
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_edit_profile);
		initViews();
	}

	@Override
	public boolean parseInitData() {

		Intent intent = getIntent();
		// The screen works on the logged-in user from UserManager, not on intent extras. It
		// finishes at once when the intent or that user is missing.
		loginUser = UserManager.getInstance().getLoginUser();
		
		if (intent == null || loginUser == null) {
			finish();
			ToastHelper.getInstance().showError(R.string.error_invalid_params);
			return false;
		}

		return true;
	}

	private void showCropError() {
		ToastHelper.getInstance().showError(R.string.error_crop_image_failed);
	}
	
	public static void start(Activity context, User user) {
		Intent intent = new Intent(context, EditUserProfileActivity.class);
		context.startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
	}

}
