package com.ce.android.base.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    public static final String PREFERENCES_NAME = "app_preferences";
    public static final String PREF_ORDER_COUNT = "order_count";
    private static final String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String REQUEST_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static IBrandProperties brand() {
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand();
    }

    /**
     * Gives the view the brand's font family for the text role, keeping its bold/italic style.
     */
    public static void setTextViewStyle(Context context, TextView textView, TextViewUtils.TextViewTypes textViewType) {
        int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL;
        textView.setTypeface(Typeface.create(textViewType.getFontFamily(brand()), style));
        textView.setIncludeFontPadding(brand().isIncludeFontPaddingEnabled());
    }

    public static void displayAlertDialog(FragmentManager fragmentManager, CustomAlertDialog.CustomAlertDialogListener listener,
                                          CustomAlertDialog.CustomAlertDialogType type, String message) {
        fragmentManager.beginTransaction()
                .add(CustomAlertDialog.newInstance(type, message, listener), CustomAlertDialog.TAG)
                .commitAllowingStateLoss();
    }

    /**
     * The text in the brand's letter case; the characters themselves are kept.
     */
    public static String getFormattedText(String text) {
        if (text == null) {
            return null;
        }
        switch (brand().getAppTextViewDisplayType()) {
            case UPPER_CASE:
                return text.toUpperCase(getLocale());
            case LOWER_CASE:
                return text.toLowerCase(getLocale());
            case CAMEL_CASE:
                StringBuilder builder = new StringBuilder(text.length());
                boolean startOfWord = true;
                for (char c : text.toCharArray()) {
                    builder.append(startOfWord ? Character.toUpperCase(c) : Character.toLowerCase(c));
                    startOfWord = Character.isWhitespace(c);
                }
                return builder.toString();
            default:
                return text;
        }
    }

    /**
     * A store's min/max order message. The message is either plain text or a JSON object of
     * texts keyed by language code; for the latter the text in languageCode is taken, or, when
     * fallbackToAnyLanguage is set and that language is missing, the first text.
     */
    public static String getOrderMinMaxDisplayInfoMessage(String displayMessage, String languageCode, boolean fallbackToAnyLanguage) {
        if (displayMessage == null || !displayMessage.trim().startsWith("{")) {
            return displayMessage;
        }
        try {
            JsonNode messages = new ObjectMapper().readTree(displayMessage);
            if (messages.hasNonNull(languageCode)) {
                return messages.get(languageCode).asText();
            }
            return fallbackToAnyLanguage && messages.elements().hasNext() ? messages.elements().next().asText() : "";
        } catch (IOException e) {
            return displayMessage;
        }
    }

    /**
     * Sets the view's spoken description and keeps its hint from being read out after it.
     */
    public static void setContentDescriptionWithOutHint(View view, String description, Context context) {
        view.setContentDescription(description);
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHintText(null);
            }
        });
    }

    /**
     * The English name of a Calendar.DAY_OF_WEEK value in capitals, e.g. "MONDAY".
     */
    public static String getDayOfTheWeek(int calendarDayOfWeek) {
        return new DateFormatSymbols(Locale.US).getWeekdays()[calendarDayOfWeek].toUpperCase(Locale.US);
    }

    public static boolean isUpperCaseTitlesEnabled() {
        return brand().isUpperCaseTitlesEnabled();
    }

    public static boolean isLowerCaseTimePickerEnabled() {
        return brand().isLowerCaseTimePickerEnabled();
    }

    /**
     * The locale of the app's language.
     */
    public static Locale getLocale() {
        return new Locale(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
    }

    /**
     * A number format for the pattern with "." as the decimal separator, as prices are shown.
     */
    public static DecimalFormat getLocale(String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Whether the brand follows the app config's custom catalog and that catalog is active.
     */
    public static boolean isCustomCatalogEnabledFromAppConfig() {
        AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        return brand().supportCustomCatalogConfigs() && appConfigs != null && appConfigs.getCustomCatalog() != null
                && appConfigs.getCustomCatalog().isIsActive();
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * The Places search screen's intent, starting from the field's text; it asks for the name,
     * address and coordinates of the place.
     */
    public static Intent startAutocompleteActivity(Activity activity, AutoCompleteTextView addressField) {
        return new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN,
                Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG))
                .setInitialQuery(addressField.getText().toString())
                .build(activity);
    }

    /**
     * Gives a screen's main container the app's surface colour.
     */
    public static void setupSurface(View surface, Activity activity) {
        surface.setBackgroundColor(ContextCompat.getColor(activity, R.color.surface_background_color));
    }

    /**
     * The local date and time, as requests carry it.
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat(SERVER_DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Centres the action bar's title by showing it as a custom view.
     */
    public static void centerActionBarTitle(Activity activity) {
        if (!(activity instanceof AppCompatActivity) || ((AppCompatActivity) activity).getSupportActionBar() == null) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        TextView titleView = new TextView(actionBar.getThemedContext());
        titleView.setText(activity.getTitle());
        titleView.setGravity(Gravity.CENTER);
        setTextViewStyle(activity, titleView, TextViewUtils.TextViewTypes.ACTION_BAR);
        actionBar.setCustomView(titleView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Writes the image shown in the view to the cache dir; null when it shows no bitmap.
     */
    public static Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof BitmapDrawable ? getLocalBitmapUri(((BitmapDrawable) drawable).getBitmap()) : null;
    }

    /**
     * Writes the bitmap as a PNG to the cache dir and gives its content Uri, which other apps may
     * read, or null on failure.
     */
    public static Uri getLocalBitmapUri(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Context context = IncentivioAplication.getIncentivioAplicationInstance();
        File file = new File(context.getCacheDir(), "share_image_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The absolute URL of a server image path, on the brand's base URL. Absolute URLs are kept.
     */
    public static String generateImageUri(String imagePath) {
        if (isStringEmpty(imagePath) || imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
            return imagePath;
        }
        return brand().getBaseUrlProd().replaceAll("/+$", "") + "/" + imagePath.replaceAll("^/+", "");
    }

    /**
     * Loads a still or animated image into the view and hides the progress bar when done.
     */
    public static void setGifImageView(Context context, String url, ImageView imageView, ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView);
    }

    /**
     * The transition into a new screen: it slides in from the right.
     */
    public static void makeScreenUpTransitionAnimation(Activity activity) {
        if (brand().getTransitionAnimType() == IBrandProperties.ScreenTransitionAnimType.LEFT_TO_RIGHT) {
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    /**
     * The transition back: the closing screen slides out to the right.
     */
    public static void makeScreenBackTransitionAnimation(Activity activity) {
        if (brand().getTransitionAnimType() == IBrandProperties.ScreenTransitionAnimType.LEFT_TO_RIGHT) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    public static boolean isStringEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Counts one more completed order in the app's preferences.
     */
    public static void saveOrderCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(PREF_ORDER_COUNT, preferences.getInt(PREF_ORDER_COUNT, 0) + 1).apply();
    }

    /**
     * A server date-time ("yyyy-MM-dd'T'HH:mm:ss") as a Calendar, or null when it does not parse.
     */
    public static Calendar parseServerDateTime(String serverDateTime) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(SERVER_DATE_TIME_FORMAT, Locale.US).parse(serverDateTime));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A server date-time ("yyyy-MM-dd'T'HH:mm:ss") as "yyyy-MM-dd HH:mm:ss"; other text is kept.
     */
    public static String formatterRequestDateTime(@NonNull String serverDateTime) {
        try {
            Date date = new SimpleDateFormat(SERVER_DATE_TIME_FORMAT, Locale.US).parse(serverDateTime);
            return new SimpleDateFormat(REQUEST_DATE_TIME_FORMAT, Locale.US).format(date);
        } catch (ParseException e) {
            return serverDateTime;
        }
    }
}
