package com.hd.cost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.List;

public class FlutterNativeOpenFile implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Replaced each time registerWith runs; selectedFile always reaches whichever instance was
     * created last.
     */
    static FlutterNativeOpenFile _instance;
    /**
     * Holds the string most recently built by openFile and returned by the "openFile" call.
     */
    private String _filePath;
    private Context _context;
    private Activity activity;
    public static String CHANNEL = "openFileChannel";
    /**
     * Static, so a later onAttachedToEngine overwrites it and onDetachedFromEngine nulls it for
     * every instance.
     */
    static MethodChannel channel;
    /**
     * Filled by MainActivity.handleIntent for intents that are not hdcost links; an empty string
     * means nothing is pending.
     */
    public static String startWithFile = "";

    /**
     * Private, so instances come only from registerWith.
     */
    private FlutterNativeOpenFile(Activity activity, Context context) {
        this.activity = activity;
        this._context = context;
    }

    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // The handler is detached before the field is nulled so the channel stops delivering calls
        // to this object.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    public static void registerWith(PluginRegistry registry, Activity activity, Context context) {
        // selectedFile reads selectedFileResult from this instance, so registerWith must run
        // before any picker result arrives.
        _instance = new FlutterNativeOpenFile(activity, context);
        registry.add(_instance);
    }

    /**
     * Every branch except "openDir" answers at once; "openDir" keeps its Result until the picker
     * returns.
     */
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("openFile")) {
            this.openFile(call.argument("path"));
            // If openFile failed, this sends whatever _filePath held before the call (null before
            // any success).
            result.success(this._filePath);
        } else if (call.method.equals("openDir")) {
            // The Result must be stored before the picker starts, because selectedFile completes
            // it later.
            this.selectedFileResult = result;
            this.openDir();
        } else if (call.method.equals("previewfile")) {
            this.openAssignFolder(call.argument("path"));
            result.success(null);
        } else if (call.method.equals("openQQServer")) {
            this.openQQServer(call.argument("qq"));
            result.success(null);
        } else if (call.method.equals("installAPK")) {
            String path = call.argument("path");
            // The path argument is parsed as a Uri and resolved by FileUtils.getRealFilePath;
            // success is sent whether or not an installer was found.
            File file = new File(FileUtils.getRealFilePath(_context,Uri.parse(path)));
            this.installApk(file,_context);
            result.success(null);
        } else if (call.method.equals("startWithFile")) {
            Log.d("Sqflite", "onMethodCall: " +startWithFile);
            // Reset after the first read so later calls get "" and do not report the same file again.
            if(startWithFile.length() > 0) {
                result.success(startWithFile);
                startWithFile = "";
            } else {
                result.success("");
            }
        } else {
            result.notImplemented();
        }

    }

    private void openQQServer(String qq){
        // The argument is appended as is, without URL encoding.
        String url="mqqwpa://im/chat?chat_type=wpa&uin="+qq;
        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    MethodChannel.Result selectedFileResult;

    /**
     * Static entry point for MainActivity.onActivityResult; it completes the Result saved by the
     * last openDir.
     */
    static public void selectedFile(String path) {
        _instance.selectedFileResult.success(path);
    }

    private void openFile(String filePath) {
        try {
            if (filePath.contains("file://")) {
                this._filePath = filePath;
            } else {
                this._filePath = "file://" + filePath;
            }

        } catch (Exception e) {
            // A null path throws in contains; the exception is printed and _filePath keeps its old
            // value.
            System.out.println(e);
        }

    }

    /**
     * MainActivity.onActivityResult hands the picked file to selectedFile under this code.
     */
    static final int OPEN_DIRECTORY_REQUEST_CODE = 1;

    private void openDir() {
        // Accepts any MIME type, limited to content that can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);//先打开一个文件选择器，然后根据需要自己添加filter
        activity.startActivityForResult(intent, OPEN_DIRECTORY_REQUEST_CODE);
    }

    /**
     * Works on the parent directory of the given path, for example "/storage/x/a.pdf" gives
     * "/storage/x"; it returns silently if there is no parent or it does not exist.
     */
    private void openAssignFolder(String file) {
        File a = new File(file);
        File path = a.getParentFile();
        if(path == null || !path.exists()){
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FileProvider.getUriForFile throws IllegalArgumentException if the directory is outside
        // the roots configured for this authority.
        String authority = _context.getPackageName() + ".fileprovider";
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndNormalize(FileProvider.getUriForFile(_context, authority, path));
        PackageManager pm = activity.getPackageManager(); // 得到PackageManager对象
        // Starts the activity only when at least one activity resolves, so an unmatched intent
        // does nothing and the caller is not told.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list != null && list.size() > 0) {
            activity.startActivity(intent);
        }
    }

    /**
     * Any suffix not matched by the comparisons below yields "text/plain".
     */
    private String getFileTypeParam(String path) {
        String suffix = getFileType(path);
        String type = null;
        if (suffix == "doc" || suffix == "docx" || suffix == "dot" || suffix == "dotx" || suffix == "pagers") {
            type = "application/msword";
        } else if (suffix == "xls" || suffix == "xlsx" || suffix == "xlt" || suffix == "xltx") {
            type = "application/vnd.ms-excel";
        } else if (suffix == "ppt" || suffix == "pptx") {
            type = "application/vnd.ms-powerpoint";
        } else if (suffix == "pdf") {
            type = "application/pdf";
        } else if (suffix == "gif" || suffix == "jpeg" || suffix == "jpg" || suffix == "png" || suffix == "bmp" || suffix == "tiff") {
            type = "image/*";
        } else {
            type = "text/plain";
        }
        return type;
    }

    /**
     * Returns the text after the last dot: "a.final.pdf" gives "pdf", ".bashrc" gives "bashrc",
     * and "README" or "a." gives "" because split drops trailing empty pieces.
     */
    private String getFileType(String path) {
        String s[] = path.trim().split("\\.");
        if (s.length >= 2) {
            return s[s.length - 1];
        }
        return "";
    }

    /**
     * 判断对应包名的应用是否安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return true：已安装 false：未安装
     */
    private boolean isAvilible(Context context, String packageName) {

        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                Log.i("isAvilible", "i=" + i + ", " + packageInfo.get(i).packageName);
                // Package names are compared ignoring case, and the scan stops at the first match.
                if (packageInfo.get(i).packageName.equalsIgnoreCase(packageName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Asks the system to view the file as an APK through a FileProvider URI that grants read
     * permission; nothing starts if no activity resolves.
     */
    private void installApk(File file, Context context){
        // 通过Intent安装APK文件
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String authority = context.getPackageName() + ".fileprovider";
        Uri packageURI = FileProvider.getUriForFile(context,authority,file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//需要
        intent.setDataAndType(packageURI, "application/vnd.android.package-archive");
        PackageManager pm = context.getPackageManager(); // 得到PackageManager对象
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list != null && list.size() > 0) {
            // Started from a Context rather than an Activity, which is why FLAG_ACTIVITY_NEW_TASK
            // is set above.
            context.startActivity(intent);
        }


    }
}
