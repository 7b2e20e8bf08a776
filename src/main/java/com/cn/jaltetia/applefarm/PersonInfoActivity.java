/*
 * Shows the signed-in user's profile (cash, apple count, nickname, level and avatar) fetched from
 * the server, and lets the user replace the avatar from the camera or the gallery, crop it and
 * upload it. Network callbacks parse the JSON and post codes to the handler: 100 fills the views
 * from the first parsed entity, and 200 reports a successful upload and closes the progress
 * dialog. The EventBus registration, made in onCreate and removed in onDestroy, lets a RefreshMsg
 * with code 3 reload the profile. The avatar path runs from the avatar tap to checkPermission, the
 * choice dialog, openCamera or getPicture, onActivityResult, startPhotoZoom, and finally the crop
 * result, which triggers putImg and showWindow.
 */
package com.cn.jaltetia.applefarm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cn.jaltetia.applefarm.entity.RefreshMsg;
import com.cn.jaltetia.applefarm.entity.UserInfoEntity;
import com.cn.jaltetia.applefarm.utils.FileStorage;
import com.cn.jaltetia.applefarm.utils.FileUtils;
import com.cn.jaltetia.applefarm.utils.ImageUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends AppCompatActivity {
    private Activity context;
    /**
     * These request codes are matched in onActivityResult: capture and gallery results both go on
     * to cropping, and the crop result is uploaded.
     */
    private static final int REQUEST_CAPTURE = 100;//拍照
    private static final int REQUEST_PICTURE = 200;//从相册获取
    private static final int PHOTO_RESULT = 300;//截图后
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final static int CAMERA_REQUEST_CODE = 1;
    private static final String LOG_TAG = "HelloCamera";
    /**
     * Set by openCamera before the camera starts, then read back in the REQUEST_CAPTURE branch
     * because the camera writes to this URI and returns no data.
     */
    private Uri imageUri;//拍照的uri
    private Uri localUri = null;
    /**
     * startPhotoZoom writes the crop output to baseImgPath plus fileName, and the PHOTO_RESULT
     * branch reads that same path back.
     */
    String baseImgPath = Environment.getExternalStorageDirectory() + File.separator;
    /**
     * Computed once when the activity object is created, so every crop in one activity instance
     * reuses a single file named after the creation time in milliseconds.
     */
    String fileName = System.currentTimeMillis() + ".jpg";     //图片名称 时间命名
    private Button tiXian;
    private Button goOut;
    private ImageView goBack;
    private ImageView tou;
    private TextView name;
    private TextView appleNum;
    private TextView money;
    private TextView level;
    private Button xiuGai;
    private String path = "";
    private Button camera;
    private Button pictures;
    private Button cancelButton;
    private View layout;
    private AlertDialog dialog;
    /**
     * getData appends one entity per record in the response, but the handler only ever shows index
     * 0.
     */
    List<UserInfoEntity> entities = new ArrayList<>();
    /**
     * Static, so the value outlives this activity instance; it is sent as PHPSESSID on every
     * request and handed to UpdateNickNameActivity.
     */
    static String uid = "";//请求时作为PHPSESSID传递
    /**
     * Read from the "user_id" preferences in init and sent as the "uid" body parameter of getData.
     */
    private String sid ;
    /**
     * Created on the thread that builds the activity, so handleMessage runs there and can touch
     * the views that the network callbacks cannot.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Sent only by getData after a status of 1, once the whole data array has been
                    // added to entities.
                    money.setText(entities.get(0).getCash());
                    appleNum.setText(entities.get(0).getAppleNum());
                    name.setText(entities.get(0).getNickname());
                    level.setText(entities.get(0).getLevel());
                    Log.e("头像地址", "http://203.0.113.10/applefarm/Public/Uploads/" + entities.get(0).getHeadimg());

                    // The avatar URL is the uploads folder plus the headimg file name returned by
                    // the server; the placeholder stays until the load completes.
                    Glide.with(context).load("http://203.0.113.10/applefarm/Public/Uploads/" + entities.get(0).getHeadimg())
                            .placeholder(R.drawable.tou)
                            .into(tou);
                    break;
                case 200:
                    Toast.makeText(PersonInfoActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
                    // dialog is the progress window built by showWindow; the check covers a
                    // success reply when no progress window was ever created.
                    if (dialog != null) {
                        close(dialog);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // The subscription lasts until onDestroy, so a RefreshMsg posted while this screen is
        // alive reaches onEventMainThread.
        EventBus.getDefault().register(this);
        // findView must run before init, because the getData reply writes into these views, and
        // before setListener, which attaches listeners to them.
        findView();
        init();
        setListener();
    }

    private void setListener() {
        tiXian.setOnClickListener(new MyOnClickListener());
        goOut.setOnClickListener(new MyOnClickListener());
        goBack.setOnClickListener(new MyOnClickListener());
        tou.setOnClickListener(new MyOnClickListener());
        xiuGai.setOnClickListener(new MyOnClickListener());
    }
    @Subscribe
    public void onEventMainThread(RefreshMsg m) {
        switch (m.msg){
            case 3:
                Log.e("死了","是滴");
                entities.clear();
                getData();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * The layout and the dialog are built once and reused on later uploads; the width is a quarter
     * of the screen, for example 270 px on a 1080 px wide display, and the alpha of 0.3 makes the
     * window translucent.
     */
    private void showWindow() {
        LayoutInflater inflater = getLayoutInflater();
        //获得需要装载的布局
        if (layout == null) {
            layout = inflater.inflate(R.layout.pro, null);
        }
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
            dialog.setView(layout, 0, 0, 0, 0);
        }
        // Height and width are added as ints before the string concatenation, so this logs their
        // sum, which is 0 before the layout has been measured.
        Log.e("", layout.getHeight() + layout.getWidth() + "");
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        lp.width = (int) (width * 0.25f);
        dialogWindow.setLayout(lp.width, lp.height);
        lp.alpha = 0.3f;
        dialogWindow.setAttributes(lp);
    }

    //关闭弹出框
    private void close(AlertDialog dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，使dismiss能关闭对话框
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
    //上传头像到服务器
    private void putImg(File imgFile) {
        Log.e(imgFile.getName(),"文件"+imgFile.getAbsolutePath());
        Log.e(imgFile.getName(),"文件"+"http://203.0.113.10/applefarm/index.php/home/user/updateUser"+"?"+"head=1");
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/applefarm/index.php/home/user/updateUser")
                .addParams("PHPSESSID", uid)
                .addParams("head", "1")
                .addFile("key", imgFile.getName(),imgFile)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("error", e.toString() + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            Log.e("头像上传", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.optInt("status");
                                if (status == 1) {
                                    handler.sendEmptyMessage(200);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void init() {
        // Set before getData starts, because the handler's Glide call uses context.
        context = this;
        // An empty extra keeps the static uid left by an earlier instance; any other value,
        // including a missing extra, replaces it.
        if (!"".equals(getIntent().getStringExtra("uid"))) {
            uid = getIntent().getStringExtra("uid");
        }
        SharedPreferences preferences = getSharedPreferences("user_id",MODE_PRIVATE);
        sid = preferences.getString("sid","");
        getData();
    }

    private void getData() {
        // The session id travels in the query string, while the stored sid goes in the body as
        // "uid".
        path = "http://203.0.113.10/applefarm/index.php/home/user/getUser"+"?"+"PHPSESSID="+uid;
        Log.e("sid",sid);
        OkHttpUtils
                .post()
                .url(path)
                .addParams("uid", sid)
                .build()
                .execute(new StringCallback() {
                    // Failures are ignored here, so the views keep whatever they last showed.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            Log.e("个人信息", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                int status = json.optInt("status");
                                // Any other status is skipped without feedback; a missing or
                                // malformed "data" array throws JSONException, which is caught
                                // below.
                                if (1 == status) {
                                    JSONArray data = json.getJSONArray("data");
                                    // Every field is read, but only eight of them are copied into
                                    // the entity.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = data.getJSONObject(i);
                                        String userId = jsonObject.optString("id");
                                        String username = jsonObject.optString("username");
                                        String nickname = jsonObject.optString("nickname");
                                        String sex = jsonObject.optString("sex");
                                        String headimg = jsonObject.optString("headimg");
                                        String farmName = jsonObject.optString("farm_name");
                                        String cash = jsonObject.optString("cash");
                                        String level = jsonObject.optString("level");
                                        String isFock = jsonObject.optString("is_fock");
                                        String names = jsonObject.optString("names");
                                        String blankNum = jsonObject.optString("blank_num");
                                        String status1 = jsonObject.optString("status");
                                        String lastTime = jsonObject.optString("last_time");
                                        String createTime = jsonObject.optString("create_time");
                                        String ip = jsonObject.optString("ip");
                                        String exp = jsonObject.optString("exp");
                                        String appleNum = jsonObject.optString("appleNum");
                                        UserInfoEntity infoEntity = new UserInfoEntity();
                                        infoEntity.setSex(sex);
                                        infoEntity.setAppleNum(appleNum);
                                        infoEntity.setNames(names);
                                        infoEntity.setLevel(level);
                                        infoEntity.setCash(cash);
                                        infoEntity.setUsername(username);
                                        infoEntity.setHeadimg(headimg);
                                        infoEntity.setNickname(nickname);
                                        entities.add(infoEntity);
                                    }
                                    handler.sendEmptyMessage(100);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void findView() {
        tou = (ImageView) findViewById(R.id.t);
        name = (TextView) findViewById(R.id.name);
        appleNum = (TextView) findViewById(R.id.apple_num);
        money = (TextView) findViewById(R.id.money);
        tiXian = (Button) findViewById(R.id.ti_xian);
        goOut = (Button) findViewById(R.id.go_out);
        goBack = (ImageView) findViewById(R.id.go_back);
        level = (TextView) findViewById(R.id.level);
        xiuGai = (Button) findViewById(R.id.xiugai);
    }

    /**
     * 拍照
     */
    private void openCamera() {
        // On SDK 24 and above the camera gets a FileProvider content URI for the FileStorage file;
        // below that it gets a file URI for a new file in the photo directory. An IOException
        // leaves imageUri at its previous value, and the camera is launched anyway.
        Intent captureIntent = new Intent();
        //创建文件
        FileStorage fileStorage = new FileStorage();
        File file = fileStorage.createIconFile();
        //判断版本
        if (Build.VERSION.SDK_INT > 23) {
            //调用FileProvider兼容7.0以上版本
            imageUri = FileProvider.getUriForFile(PersonInfoActivity.this, "com.cn.applefarm", file);
        } else {
            try {
                imageUri = Uri.fromFile(ImageUtils.createFile(FileUtils.getInst().getPhotoDirPath(), true));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //系统常量， 启动相机已经命名文件的action
        captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        //添加所拍摄照片uri
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        //开启相机
        startActivityForResult(captureIntent, REQUEST_CAPTURE);

    }

    /**
     * 从相册获取
     */
    private void getPicture() {
        //系统常量， 启动相册的action
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        //开启相册
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    /**
     * The chooser appears only when both CAMERA and WRITE_EXTERNAL_STORAGE are already granted.
     * Otherwise permission is requested, and the choices open only after the user taps the avatar
     * again, because onRequestPermissionsResult does not open them.
     */
    private void checkPermission() {
        //判断权限有没有开启
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showPopuWindow(tou);
            //没有开启权限
        } else {
            //需要向用户说明时
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE);
            } else {
                //直接请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE: {
                // 判断请求的结果
                boolean isAllGranted = true;
                // Only the last entry is checked, so results of [GRANTED, DENIED] count as not
                // granted and [DENIED, GRANTED] counts as granted.
                if (grantResults.length < 1 || grantResults[grantResults.length - 1] != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
                if (isAllGranted) {

                } else {

                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Asks the system crop activity for a square 200 by 200 image written to baseImgPath plus
     * fileName instead of returned in the result; the result arrives as PHOTO_RESULT.
     */
    public void startPhotoZoom(Uri inputuri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputuri, "image/*");//uri是已经选择的图片Uri
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//允许裁剪 app 读取 FileProvider 的图片

        intent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
        intent.putExtra("aspectX", 1); // 宽高的比例
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 200); //输出图片的宽高均为200
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", false);//若为false则表示不返回数据
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(baseImgPath + fileName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        startActivityForResult(intent, PHOTO_RESULT);
    }

    /**
     * Builds a new dialog on each call. findPopView must run before listen so that the button
     * fields point at this dialog's layout. The size is 35% of the screen width and 45% of its
     * height, for example 378 by 864 on a 1080 by 1920 display.
     */
    protected void showPopuWindow(View v) {
        View layout = getLayoutInflater().inflate(R.layout.item_pop_xiangji, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(layout, 0, 0, 0, 0);//表示setContentView时的布局
        findPopView(layout);
        listen(dialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = (int) (width * 0.35f);
        lp.height = (int) (height * 0.45f);
        lp.x = (int) (width * 0.02f);
        lp.y = (int) (height * 0.05f);
        dialogWindow.setLayout(lp.width, lp.height);
    }

    /**
     * Each choice first starts its picker or camera and then closes the chooser; cancel only
     * closes it.
     */
    private void listen(final AlertDialog popupDialog) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(popupDialog);
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                close(popupDialog);
            }
        });
        pictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPicture();
                close(popupDialog);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, such as the user backing out of the camera or the cropper, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAPTURE:
                    if (imageUri != null) {
                        localUri = imageUri;
                        startPhotoZoom(localUri);
                    }
                    break;
                case REQUEST_PICTURE:
                    // For the gallery, the chosen image's URI is the result data itself.
                    localUri = data.getData();
                    startPhotoZoom(localUri);
                    break;
                case PHOTO_RESULT:
                    // The cropped file is decoded for local display and also uploaded; the
                    // progress window opens right after the upload starts, and the avatar view
                    // updates before the server replies.
                    Bitmap bitmap = BitmapFactory.decodeFile(baseImgPath + fileName);
                    putImg(new File(baseImgPath + fileName));
                    showWindow();
                    tou.setImageBitmap(bitmap);//将图片放入imageView中
                    break;
            }
        }
    }

    private void findPopView(View layout) {
        camera = (Button) layout.findViewById(R.id.camera);
        pictures = (Button) layout.findViewById(R.id.pictures);
        cancelButton = (Button) layout.findViewById(R.id.false1);
    }

    /**
     * One listener class serves all five views and picks the action by view id.
     */
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()){
                case R.id.t:
                    checkPermission();
                    break;
                case R.id.xiugai:
                    intent.setClass(PersonInfoActivity.this,UpdateNickNameActivity.class);
                    intent.putExtra("uid",uid);
                    startActivity(intent);
                    break;
                case R.id.go_back:
                    // Posted before finish so that subscribers on the previous screen can refresh.
                    EventBus.getDefault().post(new RefreshMsg(2));
                    finish();
                    break;
                case R.id.ti_xian:
                    Toast.makeText(PersonInfoActivity.this, "此功能暂时未开发",
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.go_out:
                    // Logging out opens the login screen, posts RefreshMsg(1), and then finishes
                    // both this screen and the static MainActivity reference.
                    intent.setClass(PersonInfoActivity.this, UserLoginActivity.class);
                    startActivityForResult(intent,3);
                    EventBus.getDefault().post(new RefreshMsg(1));
                    finish();
                    MainActivity.activity.finish();
                    break;
            }
        }
    }
}
