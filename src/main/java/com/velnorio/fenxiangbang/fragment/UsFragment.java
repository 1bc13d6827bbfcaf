/*
 * Shows the user's profile page: a name, a round avatar and rows that open account screens, or a
 * guest view when the stored token is empty. onCreateView reads the login data from the "UESRDATA"
 * preferences and checks the token before each row opens its screen. When logged in, it calls
 * userinfo, whose server reply replaces the name and avatar and writes profile fields back to the
 * same preferences. Changing the avatar is a chain of activity results: showDialog starts the
 * gallery or camera, onActivityResult passes the image to crop, then saves the cropped bitmap to
 * the media store and calls uploadingicon. Logging out clears the stored keys and posts a message
 * to the handler, which resets the view to the guest state.
 */
package com.velnorio.fenxiangbang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.activity.AccountingActivity;
import com.velnorio.fenxiangbang.activity.CashActivity;
import com.velnorio.fenxiangbang.activity.ChangepasswordActivity;
import com.velnorio.fenxiangbang.activity.InformationActivity;
import com.velnorio.fenxiangbang.activity.LoginActivity;
import com.velnorio.fenxiangbang.activity.MymissionActivity;
import com.velnorio.fenxiangbang.activity.R;
import com.velnorio.fenxiangbang.activity.SignatureActivity;
import com.velnorio.fenxiangbang.base.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class UsFragment extends Fragment{
    /**
     * Row views found in onCreateView; taps on them go through the shared click listener, which
     * tells them apart by view id.
     */
    RelativeLayout info_user,   alter_password_user,   icon_user, mymission_user, signature_user;
    /**
     * These three rows get the click listener and become visible only when the stored user type is
     * 1, so for other users a tap on them does nothing.
     */
    RelativeLayout cash_user, accounting_user; //我的现金，日常记账

    //声明ImageLoader对象
    public ImageLoader imageLoader;

    //定义调用相机时的字段
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Set to the camera output file in external storage once a capture returns with RESULT_OK; it
     * uses the same file name the capture intent was told to write to.
     */
    private File tempFile;

    ImageView icon, kuang;
    TextView name_user;
    /**
     * Holds the last cropped avatar from onActivityResult so the upload's success callback can
     * round it and show it; it stays null until a crop has returned.
     */
    private Bitmap bitmap;
    Button quit_btn_user;
    private View view;

    /**
     * Used by the logout confirmation to clear the login keys.
     */
    SharedPreferences.Editor editor;

    /**
     * Created at the end of onCreateView on the main thread, so messages posted from the logout
     * thread update views on that thread.
     */
    Handler handler;

    String name;
    /**
     * Login gate: an empty string means guest, and any other value is sent to the server as the
     * session token. Read in onCreateView and read again by the handler after logout.
     */
    private String token;

    /**
     * Base address that the user info and upload paths are appended to.
     */
    private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.shareapp.example") ;

    //定义上传图片的字段
    private static final int PHOTO_REQUEST_CAMERA = 1;//拍照
    /**
     * Request codes that tell onActivityResult which step of the avatar flow returned: gallery
     * pick, camera capture, then crop (code 3).
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;//从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;

    /**
     * Preferences file shared by every login, profile and avatar value read and written here.
     */
    public SharedPreferences ud;

    //调用相机选择照片上传
    private String[] items = new String[]{"选择本地图片", "拍照"};


    //监听群的函数
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every row except the avatar and logout uses the same check: a non-empty token opens
            // the target screen, and an empty one shows a login prompt and opens LoginActivity
            // instead.
            switch (v.getId()) {
                case R.id.icon_user:
                    showDialog();
                    break;
                case R.id.info_user:
//                    判断是否登录
                    if (token.toString().length() != 0) {
                        startActivity(new Intent(getActivity(), InformationActivity.class));
                    } else {
                        Toast.makeText(getActivity(), "请登录", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.alter_password_user:
//                    判断是否登录
                    if (token.toString().length() != 0) {
                        startActivity(new Intent(getActivity(), ChangepasswordActivity.class));
                        // Unlike the other rows, this one finishes the host activity after opening
                        // the password screen, so returning from that screen does not land back on
                        // this page.
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), "请登录", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.accounting_user:
//                    判断是否登录
                    if (token.toString().length() != 0) {
                        startActivity(new Intent(getActivity(), AccountingActivity.class));
                    } else {
                        Toast.makeText(getActivity(), "请登录", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.cash_user:
//                    判断是否登录
                    if (token.toString().length() != 0) {
                        startActivity(new Intent(getActivity(), CashActivity.class));
                    } else {
                        Toast.makeText(getActivity(), "请登录", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.mymission_user:
//                    判断是否登录
                    if (token.toString().length() != 0) {
                        startActivity(new Intent(getActivity(), MymissionActivity.class));
                    } else {
                        Toast.makeText(getActivity(), "请登录", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.signature_user:
//                    判断是否登录  并签到功能
                    if (token.toString().length() != 0) {
                        startActivity(new Intent(getActivity(), SignatureActivity.class));
                    } else {
                        Toast.makeText(getActivity(), "请登录", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.quit_btn_user:
//                    alert 退出登录功能
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("当前登录账号:" + name + ",你确认要退出吗?你需要登录状态才能使用应用完整功能。");
                    builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.i("99999999", "ud=" + ud);
                            // Every login and profile key is overwritten with empty text (the
                            // numeric user id with 0) and committed before the screen changes, so
                            // later reads of these keys find a logged-out state.
                            editor = ud.edit();
                            editor.putString("kUID_KEY", "");
                            editor.putString("kUNAME_KEY", "");
                            editor.putString("kUTOKEN_KEY", "");
                            editor.putString("kUSER_FORMHASH_KEY", "");
                            editor.putString("kUPASS_KEY", "");

                            editor.putInt("kUSER_TG_USERID_KEY", 0);
                            editor.putString("kUSER_TG_USERNAME_KEY", "");
                            editor.putString("kUSER_TG_USERMOBILE_KEY", "");
                            editor.putString("kPICURL_KEY", "");
                            editor.putString("kTYPE_KEY", "");
                            editor.commit();
                            // The thread only posts message 1 to the handler; the name text and
                            // logout button are reset on the handler's thread.
                            thread.start();
                            Toast.makeText(getActivity(), "已经退出登录", Toast.LENGTH_LONG).show();
                            Intent it = new Intent(getActivity(), LoginActivity.class);
                            // The host activity is finished before LoginActivity starts, so the
                            // logged-in page is not left on the back stack.
                            getActivity().finish();
                            startActivity(it);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    builder.create().show();
                    break;
            }

        }
    };

    //    退出登录后通知界面恢复游客状态
    final Thread thread = new Thread(new Runnable() {
        // Runs off the main thread and hands the guest-state update to the handler as what = 1,
        // the only value the handler acts on.
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    });

    RequestParams params = new RequestParams();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.activity_us_fragment, null);
        info_user = (RelativeLayout) view.findViewById(R.id.info_user);
        alter_password_user = (RelativeLayout) view.findViewById(R.id.alter_password_user);
        accounting_user = (RelativeLayout) view.findViewById(R.id.accounting_user);
        cash_user = (RelativeLayout) view.findViewById(R.id.cash_user);
        mymission_user = (RelativeLayout) view.findViewById(R.id.mymission_user);
        quit_btn_user = (Button) view.findViewById(R.id.quit_btn_user);
        icon_user = (RelativeLayout) view.findViewById(R.id.icon_user);
        icon = (ImageView) view.findViewById(R.id.icon);
        kuang = (ImageView) view.findViewById(R.id.kuang);
        name_user = (TextView) view.findViewById(R.id.name_user);
        signature_user = (RelativeLayout) view.findViewById(R.id.signature_user);

        // Only five rows get the listener here; the cash, accounting and mission rows are wired
        // below, and only for user type 1.
        info_user.setOnClickListener(click);
        signature_user.setOnClickListener(click);
        alter_password_user.setOnClickListener(click);
        quit_btn_user.setOnClickListener(click);
        icon_user.setOnClickListener(click);

        imageLoader = new ImageLoader(getActivity().getApplicationContext());

        // Login data comes from preferences: name, token, avatar URL and user type.
        ud = getActivity().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
        name = ud.getString("kUNAME_KEY", "");
        token = ud.getString("kUTOKEN_KEY", "");
        String picurl = ud.getString("kPICURL_KEY", "");
        String type = ud.getString("kTYPE_KEY", "");
        // 未登录时类型为空，按0处理
        int usertype = type.length() == 0 ? 0 : Integer.valueOf(type);
        if (usertype == 0) {

        } else {
            if (usertype == 1) {
                mymission_user.setVisibility(View.VISIBLE);
                cash_user.setVisibility(View.VISIBLE);
                accounting_user.setVisibility(View.VISIBLE);
                accounting_user.setOnClickListener(click);
                cash_user.setOnClickListener(click);
                mymission_user.setOnClickListener(click);
            }
        }
//        判断是否登录  根据token是否为空



        if (token.toString().length() != 0) {
            userinfo();
            // An empty stored URL falls back to the launcher icon cut to a circle; otherwise the
            // ImageLoader fetches the URL and the kuang image is made visible as well.
            if (picurl.equals("") || picurl.isEmpty()) {
                icon_user.setVisibility(View.VISIBLE);
                //转化圆形图形
                Bitmap output = toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), 15);
                icon.setImageBitmap(output);
            } else {
                icon_user.setVisibility(View.VISIBLE);
                imageLoader.DisplayImage(picurl,icon);
                kuang.setVisibility(View.VISIBLE);
            }
            if (name.toString() != null) {
                name_user.setText(name);
            } else {
                name_user.setText(R.string.app_name);
            }
        } else {
            // Guest state: a login hint replaces the name and the logout button is hidden. The
            // handler makes the same two changes after logout.
            name_user.setText("游客朋友！请登录后查看内容");
            quit_btn_user.setVisibility(View.GONE);
        }
        // Built after the views are found, so its message handling can touch name_user and
        // quit_btn_user; the logout thread can only post to it later, because the quit dialog
        // needs a click first.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    name_user.setText("游客朋友！请登录后查看内容");
                    quit_btn_user.setVisibility(View.GONE);
                    // Reading the token again after the logout commit makes it empty, so later
                    // taps on gated rows go to the login screen.
                    token = ud.getString("kUTOKEN_KEY", "");
                }
            }
        };

        //    将是否签到状态改为0 ，未签到
        SharedPreferences.Editor editor = ud.edit();
        // Every time the view is created, the sign-in flag kISCODE is reset to "0".
        editor.putString("kISCODE", "0");
        editor.commit();
        return view;
    }

    //    http请求返回用户 详细信息
    public void userinfo(){
        // Posts the token together with fixed service and version fields; the reply is handled
        // asynchronously, and views are updated only in the success callback.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("service", "1");
        params.put("nowversion", "1");
        params.put("phone_version", "1");
        params.put("appkey", "YOUR_APP_KEY");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(kApiURL + "/user/info", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject datas) {
                        try {
                            // Only state 1 counts as success; any other state leaves the view
                            // unchanged and stores nothing. A missing key raises JSONException,
                            // which is caught and logged, so a partial reply can update the name
                            // and then stop before anything is stored.
                            int status = datas.getInt("state");
                            Log.i("userinfo","datas="+datas);
                            if (status == 1) {
                                //                                解析数据
                                name_user.setText(datas.getJSONObject("data").getJSONObject("info").getString("nickname"));//用户名称
                                datas.getJSONObject("data").getJSONObject("info").getJSONObject("info").getString("cityname");//用户注册城市名称

                                String signymd = datas.getJSONObject("data").getJSONObject("info").getJSONObject("info").getString("recordymd");//用户注册日期
                                String type = datas.getJSONObject("data").getJSONObject("info").getString("type");
                                Context ctx = getActivity();
                                ud = ctx.getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
                                String phone = datas.getJSONObject("data").getJSONObject("info").getJSONObject("info").getString("mobile");
                                SharedPreferences.Editor editor = ud.edit();//存入数据
                                editor.putString("kPHONE", phone);
                                editor.putString("kSIGN", signymd);
                                // The user type stored here is read only in onCreateView, so a
                                // changed type affects row visibility the next time the view is
                                // created.
                                editor.putString("kTYPE_KEY", type);
                                String urlpath = datas.getJSONObject("data").getJSONObject("info").getJSONObject("info").getString("pic");
                                String intro = datas.getJSONObject("data").getJSONObject("info").getJSONObject("info").getString("intro");
                                editor.putString("kintro_KEY", intro);
                                editor.putString("kPICURL_KEY", urlpath);
                                editor.commit();//提交刷新数据
                                // Same avatar choice as in onCreateView, now using the picture URL
                                // from the reply.
                                if (urlpath.equals("") || urlpath.isEmpty()) {
                                    icon_user.setVisibility(View.VISIBLE);
                                    //转化圆形图形
                                    Bitmap  output = toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), 15);
                                    icon.setImageBitmap(output);
                                } else {
                                    icon_user.setVisibility(View.VISIBLE);
                                    imageLoader.DisplayImage(urlpath,icon);
                                    kuang.setVisibility(View.VISIBLE);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Throwable e, String response) {
                        // Returns early when the fragment is detached, because the toast needs the
                        // activity as its context.
                        if (getActivity() == null) return;
                        setProgressBarIndeterminateVisibility(false);
                        Toast.makeText(getActivity(), "连接失败，请检查网络或重试", Toast.LENGTH_LONG).show();
                    }

                });
    }
    /**
     * Empty hook called by both failure callbacks; it has no effect here.
     */
    protected void setProgressBarIndeterminateVisibility(boolean b) {
    }

    /**
     * 显示修改头像的对话框
     */
    private void showDialog() {
        // Item 0 opens the gallery and item 1 the camera; both results come back through
        // onActivityResult under their request codes.
        new AlertDialog.Builder(getActivity())
                .setTitle("设置头像")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
                                intentFromGallery.setType("image/*"); // 设置文件类型
                                startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
                                break;
                            case 1:
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                //判断内存卡是否存在
                                if (hasSdcard()) {
                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
                                }
                                startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAMERA);
                                break;
                            default:
                                break;
                        }

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 处理修改头像的对话框返回的信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three request codes form a chain: gallery and camera results are passed to crop, and
        // the crop result comes back as PHOTO_REQUEST_CUT.
        switch (requestCode) {
            case PHOTO_REQUEST_GALLERY:
//                    打开相册
                if (data != null) {
                    Uri uri = data.getData();
                    crop(uri);
                }
                break;
            case PHOTO_REQUEST_CAMERA:
//                    打开相机
                if (resultCode != Activity.RESULT_OK) break;
                if (hasSdcard()) {
                    tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                    crop(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
                break;
            case PHOTO_REQUEST_CUT:
//                    图片剪切
                try {
                    // The cropped image arrives in the "data" extra because crop asks for
                    // return-data. It is kept in the bitmap field for the upload callback and
                    // inserted into the media store to get a content URI. That URI is queried for
                    // its file path, which is saved as kUSER_ICON for uploadingicon to read. Any
                    // failure along the way, such as missing extras, is caught and logged, and
                    // then no upload happens.
                    bitmap = data.getExtras().getParcelable("data");
                    Log.i("1212121", "bitmap=" + bitmap);
                    String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
                    Uri uri = Uri.parse(url);
                    Log.i("9999", "url=" + uri);
                    String[] imgs = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().managedQuery(uri, imgs, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String picpath = cursor.getString(column_index);
                    Log.d("Infor", "img_url:" + picpath);
                    Log.i("stream", "stream=" + uri);
                    ud = getActivity().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = ud.edit();//存入数据
                    editor.putString("kUSER_ICON", picpath);
                    editor.commit();//提交刷新数据
                    uploadingicon();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     */
    private void crop(Uri uri) {
        // Asks the system crop activity for a 1:1 crop scaled to 250 by 250 pixels and returned
        // inline in the result intent instead of written to a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "ture");//crop表示该图片是剪裁过的
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250); // 输出图片大小
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true); // 去除人脸检测
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);// 发送请求码到onActivityResult返回
    }

    /**
     * 判断内存卡是否可用
     */
    private boolean hasSdcard() {
        // True only when external storage is mounted; both the camera output path and its readback
        // depend on this.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断内存卡是否存在
    }



    // 转换图片成圆形
    public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
        // Draws a filled rounded rectangle the size of the bitmap, then draws the bitmap with
        // SRC_IN, so only pixels inside that shape are kept and the rest stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The corner radii are half the height and half the width, using integer division, so a
        // square image becomes a circle: a 250 by 250 crop gives radii of 125 and 125.
        canvas.drawRoundRect(rectF, bitmap.getHeight() / 2, bitmap.getWidth() / 2,
                paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    //    上传头像
    public  void uploadingicon() {
        // The file path comes from preferences, not a parameter, so this must run after the crop
        // branch of onActivityResult has stored kUSER_ICON.
        ud = getActivity().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
        String icon_file = ud.getString("kUSER_ICON", "");
        RequestParams params = new RequestParams();
        try {
            // A missing or unreadable file stops the upload with a failure toast before any
            // request is made.
            params.put("pic",new FileInputStream(icon_file),"pictemp.jpg","image/jpeg");
            Log.i("99999999", "icon_file=" + icon_file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "上传头像失败", Toast.LENGTH_LONG).show();
            return;
        }
        params.put("token",token);
        params.put("service","1");
        params.put("nowversion","1");
        params.put("phone_version","1");
        params.put("appkey","YOUR_APP_KEY");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(kApiURL+"/user/upload", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject datas) {
                        // Returns when the fragment is detached, so the toasts and view updates
                        // never run without an activity.
                        if (getActivity() == null) return;
                        try {
                            Log.i("5555555555555","datas"+datas);
                            int status = datas.getInt("state");
                            Log.i("111111","status="+status);
                            // On state 1 the avatar shown is the cropped bitmap held in memory,
                            // rounded, not a fresh download; any other state shows the server's
                            // msg text instead.
                            if (status == 1 ) {
                                Toast.makeText(getActivity(), "上传头像成功" , Toast.LENGTH_LONG).show();
//                        转化圆形图形
                                Log.i("bitmap","bitmap="+bitmap);
                                Bitmap  bmBitmap = toRoundCorner(bitmap, 15);
                                icon.setImageBitmap(bmBitmap);//显示图片
                            } else {
                                String msg = datas.getString("msg");
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Throwable e, String response) {
                        if (getActivity() == null) return;
                        setProgressBarIndeterminateVisibility(false);
                        Toast.makeText(getActivity(), "连接失败，请检查网络或重试", 1000).show();
                    }

                });
    }


}
