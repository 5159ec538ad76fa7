/*
 * Shows a full-screen, swipeable viewer for image URLs passed in an Intent, with a page counter, a
 * progress bar per image and an optional React Native view placed in ll. onCreate reads the extras
 * and splits the flat REFS_ARRAY into one rectangle per image. It then builds a PhotoView and a
 * progress bar for each URL and starts each download through Universal Image Loader, whose
 * callbacks hide the matching bar. When rectangles are given, the current image grows from its
 * rectangle while the black background fades in, and a tap or Back shrinks it through
 * PhotoView.transformOut before finish. Page changes update the counter, the shared mPosition and
 * the visible bar, and emit onPageSelected to JavaScript. A long press offers to save what the
 * view shows as a JPEG.
 */
package com.bellenix.react_native_photobrowsery.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.bellenix.react_native_photobrowsery.R;
import com.bellenix.react_native_photobrowsery.modules.PhotoBrowserModule;
import com.bellenix.react_native_photobrowsery.progressbar.CustomProgress;
import com.bellenix.react_native_photobrowsery.progressbar.RingProgressBar;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.bellenix.react_native_photobrowsery.view.PhotoView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 图片浏览
 *
 */
public class PhotoBrowserActivity extends Activity {

    /**
     * Both paths are computed once when the class loads; IMAGES_FOLDER resolves to a demo/images
     * folder under external storage and ends with a separator.
     */
    public final static String SDCARD_PATH = Environment.getExternalStorageDirectory()
            .toString();
    public final static String IMAGES_FOLDER = SDCARD_PATH + File.separator + "demo"
            + File.separator + "images" + File.separator;
    private TextView tvNumber;
    private ViewPager mPager;
    /**
     * One PhotoView per URL, in URL order; the pager adapter hands out these same instances and
     * creates none of its own, so index i here matches index i in progressBars.
     */
    private List<PhotoView> images = new ArrayList<PhotoView>();
    /**
     * 图片宽、图片高、左上角x轴坐标、左上角y轴坐标
     */
    private double[] refs;
    /**
     * Fixed copy of the page the viewer opened on; mPosition moves with paging and this value does
     * not.
     */
    private int startPosition;
    /**
     * Rectangle of the current thumbnail in pixels, filled by updateLocation from one dp row of
     * subAry.
     */
    private double locationX;
    private double locationY;
    private double width;
    private double height;
    //缩放后的x坐标和y坐标
    private double mLeft;
    private double mTop;
    /**
     * Ratio of thumbnail size to the laid-out view size, e.g. a 300 px wide thumbnail over a 1080
     * px wide view gives about 0.278; set once in the global layout callback.
     */
    private double mScaleX;
    private double mScaleY;
    private FrameLayout rlRootView;
    /**
     * Kept as a field so the enter and exit animations can change its alpha.
     */
    private Drawable mBackground;
    /**
     * Static and reassigned by every initImageLoader call; passed explicitly to each displayImage
     * request.
     */
    public static DisplayImageOptions mNormalImageOptions;

    private LinearLayout ll;
    /**
     * Created only when RN_PAGE_NAME is present, and attached to ll only after the layout is
     * inflated.
     */
    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;
    private String rnPageName;
    /**
     * Only whether it is null matters: any value makes updateLocation use the first rectangle for
     * every page.
     */
    private String isBanner;
    //记录水平轴上每个滑块的下标（从0开始）
    private int mPosition = 0;
    /**
     * REFS_ARRAY cut into rows of four values, read by page index in updateLocation.
     */
    private double[][] subAry;

