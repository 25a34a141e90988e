package com.e.ncfuadmission.ui.statements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.e.ncfuadmission.R;

import java.io.File;

/**
 * Base of the application form steps: connectivity check, keyboard, photo thumbnails (crop and round corners),
 * the folder the step photos are written to, and the red error lines shown under a field (each error line keeps
 * the view it marks as its tag, so removeError can restore that view's background).
 */
public class Step extends AppCompatActivity {

    /** True when a network connection is up; otherwise tells the user so. */
    public static boolean haveInternet(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no connection.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    /** A step's list did not load: hides the loading overlay and tells the user so (from any thread). */
    public static void loadFailed(final Activity activity, final View loadLayout) {
        // Runs the UI work on the main thread, so a network callback can call this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadLayout.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Scales source to cover newWidth x newHeight and crops the centre (height comes first). */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float scale = Math.max((float) newWidth / sourceWidth, (float) newHeight / sourceHeight);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        RectF target = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // getConfig can be null; ARGB_8888 is used then.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(dest).drawBitmap(source, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        // ARGB_8888 so that the cut corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask; SRC_IN then keeps the bitmap's pixels
        // only where the mask is opaque, so the order matters. pixels is the corner radius in px.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** The app's own folder on external storage (internal files folder when there is none). */
    public File getAppExternalFilesDir() {
        File dir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available.
        return dir != null ? dir : getFilesDir();
    }

    public int dpToPx(int dp) {
        // Example: density 2.75 and 10 dp give 27.5, which rounds to 28 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public TextView setSpinnerError(Context context, Spinner spinner) {
        return addError(context, spinner, context.getString(R.string.required), false);
    }

    public TextView setPhotoError(Context context, HorizontalScrollView photos) {
        return addError(context, photos, context.getString(R.string.select_photo), true);
    }

    public TextView setRelativeLayoutError(Context context, RelativeLayout relativeLayout) {
        return addError(context, relativeLayout, context.getString(R.string.required), false);
    }

    /** An empty text shows the "required" message. */
    public TextView setEditTextError(Context context, EditText editText, String text) {
        // text must not be null.
        return addError(context, editText, text.isEmpty() ? context.getString(R.string.required) : text, false);
    }

    public void removeError(TextView error) {
        // The photo strip gets no background back; any other field gets the normal edit-text
        // background, whatever it had before.
        if (error.getTag() instanceof View) {
            View marked = (View) error.getTag();
            marked.setBackground(marked instanceof HorizontalScrollView ? null
                    : ContextCompat.getDrawable(this, R.drawable.application_edit_text));
        }
        // A line already removed is skipped, so calling this twice does no harm.
        if (error.getParent() != null) {
            ((ViewGroup) error.getParent()).removeView(error);
        }
    }

    /** Inserts a red line right below view in its parent and marks view (or the line itself, for photos). */
    private TextView addError(Context context, View view, String text, boolean boxed) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(context.getColor(R.color.validate_red));
        tv.setTag(view);
        // view must already sit in a ViewGroup; the line is inserted right after it.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (boxed) {
            int margin = dpToPx(10);
            tv.setBackground(ContextCompat.getDrawable(context, R.drawable.application_error_textview));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The boxed photo line fills the width, with a 10 dp margin on each side.
            params.setMargins(margin, 0, margin, 0);
            tv.setLayoutParams(params);
        } else {
            // The field's left padding is used on all sides so the message lines up with the
            // field's text.
            int padding = view.getPaddingLeft();
            tv.setPadding(padding, padding, padding, padding);
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.application_error));
        }
        // Each call adds a new line; the caller keeps the returned TextView to pass to
        // removeError.
        parent.addView(tv, parent.indexOfChild(view) + 1);
        return tv;
    }
}
