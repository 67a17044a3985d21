/*
 * Shows a local file inside an embedded TBS reader view, reached through the "/chat/preview"
 * route. initView reads the "fileUrl" extra and passes it with a destination under
 * FileUtils.cachePath to FileDecodeUtils.decodeToPath. It then adds a full-screen TbsReaderView,
 * opens it through openReader, and registers an accelerometer listener that drives orientation
 * changes; onPause unregisters that listener and onResume registers it again. The title's right
 * button opens a popup whose option hands the same decoded path to QbSdk.openFileReader. filePath
 * is the state shared by both viewers, and each one checks it for null and existence before use.
 */
package com.zentaria.ipebg.meet.preview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.utils.FileDecodeUtils;
import com.zentaria.common.interfaces.OrientationSensorListenerImpl;
import com.zentaria.common.utils.ChangeOrientationHandler;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.common.views.pop.PopupWindowUtils;
import com.zentaria.ipebg.meet.R;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/chat/preview")
public class PreviewActivity extends ZentariaActivity<PreView, PrePresenter> implements PreView {
    /**
     * First holds the raw "fileUrl" extra, then is replaced in initView by the value decodeToPath
     * returns; every later reader call uses that second value.
     */
    public String filePath;

    public SensorManager sensorManager;
    public OrientationSensorListenerImpl orientationListener;
    public Sensor sensor;
    /**
     * Created in initView and stopped in onDestroy, so initView must have run before the activity
     * is destroyed.
     */
    public TbsReaderView readerView;

    /**
     * 阅读器
     *
     * @param filePath 文件路径
     */
    public final void openFileWithReader(String filePath) {
        // These two entries become the extras map for QbSdk.openFileReader; "menuData" is the text
        // of a JSON object holding only this app's package name under "pkgName".
        HashMap<String, String> params = new HashMap<>();
        params.put("local", "true");

        JSONObject localParams = new JSONObject();
        try {
            localParams.put("pkgName", this.getApplicationContext().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("menuData", String.valueOf(localParams));

        QbSdk.getMiniQBVersion(this);
        // The value returned by openFileReader and every callback value are only logged; nothing
        // here acts on them.
        CLogUtil.log("openFileReader", "==openFileReader====" + QbSdk.openFileReader(this, filePath, params,
                value -> CLogUtil.log("openFileReader", "==openFileReader==callBack==" + value)));
    }

    /**
     * Returns the text after the last dot; with no dot, lastIndexOf gives -1, so the whole string
     * comes back, e.g. "report.pdf" gives "pdf" and "README" gives "README".
     */
    public final String getFileExtension(String path) {
        return path.substring(path.lastIndexOf(".") + 1);
    }

    /**
     * Takes the text after the last slash; if that is empty, as for "a/b/", the current time in
     * milliseconds becomes the name. With a null path the finally block still runs, but the
     * exception from substring propagates.
     */
    public final String getFileName(String path) {
        String fileName = null;
        try {
            fileName = path.substring(path.lastIndexOf("/") + 1);
        } finally {

            if (TextUtils.isEmpty(fileName))
                fileName = String.valueOf(System.currentTimeMillis());
        }
        return fileName;
    }


    @Override
    public int getLayoutID() {
        return R.layout.main_activity_filepreview;
    }

    @Override
    public int getTitleRightDrawable() {
        return R.mipmap.gengduo;
    }

    @Override
    public int getTitleLeftDrawable() {
        return R.mipmap.icon_back;
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public void initData() {

    }

    @Override
    public PrePresenter createPresenter() {
        return new PrePresenter();
    }

    @Override
    public void initView() {
        // Assumes the extras exist and contain "fileUrl"; if either is absent, a
        // NullPointerException is thrown here or on the next line.
        Bundle bundle = this.getIntent().getExtras();
        filePath = bundle.getString("fileUrl");
        // The cache copy keeps the last path segment, e.g. "/x/y/doc.docx" gives
        // FileUtils.cachePath + "doc.docx"; the two are joined by plain concatenation, so any
        // separator must come from cachePath itself.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        File desFile = new File(FileUtils.cachePath + fileName);
        filePath = FileDecodeUtils.decodeToPath(filePath, desFile);

        FrameLayout frameLayout = this.findViewById(R.id.act_filepreview_tbs);
        frameLayout.setVisibility(View.VISIBLE);
        RelativeLayout relativeLayout = this.findViewById(R.id.root);

        // The reader callback only logs the event type and ignores its other arguments.
        readerView = new TbsReaderView(this, (type, e, info) -> CLogUtil.log("readerCallback", "======" + type));

        relativeLayout.addView(readerView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // openReader calls preOpen on readerView, so it has to run after the view is created
        // above.
        openReader();

        // Accelerometer readings reach ChangeOrientationHandler through the listener, sampled at
        // the UI rate.
        ChangeOrientationHandler changeOrientationHandler = new ChangeOrientationHandler(this);
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new OrientationSensorListenerImpl(changeOrientationHandler);
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * A null or missing file shows a long toast and stops. Otherwise preOpen is given the
     * extension of the file name, e.g. "/cache/doc.pdf" gives "pdf", and the bundle with filePath
     * and tempPath (the external storage root) is opened only when preOpen returns true. A false
     * result shows no message.
     */
    public final void openReader() {
        if (filePath == null || !new File(filePath).exists()) {
            ToastUtil.showLongToast(getString(R.string.file_not_exist));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
        boolean result = readerView.preOpen(getFileExtension(getFileName(filePath)), false);
        if (result) {
            readerView.openFile(bundle);
        }
    }

    @Override
    public void onClickTitleLeft() {
        this.finish();
    }

    @Override
    public void onClickTitleRight() {
        View popView = View.inflate(this, R.layout.main_pop_tbs_more, null);
        PopupWindowUtils pop = new PopupWindowUtils(this).setContentView(popView);
        TextView openOtherTxt = popView.findViewById(R.id.pop_tbs_more_other);
        // The file is checked again at click time, so a file deleted after the screen opened gets
        // a toast instead of a reader call; any exception from openFileWithReader shows the
        // file_not_open toast.
        openOtherTxt.setOnClickListener(v -> {
            if (filePath != null && new File(filePath).exists()) {
                try {
                    openFileWithReader(filePath);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    ToastUtil.showShortToast(getString(R.string.file_not_open));
                }
            } else {
                ToastUtil.showShortToast(getString(R.string.file_not_exist));
            }
        });
        // The popup is anchored below the inherited toolbar, 10 pixels down.
        pop.showAsDropDown(toolbar, 0, 10);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clearing is posted to the executor, so deletion runs off the main thread; it empties
            // all of FileUtils.cachePath, including the decoded copy shown here. Because onStop is
            // in the same try, an exception from execute skips it.
            ZentariaThreadExecutor.getExecutor().execute(() -> FileUtils.clearDirectory(FileUtils.cachePath));
            readerView.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        // 销毁传感器监听
        sensorManager.unregisterListener(orientationListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        // 注册传感器监听
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
        super.onResume();
    }
}