    /**
     * Parallel to images; element i is a CustomProgress for the normal style, otherwise the
     * inflated ring layout, and every cast in this class relies on that pairing.
     */
    private List<View> progressBars = new ArrayList<View>();
    private String progressBarStyle = "";
    /**
     * All progress bars are added here, stacked at the same centred spot.
     */
    private RelativeLayout rlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader must be configured before the displayImage calls below.
        initImageLoader(PhotoBrowserActivity.this);
        Intent intent = getIntent();
        String [] urls = intent.getStringArrayExtra("URL_ARRAY");
        refs = intent.getDoubleArrayExtra("REFS_ARRAY");
        // Defaults to page 0 when POSITION is absent.
        mPosition = intent.getIntExtra("POSITION", 0);
        startPosition = mPosition;
        rnPageName = intent.getStringExtra("RN_PAGE_NAME");
        isBanner = intent.getStringExtra("IS_BANNER");
        progressBarStyle = intent.getStringExtra("PROGRESSBAR_STYLE");
        if (refs != null && refs.length > 0) {
            // Rows of four values, e.g. 12 values give 3 rows, one per image.
            int length = 4;
            subAry = splitAry(refs, length);
            for (double[] ds : subAry) {
                Log.e("PhotoBrowserActivity", Arrays.toString(ds));
            }
            // Computes the target rectangle for the starting page so the enter animation has it
            // once layout finishes.
            updateLocation();
        }
        Log.e("PhotoBrowserActivity","mPosition:" + mPosition + "  locationX:" + locationX + " locationY:" + locationY + " width:" + width
                + " height:" + height + " rnPageName:"+ rnPageName + " progressBarStyle:" + progressBarStyle);
        // The bundle asset and JS module share the page name, e.g. a name Caption loads
        // Caption.bundle; the root view starts before setContentView because ll only exists
        // afterwards.
        if (rnPageName != null) {
            mReactRootView = new ReactRootView(this);
            mReactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(getApplication())
                    .setBundleAssetName(rnPageName + ".bundle")
                    .setJSMainModuleName(rnPageName)
                    .addPackage(new MainReactPackage())
                    .setUseDeveloperSupport(false)
                    .setInitialLifecycleState(LifecycleState.RESUMED)
                    .build();
            mReactRootView.startReactApplication(mReactInstanceManager, rnPageName, null);
        }
        //设置状态栏颜色
        initStatusBar();
        setContentView(R.layout.activity_view_pager);
        // Must follow setContentView, since its findViewById calls look into the inflated layout.
        initView();
        // Locale.US puts the percent sign last, so 0.25 formats as 25% and the progress callback
        // can strip the final character and parse an integer.
        final NumberFormat nt = NumberFormat.getPercentInstance(Locale.US);
        if (urls != null) {
            for (int i = 0; i < urls.length; i++) {
                PhotoView view = new PhotoView(this);
                // A 70 dp square, e.g. 193 px at density 2.75 after dp2px rounding.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp2px(70), dp2px(70));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                View progressBar;
                // Any style other than normal selects the ring layout without a number.
                if (progressBarStyle.equals("normal")) {
                    progressBar = new CustomProgress(PhotoBrowserActivity.this);
                } else {
                    progressBar = View.inflate(PhotoBrowserActivity.this, R.layout.progress_bar_nonumber, null);
                }
                rlView.addView(progressBar, params);
                progressBars.add(progressBar);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.enable();
                // Each request captures its own progressBar, so callbacks for image i only touch
                // bar i.
                ImageLoader.getInstance().displayImage(urls[i], view, mNormalImageOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Log.e("ImageLoader","onLoadingStarted");
                        // Shows the bar when the request starts, whatever page is current.
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Log.e("ImageLoader","onLoadingFailed");
                        // Failure is handled like completion: the bar records completion and
                        // hides, which also lets activityExitAnim run the shrink animation for
                        // this page.
                        if (progressBarStyle.equals("normal")) {
                            CustomProgress customProgress = (CustomProgress) progressBar;
                            customProgress.setLoadingComplete(true);
                            customProgress.setVisibility(View.GONE);
                        } else {
                            RingProgressBar ringProgressBar = (RingProgressBar) progressBar;
                            ringProgressBar.setLoadingComplete(true);
                            ringProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        Log.e("ImageLoader","onLoadingComplete");
                        if (progressBarStyle.equals("normal")) {
                            CustomProgress customProgress = (CustomProgress) progressBar;
                            customProgress.setLoadingComplete(true);
                            customProgress.setVisibility(View.GONE);
                        } else {
                            RingProgressBar ringProgressBar = (RingProgressBar) progressBar;
                            ringProgressBar.setLoadingComplete(true);
                            ringProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // Cancellation leaves the bar and its completion flag unchanged.
                        Log.e("ImageLoader","onLoadingCancelled");
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view,
                                                 int current, int total) {
                        // Only the ring style shows numeric progress; the normal style is just
                        // hidden when loading ends.
                        if (!progressBarStyle.equals("normal")) {
                            RingProgressBar ringProgressBar = (RingProgressBar) progressBar;
                            // Once every byte has arrived the bar is hidden and marked complete
                            // here as well as in onLoadingComplete.
                            if (current == total) {
                                ringProgressBar.setVisibility(View.GONE);
                                ringProgressBar.setLoadingComplete(true);
                            } else {
                                // Example: current 512 of total 2048 gives 0.25, formatted as 25%,
                                // so setProgress receives 25.
                                double result = current * 1.0 / total;
                                String resultStr = nt.format(result);
                                ringProgressBar.setProgress(Integer.parseInt(resultStr.substring(0, resultStr.length() - 1)));
                                Log.e("ImageLoader","current:"+current+"  total:"+total+"   " + resultStr);
                            }
                        }

                    }
                });
                images.add(view);
            }
        }
        // Runs after every bar exists, hiding all but the starting page's bar unless that one has
        // finished.
        updateProgressVisibility();
        tvNumber = findViewById(R.id.tv_number);
        // Starts at 1 whatever POSITION is; onPageSelected rewrites it.
        tvNumber.setText("1/" + images.size());
        //添加ReActNativeView
        if (rnPageName != null) {
            ll.addView(mReactRootView);
        }
        // 图片的ViewGroup的适配器
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself, so identity is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Reuses the prebuilt view, so a page that comes back into range keeps its loaded
                // bitmap; both listeners are replaced on each call.
                PhotoView view = images.get(position);
                container.addView(view);
                view.setOnLongClickListener(new SaveLongClickListener());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap follows the same rule as Back: animate only when rectangles were
                        // supplied.
                        if (refs != null && refs.length > 0) {
                            activityExitAnim();
                        } else {
                            finish();
                        }

                    }
                });
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; it stays in images for reuse.
                container.removeView((View) object);
            }

            // 长按弹出保存图片对话框的监听器
            final class SaveLongClickListener implements View.OnLongClickListener {

                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    showDialog(v);
                    return true;
                }

            }

            // Offers a single save entry, so the chosen index is not checked.
            private void showDialog(final View view) {
                            /* 创建一个对话框 */
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoBrowserActivity.this);
                builder.setItems(
                        new String[] { getResources().getString(R.string.save_picture) },
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The drawing cache holds what the view currently draws at its own
                                // size, not the downloaded file; a null cache skips saving with no
                                // message.
                                view.setDrawingCacheEnabled(true);
                                view.buildDrawingCache();
                                Bitmap imageBitmap = view.getDrawingCache();
                                if (imageBitmap != null) {
                                    saveImageToGallery(imageBitmap);
                                }
                            }
                        });
                builder.show();
            }

        });
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so index 2 of 5 shows 3/5.
                tvNumber.setText(position + 1 + "/" + images.size());
                // Must be set before updateProgressVisibility, which reads it.
                mPosition = position;
                WritableMap params = Arguments.createMap();
                params.putInt("position",position);
                // Sends the zero-based index to JavaScript through the React context that
                // PhotoBrowserModule holds statically.
                PhotoBrowserModule.mContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onPageSelected", params);

                updateProgressVisibility();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Jumps to the requested page after the adapter and listener are in place.
        mPager.setCurrentItem(mPosition);
        if (refs != null && refs.length > 0) {
            // The view's screen position and size exist only after layout, so the enter animation
            // waits for the first global layout.
            final PhotoView clickView = images.get(mPosition);
            clickView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removing the listener first makes this run once; later layouts would
                    // otherwise restart the animation.
                    clickView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int[] location = new int[2];
                    clickView.getLocationOnScreen(location);
                    // Offsets are thumbnail corner minus view corner, e.g. thumbnail x 40 px with
                    // the view at x 0 gives mLeft 40.
                    mLeft = (locationX - location[0]);
                    mTop = (locationY - location[1]);
                    mScaleX = (width * 1.0 / clickView.getWidth());
                    mScaleY = (height * 1.0 / clickView.getHeight());
                    Log.e(
                            "PhotoBrowserActivity","mLeft:"+mLeft+"  mTop:"+mTop+"  mScaleX:"+mScaleX+"  mScaleY:"+mScaleY
                    );
                    activityEnterAnim();
                }
            });

        }

    }

    private void initView() {
        rlRootView = findViewById(R.id.rl_root);
        // A ColorDrawable starts fully opaque; activityEnterAnim fades it up from alpha 0 only
        // when rectangles exist.
        mBackground = new ColorDrawable(Color.BLACK);
        rlRootView.setBackground(mBackground);
        ll = findViewById(R.id.ll);
        mPager = findViewById(R.id.pager);
        rlView = findViewById(R.id.rl_view);
    }

    /**
     * 每次viewpage切换后更新progressbar是否可见
     */
    private void updateProgressVisibility() {
        // Only the bar at mPosition may show, and only while its image is unfinished; every other
        // bar is hidden.
        for (int i = 0; i < progressBars.size(); i++) {
            if (i == mPosition) {
                if (progressBarStyle.equals("normal")) {
                    CustomProgress customProgress = (CustomProgress) progressBars.get(i);
                    if (!customProgress.getLoadingComplete()) {
                        customProgress.setVisibility(View.VISIBLE);
                    } else {
                        customProgress.setVisibility(View.GONE);
                    }
                } else {
                    RingProgressBar ringProgressBar = (RingProgressBar) progressBars.get(i);
                    if (!ringProgressBar.getLoadingComplete()) {
                        ringProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        ringProgressBar.setVisibility(View.GONE);
                    }
                }


            } else {
                progressBars.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * dp转px
     * @param dp
     * @return
     */
    public int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to nearest: 70 dp at density 2.75 is 192.5, which
        // gives 193 px.
        float density = getResources().getDisplayMetrics().density;
        return (int)((dp) * density + 0.5f);
    }

    /**
     * 设置statusbar颜色
     */
    private void initStatusBar() {
        // From KitKat on, the status bar becomes translucent so the layout extends beneath it;
        // updateLocation applies its status bar correction on the same API levels.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(0);
        }
    }

    private void updateLocation() {

        double[] aryItem;
        // Any IS_BANNER value pins the rectangle to the first row for every page.
        if (isBanner != null) {
            aryItem = subAry[0];
        } else {
            aryItem = subAry[mPosition];
        }
        // Row values are in dp and become pixels here, so width 100 dp at density 3 gives 300 px.
        width = dp2px((float) aryItem[0]);
        height = dp2px((float) aryItem[1]);
        locationX = dp2px((float) aryItem[2]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The status bar height is subtracted in dp before conversion, e.g. y 200 dp minus 24
            // dp gives 176 dp, which is 528 px at density 3.
            locationY = dp2px((float) (aryItem[3] - getStatusHeight()));
        } else {
            locationY = dp2px((float) aryItem[3]);
        }
    }

    ////先将view移动到初始位置，然后缩放平移恢复
    private void activityEnterAnim() {

        // Puts the view at thumbnail position and size with the pivot at its top-left corner, so
        // scale and translation both refer to that corner, then animates back to full size and
        // zero offset over 500 ms.
        PhotoView currentView = images.get(mPosition);
        currentView.setPivotX(0);
        currentView.setPivotY(0);
        currentView.setScaleY((float) mScaleY);
        currentView.setScaleX((float) mScaleX);
        currentView.setTranslationX((float) mLeft);
        currentView.setTranslationY((float) mTop);
        currentView.animate().scaleX(1).scaleY(1).translationX(0)
                .translationY(0).setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        // The background fades in over the same 500 ms as the image grows.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setDuration(500);
        objectAnimator.start();
        // The counter and ll get their visibility set only here, so their state depends on this
        // animation having run.
        if (images.size() > 0) {
            tvNumber.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofInt(tvNumber.getBackground(), "alpha", 0, 255);
            objectAnimator1.setInterpolator(new DecelerateInterpolator());
            objectAnimator1.setDuration(500);
            objectAnimator1.start();
        } else {
            tvNumber.setVisibility(View.GONE);
        }
        if (rnPageName != null) {
            ll.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.GONE);
        }

    }

    ////执行缩放平移操作
    private void activityExitAnim() {

        boolean isLoadingComplete;
        if (progressBarStyle.equals("normal")) {
            CustomProgress customProgress = (CustomProgress) progressBars.get(mPosition);
            isLoadingComplete = customProgress.getLoadingComplete();
        } else {
            RingProgressBar ringProgressBar = (RingProgressBar) progressBars.get(mPosition);
            isLoadingComplete = ringProgressBar.getLoadingComplete();
        }
        // The shrink needs a rectangle for this page and a finished image; otherwise the activity
        // finishes at once, e.g. five URLs with two rectangles finish without animation on pages
        // three to five.
        if (mPosition < subAry.length && isLoadingComplete) {
            // startPosition keeps the page the browser opened on, so the target rectangle is recomputed
            // only after the user has paged away.
            if (mPosition != startPosition) {
                // On the opening page the values from onCreate still hold, since updateLocation
                // then read that same row.
                updateLocation();
            }
            PhotoView currentPhotoView = images.get(mPosition);
            // PhotoView receives the rectangle in whole pixels, dropping any fraction.
            currentPhotoView.setOriginalInfo((int) width, (int) height, (int) locationX, (int) locationY);
            currentPhotoView.setOnTransformListener(new PhotoView.TransformListener() {

                @Override
                public void onTransformComplete(int mode) {
                    // finish waits until the transform reports STATE_TRANSFORM_OUT.
                    if (mode == PhotoView.STATE_TRANSFORM_OUT) {
                        finish();
                    }

                }
            });
            currentPhotoView.transformOut();
            // The counter and React view vanish at once while the background fades over 300 ms,
            // shorter than the enter fade.
            tvNumber.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mBackground, "alpha", 255, 0);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.setDuration(300);
            objectAnimator.start();
        } else {
            finish();
        }
    }

    //如果传入了location数据，在actvitiyfinish时才进行缩放和平移还原
    @Override
    public void onBackPressed() {
        // Back uses the same decision as a tap on the image.
        if (refs != null && refs.length > 0) {
            activityExitAnim();
        } else {
            finish();
        }
    }

    //隐藏跳转的方式
    @Override
    protected void onPause() {
        super.onPause();
        // The window transition is disabled only when finishing, so the shrink animation is not
        // followed by the default close transition.
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The React instance exists only when a page name was given.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
        }
    }
    /**
     * 保存图片到相册
     * @param bmp
     */
    private void saveImageToGallery(Bitmap bmp){
        String sdcard = Environment.getExternalStorageDirectory().toString();
        // Files go to a PhotoBrowser folder under external storage, named by the second of saving,
        // so two saves within one second use the same name and the later write replaces the
        // earlier file.
        File file = new File(sdcard + "/PhotoBrowser");
        FileOutputStream fos = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String time = sdf.format(new Date());
        if (!file.exists()) {
            file.mkdirs();
        }
        File imageFile = new File(file.getAbsolutePath(), time+".jpg");
        try{
            fos = new FileOutputStream(imageFile);
            // JPEG at quality 100, written straight into the stream.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            Toast.makeText(PhotoBrowserActivity.this, getString(R.string.save_picture_success)+imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(PhotoBrowserActivity.this, getString(R.string.save_picture_failed), Toast.LENGTH_LONG).show();
            // Returning here skips the media scanner broadcast, though the finally block still
            // runs first; an IOException instead falls through to the broadcast.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(PhotoBrowserActivity.this, getString(R.string.save_picture_failed), Toast.LENGTH_LONG).show();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(PhotoBrowserActivity.this, getString(R.string.save_picture_failed), Toast.LENGTH_LONG).show();
            }
        }
        // 最后通知图库更新
        PhotoBrowserActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imageFile.getPath()))));
    }

    /**
     * 设置imageloader
     * @param context
     */
    private void initImageLoader(Context context) {
        // One fifth of the maximum heap, e.g. about 51 MB for a 256 MB heap.
        int MEM_CACHE_SIZE = (int)(Runtime.getRuntime().maxMemory() / 5); //1/5堆内存

        new LRULimitedMemoryCache(MEM_CACHE_SIZE);
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and results are cached in memory
        // and on disk.
        mNormalImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();

        // Carries the placeholder and error drawables; it is given to defaultDisplayImageOptions
        // after mNormalImageOptions.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholderimage)
                .showStubImage(R.drawable.placeholderimage)
                .showImageForEmptyUri(R.drawable.placeholderimage)
                .showImageOnFail(R.drawable.imageerror)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Requests run newest first on three threads, and disk cache file names are MD5 hashes of
        // the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(mNormalImageOptions)
                .denyCacheImageMultipleSizesInMemory()
                .threadPriority(3).discCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .memoryCacheSize(MEM_CACHE_SIZE)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPriority(3)
                .threadPoolSize(3)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Cuts ary into rows of subSize with a shorter last row when needed, e.g. 10 values and size 4
     * give rows of 4, 4 and 2; each full-width row is replaced by an array sized to its list, and
     * an empty ary gives no rows.
     */
    private double[][] splitAry(double[] ary, int subSize) {
        // Ceiling division: 8 values give 2 rows, 9 give 3.
        int count = ary.length % subSize == 0 ? ary.length / subSize: ary.length / subSize + 1;

        List<List<Double>> subAryList = new ArrayList<List<Double>>();

        for (int i = 0; i < count; i++) {
            int index = i * subSize;
            List<Double> list = new ArrayList<Double>();
            int j = 0;
            while (j < subSize && index < ary.length) {
                list.add(ary[index++]);
                j++;
            }
            subAryList.add(list);
        }

        double[][] subAry  = new double[count][subSize];

        for (int i = 0; i < subAryList.size(); i++) {
            List<Double> subList = subAryList.get(i);

            double[] subAryItem = new double[subList.size()];

            for (int j = 0; j < subList.size(); j++) {

                subAryItem[j] = subList.get(j);
            }

            subAry[i] = subAryItem;
        }

        return subAry;
    }

    public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dp2px with the same rounding, e.g. 72 px at density 3 is 24 dp.
     */
    public  int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 通过Resource方法获取状态栏高度（dp）.
     */
    public int getStatusHeight() {
        // Reads the platform status_bar_height dimension; a missing id or a failed lookup gives 0,
        // and the result is returned in dp because updateLocation subtracts it from dp values.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            try {
                result = getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                result = 0;
            }
        }
        return px2dip(result);

    }

}
