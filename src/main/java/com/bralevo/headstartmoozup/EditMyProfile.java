/*
 * Lets a signed-in user edit their profile. It fills form fields from a JSON profile passed in the
 * launching intent, lets the user replace the photo from the camera or gallery, and sends the
 * edited values back to the server. A photo choice starts a picker. onActivityResult then starts a
 * crop with the same request code, and each return is decoded, scaled to 800 pixels, turned
 * upright by its EXIF tag, and kept as JPEG bytes with photo_update_flag set. The update menu item
 * collects the fields, those bytes and the interest-area selections in MyProfile2.main_AL into a
 * request stored on the application object, then runs a Task whose reply arrives in
 * onTaskComplete. Home and back both reopen MyProfile2 for the stored person id and close this
 * screen.
 */
package com.bralevo.headstartmoozup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanex.moozup.adapters.InterestAreasAdapter;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.Base64;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.ImageLoader;
import com.galsanex.moozup.utils.TopExceptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements AsyncTaskListener so that the Task started by the update menu item reports its reply
 * through onTaskComplete.
 */
public class EditMyProfile extends Activity implements AsyncTaskListener{

	private EditText firstName,lastName,eMail,oneliner,description,edit_fb,edit_twit,edit_in,address,company,contactNumber,designation;
	private JSONObject profile=null;
	private ImageView photo;
	private ImageLoader imgLoader;
	private TextView editMyInterestAreas;
	/**
	 * Trimmed social link values from the profile, used only to decide what the three link fields
	 * show at start.
	 */
	private String fb,ln,tw;
	/**
	 * Static so other classes can reach them. The adapter is built only while it is null and is
	 * then reused by later instances of this screen, so parent and child lists from a later intent
	 * do not replace its data.
	 */
	public static ExpandableListView expand_List;
	public static InterestAreasAdapter interestAdapter=null;
	private Context mContext;
	private Dialog d;
	private Typeface roboto_Light;
	/**
	 * Request code of the current photo choice: 100 for camera capture, 200 for gallery pick.
	 * onActivityResult branches on the same two values.
	 */
	private int PHOTO_REQUEST;
	private String imgFileName;
	/**
	 * The JPEG bytes of the processed photo; imageByts holds the same array and is what the update
	 * request Base64-encodes.
	 */
	private byte[] byteArray;
	/**
	 * Set once a new photo has been processed. The update sends the image only while this is true
	 * and clears it after building the request, so a later update without a new photo sends an
	 * empty file name.
	 */
	private boolean photo_update_flag=false;
	private byte[] imageByts = null;
	/**
	 * False until the first crop for a photo choice is launched, then true, so the crop result,
	 * which returns with the same request code, is processed without starting another crop. Each
	 * new choice in the photo dialog resets it.
	 */
	private boolean cropImage_Status = false;
	/**
	 * Uri of the last returned image; performCrop uses it as the crop input.
	 */
	Uri picUri = null;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set as the default handler, so every thread without its own handler sends its uncaught
		// exceptions to TopExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

