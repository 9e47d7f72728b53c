/*
 * Static helpers that read the Android display, configuration and system services to report screen
 * size, orientation, rotation angles, system bar sizes, network, location and storage-permission
 * state, and a per-install UUID. Many methods repeat one test: a tablet is treated as
 * landscape-headed when its configured orientation is landscape at rotation 0 or 180, or portrait
 * at rotation 90 or 270, meaning its natural orientation is landscape. They then order width and
 * height or pick angles from that result. Several methods reach the current activity through
 * MeasuringMasterApp.getActivity() or cast the passed context to Activity, so they need a live
 * activity. The UUID helpers share a cache in ConstantsUtils.sUUID, backed by a file in internal
 * storage.
 */
package com.bosch.measuringmaster.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.BasePictureModel;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PictureModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    /**
     * @param context
     * @param sizePointer receives the device display size
     */
    public static void getDisplaySize(Context context, Point sizePointer) {
        // getMetrics reports the area the app may use, which can exclude system bars; the caller's
        // Point is filled in place rather than a new one being returned.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        sizePointer.x = displayMetrics.widthPixels;
        sizePointer.y = displayMetrics.heightPixels;
    }

    /**
     * @param context
     * @param sizePointer receives the device display size, ordered by orientation
     */
    public static void getDisplaySizeBasedOnOrientation(Context context, Point sizePointer) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        sizePointer.x = displayMetrics.widthPixels;
        sizePointer.y = displayMetrics.heightPixels;
        // The context must be an Activity, or this cast throws ClassCastException.
        int angle = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();

        // On a landscape-headed tablet the longer side goes into x, for example 1200x1920 metrics
        // give x=1920, y=1200; every other case, phones included, puts the shorter side into x, so
        // 1920x1080 gives x=1080, y=1920.
        if (isTablet(context)) {
            if (isLandscape(context) && (angle == Surface.ROTATION_0 || angle == Surface.ROTATION_180)
                    || !isLandscape(context) && (angle == Surface.ROTATION_90 || angle == Surface.ROTATION_270)) {
                if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                    sizePointer.x = displayMetrics.widthPixels;
                    sizePointer.y = displayMetrics.heightPixels;
                } else {
                    sizePointer.x = displayMetrics.heightPixels;
                    sizePointer.y = displayMetrics.widthPixels;
                }
            } else {
                if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
                    sizePointer.x = displayMetrics.widthPixels;
                    sizePointer.y = displayMetrics.heightPixels;
                } else {
                    sizePointer.x = displayMetrics.heightPixels;
                    sizePointer.y = displayMetrics.widthPixels;
                }
            }
        } else {
            if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
                sizePointer.x = displayMetrics.widthPixels;
                sizePointer.y = displayMetrics.heightPixels;
            } else {
                sizePointer.x = displayMetrics.heightPixels;
                sizePointer.y = displayMetrics.widthPixels;
            }
        }
    }

    /**
     * @param context
     * @return Boolean
     * <p>
     * Returns true if device is tablet
     */
    public static boolean isTablet(Context context) {
        boolean isTablet;
        try {
            // Prefers the resource flag; if the lookup throws, the fallback counts large and
            // xlarge screen-size classes as tablets.
            isTablet = context.getResources().getBoolean(R.bool.isTablet);
        } catch (Exception e) {
            e.printStackTrace();
            isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return isTablet;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Read UUID from File
     */
    private static String readUUID(File file) throws IOException {
        // Reads the whole file into one array sized from its length and decodes it with the
        // platform default charset, the same charset writeUUID uses.
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) raf.length()];
        raf.readFully(bytes);
        raf.close();

        return new String(bytes);
    }

    /****
     * Method for setting the height of the ListView dynamically so that
     * all items of the ListView fit.
     ****/
    public static void adjustListViewHeightForChildren(ListView listView) {

        // A null list or a list without an adapter is left unchanged.
        if (listView == null)
            return;

        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;

        // UNSPECIFIED mode lets each row report its natural height; the current list width is only
        // a hint.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < adapter.getCount(); i++) {

            // Passing the previous row back as convertView lets an adapter that recycles fill one
            // view for every position instead of inflating new ones.
            view = adapter.getView(i, view, listView);
            // Only the first row gets explicit wrap-content layout parameters; when the adapter
            // recycles, later rows are that same view and keep them.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, so there is one fewer than the row count; for example three
        // 40 px rows with a 2 px divider give 120 + 4 = 124.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));

        listView.setLayoutParams(params);
        // requestLayout makes the new height take effect on the next layout pass.
        listView.requestLayout();
    }

    public static UUID UUID(Context context) {
        // Throws IllegalArgumentException if the stored text is not a valid UUID string.
        return UUID.fromString(UUIDString(context));
    }

    /**
     * Synchronized so two first calls cannot both create the file; the value is cached in
     * ConstantsUtils.sUUID, and the file in internal storage keeps the same UUID across launches
     * until app data is cleared.
     */
    private synchronized static String UUIDString(Context context) {
        if (ConstantsUtils.sUUID == null) {
            File installation = new File(context.getFilesDir(), "DEVICE_UUID");
            try {
                if (!installation.exists())
                    writeUUID(installation);
                ConstantsUtils.sUUID = readUUID(installation);
            } catch (Exception e) {
                // I/O failures while creating or reading the file surface as an unchecked
                // RuntimeException.
                throw new RuntimeException(e);
            }
        }
        return ConstantsUtils.sUUID;
    }

    /**
     * Write UUID File
     */
    private static void writeUUID(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        // Stores the 36-character text form that UUID.fromString later parses.
        String id = java.util.UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    /**
     * @param mContext
     * @return rotation angle of the screen in degree.
     * <p>
     * returns 0, 90, 180 and -90 for display rotations of 0, 90, 180 and 270 degrees.
     */
    public static int getScreenRotationAngle(Context mContext) {
        final int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        int angle = 0;
        // ROTATION_0 and any unmatched value leave 0; ROTATION_270 maps to -90, not 270, and
        // isRotationRequired relies on that encoding.
        switch (rotation) {
            case Surface.ROTATION_90:
                angle = 90;
                break;
            case Surface.ROTATION_180:
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = -90;
        }

        return angle;
    }

    /**
     * Returns true if tablet is in landscape and device is rotated to at angle 90 and 270 degrees
     *
     * @param mContext context
     * @return Returns true for a thumbnail on a tablet whose rotation does not match its natural orientation
     */
    public static boolean getDeviceRotationAngle(Context mContext, boolean isThumbnail) {

        /**
         * Check the  Rotation angel of device
         */
        int angle = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
        // This is the inverse of the landscape-headed test: it is true only for a thumbnail on a
        // tablet in landscape at rotation 90 or 270, or in portrait at 0 or 180. The context must
        // be an Activity for the cast above.
        return isTablet(mContext) && isThumbnail && (isLandscape(mContext)
                && (angle == Surface.ROTATION_90 || angle == Surface.ROTATION_270)
                || !isLandscape(mContext)
                    && (angle == Surface.ROTATION_0 || angle == Surface.ROTATION_180));
    }

    /**
     * For landscape headed device
     **/
    public static boolean isLandscapeHeadedTab(Context mContext) {

        /**
         * Check the  Rotation angel of device
         */
        int angle = MeasuringMasterApp.getActivity().getWindowManager().getDefaultDisplay().getRotation();
        // Rotation comes from the app's current activity while orientation comes from mContext;
        // for example landscape at ROTATION_0 on a tablet returns true.
        return isTablet(mContext) && (isLandscape(mContext) && (angle == Surface.ROTATION_0 || angle == Surface.ROTATION_180) || !isLandscape(mContext)
                    && (angle == Surface.ROTATION_90 || angle == Surface.ROTATION_270));
    }

    public static int getCameraOrientationAngle(Context mContext, int angle, boolean isLandScpeHeadedDevice) {

        // The manufacturer match is exact and case-sensitive; any other maker ignores angle and
        // returns 1 for a landscape-headed device, otherwise 0.
        if (Build.MANUFACTURER.equals("samsung")) {
            int screenAngle = MeasuringMasterApp.getActivity().getWindowManager().getDefaultDisplay().getRotation();

            if (isTablet(mContext)) {
                // On a landscape-headed tablet, 8 maps to 1 and 6 to 3; any other value gives 0.
                if ((isLandscape(mContext) && (screenAngle == Surface.ROTATION_0 || screenAngle == Surface.ROTATION_180)) || (!isLandscape(mContext) && (screenAngle == Surface.ROTATION_90 || screenAngle == Surface.ROTATION_270))) {
                    switch (angle) {
                        case 8:
                            return 1;
                        case 6:
                            return 3;
                        default:
                            return 0;
                    }
                } else {
                    // Other tablets and phones pass 1 and 3 through unchanged and map everything
                    // else to 0.
                    switch (angle) {
                        case 1:
                            return 1;
                        case 3:
                            return 3;
                        default:
                            return 0;
                    }
                }
            } else {
                switch (angle) {
                    case 1:
                        return 1;
                    case 3:
                        return 3;
                    default:
                        return 0;
                }
            }
        } else {
            return isLandScpeHeadedDevice ? 1 : 0;
        }
    }


    /**
     * @param mContext
     * @param exifOrientation          exif orientation of the recently clicked image, or -1.
     * @param isLandscapeHeadedDevice Boolean
     * @param screenOrientationMode
     * @return rotation angle to be used by measure engine for rotating the displayed image.
     */
    public static int retrieveRotationAngleInDegrees(Context mContext, int exifOrientation,
                                                     boolean isLandscapeHeadedDevice, int screenOrientationMode) {
        int rotationAngle = 0;
        String deviceName = Build.MANUFACTURER;


        // With no EXIF value, screenOrientationMode decides: on this maker 3 gives 90 and 1 gives
        // -90, on other makers both 3 and 1 give -90, and any other mode leaves 0.
        if (exifOrientation == -1) {
            if (deviceName.equals("samsung")) {
                if (screenOrientationMode == 3)
                    rotationAngle = 90;
                else if (screenOrientationMode == 1)
                    rotationAngle = -90;
            } else if (screenOrientationMode == 3 || screenOrientationMode == 1) {
                rotationAngle = -90;
            }
        } else if (deviceName.equals("samsung")) {
            // Reads rotation from the app's current activity, so an activity must be showing.
            int angle = MeasuringMasterApp.getActivity().getWindowManager().getDefaultDisplay().getRotation();
            if (isTablet(mContext)) {

                // Landscape-headed tablet: 8 gives -90 and 6 gives 90; other values leave 0.
                if ((isLandscape(mContext) && (angle == Surface.ROTATION_0 || angle == Surface.ROTATION_180)) || (!isLandscape(mContext) && (angle == Surface.ROTATION_90 || angle == Surface.ROTATION_270))) {
                    if (exifOrientation == 8)
                        rotationAngle = -90;
                    else if (exifOrientation == 6)
                        rotationAngle = 90;
                } else {
                    // Other tablets and all phones of this maker use 1 for -90 and 3 for 90.
                    if (exifOrientation == 1)
                        rotationAngle = -90;
                    else if (exifOrientation == 3)
                        rotationAngle = 90;
                }
            } else {
                if (exifOrientation == 1)
                    rotationAngle = -90;
                else if (exifOrientation == 3)
                    rotationAngle = 90;
            }

        } else if (isLandscapeHeadedDevice) {
            // Other makers with an EXIF value ignore it; only the landscape-headed flag decides
            // between -90 and 0.
            rotationAngle = -90;
        }

        return rotationAngle;
    }

    /**
     * @param mContext context
     * @param Angle    Rotation angle from MAV
     * @return Boolean
     */
    public static boolean isRotationRequired(Context mContext, double Angle) {

        int screenRotationAngle = getScreenRotationAngle(mContext);

        // Angle is in radians, and each screen rotation has its own inclusive half-turn window:
        // -90 needs [0, π], 0 needs [π/2, 3π/2], 180 needs at least 3π/2 or at most π/2, and 90
        // needs at least π. For example rotation 0 with Angle π is true, with Angle 0.2 it is
        // false.
        return (screenRotationAngle == -90 && Angle >= 0 && Angle <= Math.PI) ? true : (screenRotationAngle == 0 && Angle >= Math.PI / 2
                        && Angle <= Math.PI * 3 / 2) ? true : (screenRotationAngle == 180 && (Angle >= Math.PI * 3 / 2 || Angle <= Math.PI / 2)) ? true
                                : (screenRotationAngle == 90 && Angle >= Math.PI) ? true : false;
    }

    /**
     * returns true if image need to be rotated, in order to plot points in a straight line.
     *
     * @param mContext context
     * @param Angle    Rotation angle from MAV
     */
    public static boolean isRotationRequiredForPlan(Context mContext, double Angle, boolean isThumbnail) {

        int rotationAngle = 0;
        int angle = MeasuringMasterApp.getActivity().getWindowManager().getDefaultDisplay().getRotation();

        // for landscape headed tablet device
        if ((isTablet(mContext) && isThumbnail)) {

            // For a thumbnail on a tablet that is not landscape-headed, the screen angle is
            // shifted back by 90 degrees so the windows below line up with a landscape reference.
            if (isLandscape(mContext)
                    && (angle == Surface.ROTATION_90 || angle == Surface.ROTATION_270)
                    || ((!isLandscape(mContext)) && (angle == Surface.ROTATION_0 || angle == Surface.ROTATION_180))) {
                // -90 cannot drop to -180, so it wraps to 270 - 90 = 180; the others map 0 to -90,
                // 90 to 0 and 180 to 90.
                if (getScreenRotationAngle(mContext) == -90) {
                    rotationAngle = 270 + getScreenRotationAngle(mContext);
                } else {
                    rotationAngle = getScreenRotationAngle(mContext) - 90;
                }

            } else {
                rotationAngle = getScreenRotationAngle(mContext);
            }

        } else {
            rotationAngle = getScreenRotationAngle(mContext);
        }


        // Uses the same windows as isRotationRequired, applied to the possibly shifted angle.
        return (rotationAngle == -90 && Angle >= 0 && Angle <= Math.PI) ? true : (rotationAngle == 0 && Angle >= Math.PI / 2
                        && Angle <= Math.PI * 3 / 2) ? true : (rotationAngle == 180 && (Angle >= Math.PI * 3 / 2 || Angle <= Math.PI / 2)) ? true
                                : (rotationAngle == 90 && Angle >= Math.PI) ? true : false;
    }

    /**
     * returns true if device need to be rotated
     *
     * @param mContext     context
     * @param measurevalue measurement value from MAV
     */
    public static boolean rotationMeasureValue(Context mContext, double measurevalue) {

        // Both sides are rounded to three places so small floating-point noise still matches; for
        // example 4.7124 and 3π/2 both round to 4.712, giving true when the screen angle is 90.
        return (getScreenRotationAngle(mContext) == 90 && round(measurevalue) == round(Math.PI * 3 / 2)) ? true : false;
    }

    /**
     * Rounds the value to three decimal places
     *
     * @param value
     * @return
     */
    private static double round(double value) {
        // The BigDecimal starts from the exact binary value of the double, then HALF_UP rounds it
        // to three decimals.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(3, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static float dpToPixel(Context context, int dp) {
        // Zero returns early; a null context returns dp unscaled, as if density were 1.
        if (dp == 0) {
            return 0;
        } else {
            if (context == null)
                return dp;
            Resources r = context.getResources();
            // Scales by display density, for example 16 dp at density 2.0 gives 32.0 px.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    r.getDisplayMetrics());
        }
    }

    public static int getNavigationBarHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        wm.getDefaultDisplay().getMetrics(metrics);
        // The usable height must be read before getRealMetrics overwrites the same metrics object.
        int usableHeight = metrics.heightPixels;
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // Only a height difference counts, so a side navigation bar gives 0; for example real 2340
        // and usable 2214 give 126.
        return realHeight > usableHeight
                ? realHeight - usableHeight
                : 0;
    }

    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getApplicationUsable(context);
        Point realScreenSize = getActualScreenArea(context);

        // navigation bar on the side
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    public static boolean hasNavBar(Context context) {
        Point size = getNavigationBarSize(context);
        return size.x != 0 || size.y != 0;
    }

    public static Point getApplicationUsable(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point point = new Point();
        // getSize gives the app-usable area, while getActualScreenArea uses getRealSize for the
        // whole display including system bars.
        defaultDisplay.getSize(point);
        return point;
    }

    private static Point getActualScreenArea(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        return point;
    }

    public static boolean isDeviceConnectedToInternet(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // Only an active network that is currently connected counts as connected.
        return netInfo != null && netInfo.isConnected();
    }


    /**
     * Is application install ?
     *
     * @param pkg Package name
     * @return true is exist in device.
     */
    public static boolean isPackageInstalled(String pkg, Context context) {
        // A null context or a NameNotFoundException both report the package as absent.
        if (context != null) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return action bar height
     */

    public static int getActionBarHeight() {

        TypedValue tv = new TypedValue();
        // 48 is a raw pixel fallback used only if the current activity's theme does not resolve
        // actionBarSize; the resolved dimension is converted to whole pixels.
        int actionBarHeight = 48;
        if (MeasuringMasterApp.getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelOffset(tv.data, MeasuringMasterApp.getActivity().getResources().getDisplayMetrics());
        return actionBarHeight;

    }


    public static int getDeviceDisplayHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getAvailableSpaceToDrawShape(Activity activity) {
        // Subtracts a fixed 100 pixels from the usable display height.
        return DeviceUtils.getDeviceDisplayHeight(activity) - 100;
    }

    public static int getViewDistanceFromTop(View view) {
        Rect rectLoupe = new Rect();
        // Fills the rect with the visible part of the view in global coordinates; only its top
        // edge is returned.
        view.getGlobalVisibleRect(rectLoupe);
        return rectLoupe.top;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean network_enabled = false;
        boolean gps_enabled = false;
        network_enabled = lm
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        gps_enabled = lm
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // True if either the network or the GPS provider is enabled, not only GPS.
        return network_enabled || gps_enabled;
    }

    public static boolean checkStoragePermission(Activity activity) {
        // true by default for api level < 23
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Holding either the read or the write storage permission is enough.
            granted = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                    activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        return granted;
    }

    public static int[] getAvailableSpaceForPicture(DisplayMetrics displayMetrics, Context context) {
        int[] value = new int[2];
        // Mirrors getDisplaySizeBasedOnOrientation but works on the given metrics and returns
        // [width, height], taking rotation from the app's current activity.
        if (isTablet(context)) {
            int angle = MeasuringMasterApp.getActivity().getWindowManager().getDefaultDisplay().getRotation();

            if (isLandscape(context) && (angle == Surface.ROTATION_0 || angle == Surface.ROTATION_180)
                    || !isLandscape(context) && (angle == Surface.ROTATION_90 || angle == Surface.ROTATION_270)) {
                if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                    value[0] = displayMetrics.widthPixels;
                    value[1] = displayMetrics.heightPixels;
                } else {
                    value[0] = displayMetrics.heightPixels;
                    value[1] = displayMetrics.widthPixels;
                }
            } else {
                if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
                    value[0] = displayMetrics.widthPixels;
                    value[1] = displayMetrics.heightPixels;
                } else {
                    value[0] = displayMetrics.heightPixels;
                    value[1] = displayMetrics.widthPixels;
                }
            }
        } else {
            if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
                value[0] = displayMetrics.widthPixels;
                value[1] = displayMetrics.heightPixels;
            } else {
                value[0] = displayMetrics.heightPixels;
                value[1] = displayMetrics.widthPixels;
            }
        }

        return value;
    }

    /**
     * This method converts pixels to the equivalent dp unit, depending on device density.
     *
     * @param px A value in pixels which we need to convert into dp
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent equivalent dp for given pixels.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // One dp equals one pixel at 160 dpi, for example 300 px at 480 dpi gives 300 / 3 = 100
        // dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static Matrix getMatrixOfImage(String imagePath ,Bitmap originalBitmap){
        Matrix matrix = new Matrix();
        ExifInterface exifInterface = null;
        // If the EXIF read fails, this value matches
        // none of the cases below, and only the width check can add rotation.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            exifInterface = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface != null) {
            // A file without an orientation tag reads as normal and adds no rotation.
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                           ExifInterface.ORIENTATION_NORMAL);

        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
         } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
               matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
             matrix.postRotate(270);
        }
        // A bitmap wider than it is tall gets another 90 degrees on top of the EXIF rotation, so a
        // rotate-90 tag on a wide bitmap gives 180 in total.
        if (originalBitmap != null && originalBitmap.getWidth() > originalBitmap.getHeight()) {
            matrix.postRotate(90);
        }
        return matrix;
    }
    /**
     * This method will return actionbar height of device.
     * Usefull to set toolbar as custom actionbar
     */
    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 48;
        // Same lookup as the no-argument overload, but from the given context's theme instead of
        // the app's current activity.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelOffset(tv.data, context.getResources().getDisplayMetrics());
        return actionBarHeight;
    }

    /**
     * This method will return status bar height of device.
     * Usefull to set toolbar as custom actionbar
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimension by name; if it is not found the id is 0 and the height
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * This method hides the status bar and the navigation bar
     * On KitKat and above it also uses immersive mode
     */
    public static void updateSystemUiVisibility(final View decorView) {
        // The immersive flag is added only from KitKat, where it exists; both branches hide the
        // status and navigation bars and lay content out behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        else{
            decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * This method makes the ui fullscreen
     * Use in onCreate of activity
     */
    public static void setDeviceFullScreenMode(final Window window){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Lets the window extend past the screen decorations.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Allows content to extend into short-edge display cutouts from Android P on.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Whenever the system shows the bars again, the fullscreen bit is clear, and the listener
        // re-applies the hiding flags so the window returns to fullscreen.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            DeviceUtils.updateSystemUiVisibility(window.getDecorView());
                        }
                    }
                });
    }
    
    /*  get the height and width of  CanvasVIew*/ 
    public static CGPoint getDrawViewHeight( BasePictureModel model) {
       int drawViewWidth;
        int drawViewHeight;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics cover the whole display including system bars.
        MeasuringMasterApp.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        if (DeviceUtils.isTablet(MeasuringMasterApp.getActivity())) {

            // On a tablet only a PictureModel with the orientation check set uses landscape order,
            // longer side as width; any other model, and every phone, uses portrait order, for
            // example 2560x1600 giving width 1600 and height 2560.
            if ((model instanceof PictureModel) && ((PictureModel) model).isTaborientationCheck()) {

                if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                    drawViewWidth = displayMetrics.widthPixels;
                    drawViewHeight = displayMetrics.heightPixels;
                } else { // reverse width and height
                    drawViewHeight = displayMetrics.widthPixels;
                    drawViewWidth = displayMetrics.heightPixels;
                }
            } else {
                if (displayMetrics.widthPixels < displayMetrics.heightPixels) { //holding tablet in portait mode
                    drawViewWidth = displayMetrics.widthPixels;
                    drawViewHeight = displayMetrics.heightPixels;
                } else { // reverse width and height for landscape mode
                    drawViewHeight = displayMetrics.widthPixels;
                    drawViewWidth = displayMetrics.heightPixels;
                }
            }

        } else {

            if (displayMetrics.widthPixels < displayMetrics.heightPixels) { //holding device in portait mode
                drawViewWidth = displayMetrics.widthPixels;
                drawViewHeight = displayMetrics.heightPixels;
            } else { // reverse width and height
                drawViewHeight = displayMetrics.widthPixels;
                drawViewWidth = displayMetrics.heightPixels;
            }
        }
        return new CGPoint(drawViewWidth, drawViewHeight);
    }

    /**
     *  get image rotation angle
     *@param context context
     *@param exifOrientation orientation of image
     */
    public static int getImageRotationAngle(Context context,int exifOrientation){
        int rotationAngle = 0;
        // 1 gives 90, 2 gives 180, 3 gives -90, and any other value gives 0.
        switch (exifOrientation) {

            case 1:
                rotationAngle = 90;
                break;
            case 2:
                rotationAngle = 180;
                break;
            case 3:
                rotationAngle = -90;
        }

        return rotationAngle;

    }
}