		roboto_Light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.edit_my_profile);

		mContext = this;

		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}

		getActionBar().setIcon(R.drawable.moozup_top_logo_icon);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		String packageName = getPackageName();
		Resources resources = getResources();
		// The action bar background is looked up by name at run time, so a drawable named
		// ACTIONBAR_BG must exist in this package, or getDrawable throws.
		int actionBarBgId = resources.getIdentifier("ACTIONBAR_BG", "drawable", packageName);
		getActionBar().setBackgroundDrawable(resources.getDrawable(actionBarBgId));
		getActionBar().setTitle("Profile Edit") ;
		getActionBar().setIcon(R.drawable.left_arrow);
		
		// The built-in title is hidden and replaced by a custom centered view, whose text is set
		// just below.
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(getLayoutInflater().inflate(R.layout.action_bar_title, null),
				new ActionBar.LayoutParams(
						ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.MATCH_PARENT,
						Gravity.CENTER));
		
		TextView actionTitle = (TextView)findViewById(R.id.actionbar_title);
		actionTitle.setText("Profile Edit");

		try {
			// The profile extra must be a JSON object string. getString throws for any missing
			// key, which skips the rest of this block, including the photo click listener.
			profile=new JSONObject(new JSONObject(getIntent().getStringExtra("profile")).toString());

			photo=(ImageView)findViewById(R.id.edit_image);
			firstName=(EditText)findViewById(R.id.edit_firstname);
			firstName.setTypeface(roboto_Light);
			lastName=(EditText)findViewById(R.id.edit_lastname);
			lastName.setTypeface(roboto_Light);
			eMail=(EditText)findViewById(R.id.edit_email);
			eMail.setTypeface(roboto_Light);
			company = (EditText)findViewById(R.id.edit_companyname);
			company.setTypeface(roboto_Light);
			designation = (EditText)findViewById(R.id.edit_designation);
			designation.setTypeface(roboto_Light);
			description=(EditText)findViewById(R.id.edit_description);
			description.setTypeface(roboto_Light);
			oneliner=(EditText)findViewById(R.id.edit_oneliner);
			oneliner.setTypeface(roboto_Light);
			contactNumber=(EditText)findViewById(R.id.edit_contactnumber);
			contactNumber.setTypeface(roboto_Light);
			address=(EditText)findViewById(R.id.edit_address);
			address.setTypeface(roboto_Light);
			editMyInterestAreas = (TextView)findViewById(R.id.edit_myInterestAreas);
			editMyInterestAreas.setTypeface(roboto_Light);
			edit_in = (EditText)findViewById(R.id.edit_in);
			edit_in.setTypeface(roboto_Light);
			edit_fb=(EditText)findViewById(R.id.edit_fb);
			edit_fb.setTypeface(roboto_Light);
			edit_twit=(EditText)findViewById(R.id.edit_twit);
			edit_twit.setTypeface(roboto_Light);

			imgLoader = new ImageLoader(this,R.drawable.dfl_user);
			// The photo address is the application's image base followed by the relative PhotoPath
			// from the profile.
			imgLoader.DisplayImage(((MoozUpApplication)getApplication()).getIMAGE_URI() + profile.getString("PhotoPath"), photo);
			photo.setAdjustViewBounds(true);

			firstName.setText(profile.getString("FirstName").trim());
			lastName.setText(profile.getString("LastName").trim());
			eMail.setText(profile.getString("Email").trim());
			
			// skip empty values and the literal "null" from the server
			if(!TextUtils.isEmpty(profile.getString("CompanyName"))){
				if(profile.getString("CompanyName")!= null
						&& !profile.getString("CompanyName").isEmpty()
						&& !profile.getString("CompanyName").equalsIgnoreCase("null") 
						&& !profile.getString("CompanyName").equalsIgnoreCase(null) ){
					company.setText(profile.getString("CompanyName").trim());
				}
			}
			
			if(!TextUtils.isEmpty(profile.getString("JobTitle"))){
				if(profile.getString("JobTitle")!= null
						&& !profile.getString("JobTitle").isEmpty()
						&& !profile.getString("JobTitle").equalsIgnoreCase("null") 
						&& !profile.getString("JobTitle").equalsIgnoreCase(null) ){
					designation.setText(profile.getString("JobTitle").trim());
				}
			}
			
			if(!TextUtils.isEmpty(profile.getString("OneLiner"))){
				if(profile.getString("OneLiner")!= null
						&& !profile.getString("OneLiner").isEmpty()
						&& !profile.getString("OneLiner").equalsIgnoreCase("null") 
						&& !profile.getString("OneLiner").equalsIgnoreCase(null) ){
					oneliner.setText(profile.getString("OneLiner").trim());
				}
			}
			
			if(!TextUtils.isEmpty(profile.getString("PersonalProfile"))){
				if(profile.getString("PersonalProfile")!= null
						&& !profile.getString("PersonalProfile").isEmpty()
						&& !profile.getString("PersonalProfile").equalsIgnoreCase("null") 
						&& !profile.getString("PersonalProfile").equalsIgnoreCase(null) ){
					description.setText(profile.getString("PersonalProfile").trim());
				}
			}
			
			if(!TextUtils.isEmpty(profile.getString("AddressLine1"))){
				if(profile.getString("AddressLine1")!= null
						&& !profile.getString("AddressLine1").isEmpty()
						&& !profile.getString("AddressLine1").equalsIgnoreCase("null") 
						&& !profile.getString("AddressLine1").equalsIgnoreCase(null) ){
					address.setText(profile.getString("AddressLine1").trim());
				}
			}
			
			if(!TextUtils.isEmpty(profile.getString("Phone"))){
				if(profile.getString("Phone")!= null
						&& !profile.getString("Phone").isEmpty()
						&& !profile.getString("Phone").equalsIgnoreCase("null") 
						&& !profile.getString("Phone").equalsIgnoreCase(null) ){
					contactNumber.setText(profile.getString("Phone").trim());
				}
			}
			
			fb = profile.getString("Facebook").trim();
			ln = profile.getString("LinkedIn").trim();
			tw = profile.getString("Twitter").trim();

			//For facebook link 
			if(fb.length()>0 && !fb.equalsIgnoreCase("null")){
				edit_fb.setText(fb);
			}else{
				edit_fb.setText("");
			}

			//For LinkedIn
			if(ln.length()>0 && !ln.equalsIgnoreCase("null")){
				edit_in.setText(ln);
			}else{
				edit_in.setText("");
			}

			//For twitter link
			if(tw.length()>0 && !tw.equalsIgnoreCase("null")){
				edit_twit.setText(tw);
			}else{
				edit_twit.setText("");
			}

			photo.setOnClickListener(new OnClickListener() {  
				@Override
				public void onClick(View v) {
										// The handler below dispatches by comparing label text, so
										// these strings and its equals checks must change
										// together.
										final CharSequence[] items = {"Take Photo", "Choose from Gallery",
												"Cancel" };
										AlertDialog.Builder builder = new AlertDialog.Builder(
												EditMyProfile.this);
										builder.setTitle("Add Photo!");
										builder.setItems(items, new DialogInterface.OnClickListener() {
											@SuppressLint("NewApi")
											@Override
											public void onClick(DialogInterface dialog, int item) {
												
												if (items[item].equals("Take Photo")) {
													
													// Each new choice clears the crop flag, so the
													// result that comes back starts one crop.
													cropImage_Status = false;
													PHOTO_REQUEST = 100;
													Intent CaptureProfilePhoto = new Intent(
					 										MediaStore.ACTION_IMAGE_CAPTURE);
															startActivityForResult(CaptureProfilePhoto,
																	PHOTO_REQUEST);
												} else if (items[item]
														.equals("Choose from Gallery")) {
													
													cropImage_Status = false;
													PHOTO_REQUEST = 200;
													Intent pickPhoto = new Intent(
															Intent.ACTION_PICK);
													
													// Limits the pick to images, so the returned Uri can
													// be decoded as a bitmap.
													pickPhoto.setType("image/*");
													startActivityForResult(pickPhoto, PHOTO_REQUEST);
												} else if (items[item].equals("Cancel")) {
													dialog.dismiss();
												}   
											}
										});
										builder.show();
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		editMyInterestAreas.setOnClickListener(new OnClickListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {

				// open the interest areas entry of the navigation drawer, which shows once this screen closes
				ChooseAnEvent.mDrawerList.performItemClick(ChooseAnEvent.mDrawerList.getAdapter().getView(7, null, null),7	,ChooseAnEvent.mDrawerList.getItemIdAtPosition(7));
				finish();
			}
		});

		expand_List = (ExpandableListView)findViewById(R.id.interest_expandableListView);
		// Interest areas come from the launching intent: a string list under PARENT_ITEMS and a
		// serialized list stored as ARRAYLIST inside the CHILD_ITEMS bundle.
		ArrayList<String> parent = getIntent().getStringArrayListExtra("PARENT_ITEMS");
		@SuppressWarnings("unchecked")
		ArrayList<Object> child = (ArrayList<Object>) (getIntent().getBundleExtra("CHILD_ITEMS").getSerializable("ARRAYLIST"));
		// Nothing is bound or expanded unless both lists are non-empty.
		if(parent.size() > 0 && child.size() > 0){
			if(interestAdapter == null){
				interestAdapter = new InterestAreasAdapter(parent, child);
			}

			// A reused adapter gets this instance's inflater and context every time, so its rows
			// are inflated for the current screen.
			interestAdapter.setInflater((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),EditMyProfile.this);
			expand_List.setAdapter(interestAdapter);
			interestAdapter.notifyDataSetChanged();
			expand_List.expandGroup(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profile_update_menu, menu);
		return true;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// PKPersonId falls back to 0, in which case the profile screen receives the text 0.
			String tempPersonId = String.valueOf(MoozUpApplication.get_SP(EditMyProfile.this).getInt("PKPersonId", 0));

			startActivity(new Intent(EditMyProfile.this,MyProfile2.class).putExtra("USER_ID",tempPersonId));
			finish();
			break;
		case R.id.action_update_profile:
			((MoozUpApplication)EditMyProfile.this.getApplication()).setShow_progress(true);
			String id_list="";
			try {
				JSONObject requestParam = new JSONObject();
				// Credentials come from the app's shared preferences and default to empty strings.
				requestParam.put("username",MoozUpApplication.get_SP(EditMyProfile.this).getString("username", "").toString());
				requestParam.put("password",MoozUpApplication.get_SP(EditMyProfile.this).getString("password", "").toString());
				// getInt throws if PersonId is missing; the catch below only logs it, so no
				// request is sent.
				requestParam.put("personid",Integer.toString(profile.getInt("PersonId")));
				requestParam.put("firstname",firstName.getText().toString());
				requestParam.put("lastname",lastName.getText().toString());
				requestParam.put("designation",designation.getText());
				requestParam.put("description",description.getText());
				requestParam.put("email", eMail.getText());
				requestParam.put("facebook",edit_fb.getText().toString().trim());
				requestParam.put("linkedin",edit_in.getText().toString().trim());
				requestParam.put("twitter",edit_twit.getText().toString().trim());
				requestParam.put("oneliner",oneliner.getText());
				requestParam.put("companyname",company.getText());
				requestParam.put("conferenceid",MoozUpApplication.get_SP(EditMyProfile.this).getString("EVENT_ID", "0"));
				requestParam.put("addressline1",address.getText());
				// Concatenating with an empty string turns the phone text into a String. The other
				// fields taken with getText() are put as their Editable objects.
				requestParam.put("phonenumber",""+contactNumber.getText());

				if(photo_update_flag){
					// The uploaded name is the file name derived from the returned image Uri, plus
					// .jpg.
					requestParam.put("filename",imgFileName+".jpg");
					requestParam.put("filestream", Base64.encodeBytes(imageByts).toString());
					photo_update_flag=false;
				}else{
					requestParam.put("filename",""); 
				}

				// comma separated list of the selected interest area ids
				for(int i=0;i<MyProfile2.main_AL.size();i++)
				{
					for(int j=0;j<MyProfile2.main_AL.get(i).size();j++)
					{
						// Zero entries are skipped. For main_AL of [[3,0],[7]], the loop builds
						// "3,7," and the trim below gives "3,7".
						if((Integer)MyProfile2.main_AL.get(i).get(j)!=0)
							id_list+=MyProfile2.main_AL.get(i).get(j)+",";
					}
				}

				// With no selected ids, the interestareaids key is left out of the request
				// entirely.
				if(!id_list.equals(""))
				{
					id_list=id_list.substring(0,id_list.length()-1);
					requestParam.put("interestareaids",id_list);
				}

				MoozUpApplication globalVariable = (MoozUpApplication) getApplicationContext();
				// The serialized request is stored on the application object before the Task runs.
				// The Task is given only the operation name and the service path.
				globalVariable.setReqest_String(requestParam.toString());
				// Without a Wi-Fi or mobile connection, no Task runs and an alert asks the user to
				// connect.
				if(InternetStatus.isWifiOrMobileConnected(EditMyProfile.this))
				new Task(EditMyProfile.this,null,"updatepersonprofile","MoozupServiceV1.svc/").execute();
				else new CustomAlertDialogClass(EditMyProfile.this, "Alert", "Please Connect To the Internet", 0);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		// Returns true for every item, including items not handled above.
		return true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Same return path as the home button: open MyProfile2 for the stored person id, or 0.
		String tempPersonId = String.valueOf(MoozUpApplication.get_SP(EditMyProfile.this).getInt("PKPersonId", 0));

		startActivity(new Intent(EditMyProfile.this,MyProfile2.class).putExtra("USER_ID",tempPersonId));
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Request code of the latest activity result. performCrop starts the crop with it, so the
	 * cropped image comes back into the same camera or gallery branch.
	 */
	int requestCode ;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Must be stored before any crop starts, because performCrop reads this field rather than
		// a parameter.
		this.requestCode = requestCode;
		
		File file = null;
		Uri capturedImageFilePath = null;
		
		try {
			if (requestCode==100)
			{
				if(resultCode == RESULT_OK){
					
					// A camera app may return no data Uri and only a small bitmap in the data
					// extra; the null branch below handles that case.
					picUri = data.getData();

					// The first return for a choice starts the crop and then still processes this
					// uncropped image. The crop's own return arrives here later with
					// cropImage_Status true and is processed without starting another crop.
					if(!cropImage_Status){
						performCrop();
						cropImage_Status = true;
					}
					
					if (picUri==null) {
						// Without a Uri, the bitmap from the data extra is inserted into the media
						// store to obtain a Uri, whose last path segment becomes the file name.
						Bitmap photoBtm = (Bitmap) data.getExtras().get("data");
						String pathtophoto = MediaStore.Images.Media.insertImage(getContentResolver(),photoBtm, "Title", null);
						capturedImageFilePath = Uri.parse(pathtophoto);
						file = new File(""+capturedImageFilePath);
						imgFileName= file.getName();

						float maxImageSize = 800;
						boolean filter = true;
						// Scales so the longer side becomes 800 pixels before encoding, which
						// keeps the Base64 upload bounded.
						Bitmap newPhoto = scaleDown(photoBtm, maxImageSize, filter);
						
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// Quality 100 is the least lossy JPEG setting, at the cost of larger
						// bytes.
						newPhoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byteArray = stream.toByteArray();
						imageByts = byteArray;
						photo.setAdjustViewBounds(true);
						photo.setScaleType(ScaleType.FIT_CENTER);
						photo.setImageBitmap(newPhoto);
						photo_update_flag = true;

					}else
					{
						if(!cropImage_Status){
							performCrop();
							cropImage_Status = true;
						}
						
						Bitmap Photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(picUri));
						// The file name is the last segment of the content Uri path, not a name on
						// disk.
						file = new File(""+picUri.getPath());
						imgFileName= file.getName();
						
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
				         // The DATA column gives a file path for reading the EXIF orientation. If
				         // the provider has no such column, path stays null and no rotation is
				         // applied.
				         Cursor cursor = managedQuery(picUri, filePathColumn,
				            null, null, null);
				         
				         int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				         cursor.moveToFirst();
				         String path = column_index < 0 ? null : cursor.getString(column_index);
				     
				        float maxImageSize = 800;
						boolean filter = true;
						Bitmap newPhoto = scaleDown(Photo, maxImageSize, filter);
						
						  Matrix matrix = new Matrix();
					        matrix.postRotate(TextUtils.isEmpty(path) ? 0 : getPhotoRotation(path));
					        // createBitmap with the rotation matrix returns a rotated copy. For 90
					        // or 270 degrees, width and height swap, so 800x600 becomes 600x800.
					        newPhoto = Bitmap.createBitmap(newPhoto, 0, 0,newPhoto.getWidth(), newPhoto.getHeight(),matrix, true);
						
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						newPhoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byteArray = stream.toByteArray();
						imageByts = byteArray;
						photo.setAdjustViewBounds(true);
						photo.setScaleType(ScaleType.FIT_CENTER);
						photo.setImageBitmap(newPhoto);
						photo_update_flag = true;
					}
					
				}
			}else if (requestCode==200) {
				// Gallery results go through the same steps as camera results. The only difference
				// is that the file name is taken before the stream is decoded.
				if (resultCode == RESULT_OK)
				 {
					
					picUri = data.getData();

					if(!cropImage_Status){
						performCrop();
						cropImage_Status = true;
					}
					
					if (picUri==null) {
						Bitmap photoBtm = (Bitmap) data.getExtras().get("data");
						String pathtophoto = MediaStore.Images.Media.insertImage(getContentResolver(),photoBtm, "Title", null);
						capturedImageFilePath = Uri.parse(pathtophoto);
						file = new File(""+capturedImageFilePath);
						imgFileName= file.getName();
						
						float maxImageSize = 800;
						boolean filter = true;
						Bitmap newPhoto = scaleDown(photoBtm, maxImageSize, filter);
						
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						newPhoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byteArray = stream.toByteArray();
						imageByts = byteArray;
						photo.setAdjustViewBounds(true);
						photo.setScaleType(ScaleType.FIT_CENTER);
						photo.setImageBitmap(newPhoto);
						photo_update_flag = true;

					}else
					{
						if(!cropImage_Status){
							performCrop();
							cropImage_Status = true;
						}
						
						file = new File(""+picUri.getPath());
						imgFileName= file.getName();
						
						Bitmap Photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(picUri));
						
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
				         Cursor cursor = managedQuery(picUri, filePathColumn,
				            null, null, null);
				         
				         int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				         cursor.moveToFirst();
				         String path = column_index < 0 ? null : cursor.getString(column_index);
				     
						float maxImageSize = 800;
						boolean filter = true;
						Bitmap newPhoto = scaleDown(Photo, maxImageSize, filter);
						
				         Matrix matrix = new Matrix();
					        matrix.postRotate(TextUtils.isEmpty(path) ? 0 : getPhotoRotation(path));
					        newPhoto = Bitmap.createBitmap(newPhoto, 0, 0,newPhoto.getWidth(), newPhoto.getHeight(),matrix, true);
						
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						newPhoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byteArray = stream.toByteArray();
						imageByts = byteArray;
						photo.setAdjustViewBounds(true);
						photo.setScaleType(ScaleType.FIT_CENTER);
						photo.setImageBitmap(newPhoto);
						photo_update_flag = true;
					}

							
				}
			}
		} catch (FileNotFoundException e) {
			// A Uri that cannot be opened is only logged. The displayed photo and
			// photo_update_flag are set only at the end of each branch, so they stay unchanged.
			e.printStackTrace();
		}
	}
	
	// scales the image so that its longer side is maxImageSize
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
		    boolean filter) {
		    // The ratio is the smaller of the two fits, so the longer side ends at maxImageSize. A
		    // 1600x1200 image gives min(0.5, 0.667) = 0.5 and becomes 800x600; a 400x300 image
		    // gets ratio 2 and is enlarged to 800x600.
		    float ratio = Math.min(
		            maxImageSize / realImage.getWidth(), 
		            maxImageSize / realImage.getHeight());
		    int width = Math.round(ratio * realImage.getWidth());
		    int height = Math.round(ratio * realImage.getHeight());
		    Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, 
		            height, filter);
		    
		    return newBitmap;
		}
	
	@Override
	public void onTaskComplete(String result, boolean myAgendaCheck) {
		// Parses the server reply. Only a reply that holds updatepersonprofileResult and has
		// statuscode 200 shows the success alert; any other reply shows nothing.
		try {
			JSONTokener tokener = new JSONTokener(result);
			JSONObject finalResult = (JSONObject)tokener.nextValue();
			
			if(finalResult.has("updatepersonprofileResult")){
				if(finalResult.getInt("statuscode") == 200){
					
					new CustomAlertDialogClass(EditMyProfile.this, "Alert", "Your profile updated successfully.", 0);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

   // FOR SETTING CORRECT PORTRAIT FOR INCOMING PHOTO / CONTENT / GALLERY 
   private int getPhotoRotation(String fpath) {
        // Reads the EXIF orientation tag of the file at fpath. ORIENTATION_ROTATE_90, 180 and 270
        // map to those degrees. A missing tag counts as normal, and normal, mirrored or other
        // values give 0, as does a file that cannot be read.
        int rotationAngle = 0;

        int ori = 1;
        try {
            File imgPath = new File(fpath);
            String absolutePath = imgPath.getAbsolutePath();

            ExifInterface exif = new ExifInterface(absolutePath);
            String orientString = exif
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
            ori = orientString != null ? Integer.parseInt(orientString)
                    : ExifInterface.ORIENTATION_NORMAL;
            switch (ori) {
            case ExifInterface.ORIENTATION_NORMAL:
                rotationAngle = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationAngle = 270;
                break;
            default:
                break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotationAngle;
    }
	
	/**
	 * Starts the system crop activity on picUri, asking for a square 256x256 result returned
	 * inside the result intent. It passes the requestCode field, so the result re-enters the
	 * camera or gallery branch that started it.
	 */
	private void performCrop() {
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 2);
			cropIntent.putExtra("aspectY", 2);
			// indicate output X and Y
			cropIntent.putExtra("outputX", 256);
			cropIntent.putExtra("outputY", 256);
			// retrieve data on return
			cropIntent.putExtra("return-data", true);
			// start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, requestCode);
		}

		catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = "This device doesn't support the crop action!";
			// Without a crop activity, only a toast is shown. The caller still marks the crop as
			// done, so the uncropped image it already processed stays as the chosen photo.
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
   @Override
	protected void onResume() {
    	
		super.onResume();
	}
	
}
