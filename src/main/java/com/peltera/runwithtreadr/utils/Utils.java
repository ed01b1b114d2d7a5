/*
 * Static helpers for a running app. They convert height, weight and distance display strings
 * between units, compute pace, distance and calories, format and compare dates, and show
 * snackbars, notifications and dialogs. The converters parse strings whose unit suffix comes from
 * string resources, so reading a value depends on the same resources used to write it. Pace levels
 * 1 to 6 and stride types 1 to 3 index one scheme shared by the label, colour, description and
 * pace lookups. Formatters are created per call in the default locale and time zone. The one piece
 * of mutable static state is ShareTask's context reference; ShareTask downloads an image on a
 * worker thread and then opens a share chooser.
 */
package com.peltera.runwithtreadr.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.Badge;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.SocialMediaShare;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.fragments.RunFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static final String TAG = "Utils";

    //Apply night mode or light mode based on system preference or user preference.
    public static void applyTheme(int newTheme) {
        // setDefaultNightMode is called only when the mode actually changes, and the new mode
        // applies to every AppCompat activity in the process.
        final int oldTheme = AppCompatDelegate.getDefaultNightMode();
        if (oldTheme != newTheme) {
            AppCompatDelegate.setDefaultNightMode(newTheme);
        }
    }

    //Apply Haptic Feedback to views
    public static void setHaptic(View view) {
        // setOnTouchListener replaces any touch listener already on the view, so calling this
        // after installing another listener drops that one.
        view.setHapticFeedbackEnabled(true);
        view.setOnTouchListener(new HapticListner());
    }

    //Helper method to expand the touch area of a view
    public static void expandTouchArea(final View view, final float expandTouchArea) {
        // The view must already have a View parent; a detached view has none, and parent.post then
        // fails.
        final View parent = (View)view.getParent();
        // Posting defers the work until after the pending layout pass, so getHitRect reports the
        // laid-out bounds instead of zeros.
        parent.post( new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();
                view.getHitRect(rect);
                // Each side grows by the amount, and the compound assignment truncates toward
                // zero, so 10.7 acts as 10. Example: hit rect (0, 0, 48, 48) with 10 becomes (-10,
                // -10, 58, 58).
                rect.top -= expandTouchArea;
                rect.left -= expandTouchArea;
                rect.right += expandTouchArea;
                rect.bottom += expandTouchArea;
                // A parent holds a single TouchDelegate, so expanding a second child of the same
                // parent replaces the first child's expanded area.
                parent.setTouchDelegate( new TouchDelegate( rect , view));
            }
        });
    }

    //Helper to save a bitmap or a View to be shared as image.
    public static File saveBitmap(Context context, View drawView){
        // Returns the PNG file, or null when storage permission is missing, the directory cannot
        // be created or the image cannot be written.
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
            //Create the directory if it does not exist
            File imagesDir = new File (Constants.TREADR_FILE_PATH.getAbsolutePath() + "/images/");
            // Images go to an images subfolder of Constants.TREADR_FILE_PATH; mkdirs creates any
            // missing parent folders too.
            if (!imagesDir.exists()){
                if (!imagesDir.mkdirs()){
                    Log.i("TAG", "Can't create directory to save the image");
                    return null;
                }
            }

            // The file name is fixed, so each call overwrites the image written by the previous
            // call.
            String filePath = imagesDir.getPath() + File.separator + "profileShare.png";
            File pictureFile = new File(filePath);
            // The view must be laid out with a non-zero size; see getBitmapFromView.
            Bitmap bitmap = getBitmapFromView(drawView);
            FileOutputStream oStream = null;
            try {
                pictureFile.createNewFile();
                oStream = new FileOutputStream(pictureFile);
                // PNG is lossless, so the quality argument of 50 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, oStream);
                oStream.flush();
                oStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("TAG", "There was an issue saving the image.");
                return null;
            } finally {
                // Closing again is harmless: a second close on a FileOutputStream does nothing,
                // and closeQuietly skips the null left when the stream never opened.
                closeQuietly(oStream);
            }

            // Returned only after the image was written.
            return pictureFile;
        }else{
            // Without the permission no file is written and MainActivity is started with a custom
            // action instead. FLAG_ACTIVITY_NEW_TASK is required when the context is not an
            // Activity.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction("actionCheckPermissions");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        return null;
    }

    //Convert a view to a bitmap
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        // createBitmap above throws IllegalArgumentException when the view has zero width or
        // height, for example before its first layout.
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }   else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        //draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    //Show a snackbar
    public static void snackbar(Activity activity, String string){
        // Snackbar.make needs a view with id main_coordinatorLayout in this activity. When it is
        // missing, make throws, the catch logs it and no snackbar appears.
        try{
            Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main_coordinatorLayout), string, Snackbar.LENGTH_SHORT);
            View snackbarLayout = snackbar.getView();
            snackbarLayout.setBackgroundResource(R.drawable.snack_bar);
            TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
            textView.setTextColor(activity.getResources().getColor(R.color.white));
            // Raising the line limit to five lets long messages wrap instead of being cut short.
            textView.setMaxLines(5);
            snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE);
            snackbar.show();
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Show a snackbar for longer length
    public static void snackbarLong(Activity activity, String string){
        // Same styling and failure handling as snackbar, but the message stays for LENGTH_LONG.
        try{
            Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main_coordinatorLayout), string, Snackbar.LENGTH_LONG);
            View snackbarLayout = snackbar.getView();
            snackbarLayout.setBackgroundResource(R.drawable.snack_bar);
            TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
            textView.setTextColor(activity.getResources().getColor(R.color.white));
            textView.setMaxLines(5);
            snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE);
            snackbar.show();
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Show a snackbar 2
    public static void snackbarOnContent(Activity activity, String string){
        // Anchored to android.R.id.content, which every activity has, so this works in screens
        // without the main coordinator layout. Without a CoordinatorLayout parent the snackbar
        // cannot be swiped away.
        try {
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), string, Snackbar.LENGTH_SHORT);
            View snackbarLayout = snackbar.getView();
            snackbarLayout.setBackgroundResource(R.drawable.snack_bar);
            TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
            textView.setTextColor(activity.getResources().getColor(R.color.white));
            textView.setMaxLines(5);
            snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE);
            snackbar.show();
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Convert a string of height from cm to feet/inches and vice versa
    public static String configHeight(Context context, String height, boolean toFeet){

        // The direction is decided only by whether the text contains a double-quote character, so
        // any string without one counts as centimetres. Text already in the wanted unit is
        // returned unchanged.
        if((toFeet && height.contains("\"")) || (!toFeet && !height.contains("\""))){
            //The height parameter is already in feet/inches and we want feet/inches or
            //The height parameter is already in cm and we want cm.
            //We do nothing.
        }else if(toFeet){
            //The height parameter is in cm and we want feet/inches instead.
            int[] feetHeight = getFtFromCm(height, context.getResources().getString(R.string.cm));
            // Example: "175 cm" gives 175 × 0.3937 = 68.9 in, rounded to 69: 5 ft 9 in.
            height = feetHeight[0] + context.getResources().getString(R.string.apostrophe) +feetHeight[1] + context.getResources().getString(R.string.quote);

        }else {
            //The height parameter is in feet/inches and we want cm instead
            int cmHeight = getCmFromFt(height);
            // Example: 5'9" gives 175, followed by a space and the cm resource text.
            height = cmHeight + " " + context.getResources().getString(R.string.cm);
        }

        return height;
    }

    //Get cm from a height string that displays in feet/inches
    public static int getCmFromFt(String height){
        int cm;

        // Both parts are parsed separately from the same string, and a part that fails to parse
        // counts as 0. So 6'x" is read as 6 ft 0 in, which gives 182 cm.
        int feet = getFeetHeight(height, true);
        int inches = getFeetHeight(height, false);

        // Example: 5 ft 9 in is 152.4 + 22.86 = 175.26, and the cast truncates this to 175.
        cm = (int)((feet*30.48)+(inches*2.54));
        Log.d(TAG, "getCmFromFt: cm: " + cm);
        return cm;
    }

    //Get the feet and inches from a feet/inches string
    public static int getFeetHeight(String height, boolean getFeet){
        try {
            int part;
            if(getFeet) {
                // The expected form is like 5'9": the apostrophe becomes a space and the quote is
                // removed, leaving "5 9", whose tokens are feet then inches. Only
                // NumberFormatException is caught, so input with nothing after the feet, such as
                // 5', throws ArrayIndexOutOfBoundsException.
                part = Integer.parseInt(height.trim().replace("'", " ").replace("\"", "").split(" ")[0]);
            }else{
                part = Integer.parseInt(height.trim().replace("'", " ").replace("\"", "").split(" ")[1]);
            }

            return part;
        }catch (NumberFormatException e){
            e.printStackTrace();
            return 0;
        }
    }

    //Get ft and inches from cm height string
    public static int[] getFtFromCm(String height, String cm){
        int feetPart = 0;
        int inchesPart = 0;
        try {
            // The unit text passed as cm is removed before parsing, so "180 cm" reads as 180.0.
            // Unparseable text leaves both parts at 0, and the result is {0, 0}.
            double cms = Double.parseDouble(height.replace(cm, "").trim());
            Log.d(TAG, "getFtFromCm: cms: " + cms);
            double inches = (cms * 0.3937);
            Log.d(TAG, "getFtFromCm: inches: " + inches);
            // Worked example: 180 cm is 70.866 in, rounded to 71, giving {5, 11}.
            int wholeInches = (int) Math.round(inches);
            // Rounding to whole inches first lets twelve inches carry into a foot: 182.5 cm is
            // 71.85 in, rounded to 72, giving {6, 0} rather than {5, 12}.
            feetPart = wholeInches / 12;
            inchesPart = wholeInches % 12;
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        Log.d(TAG, "getFtFromCm: feetPart: " + feetPart);
        Log.d(TAG, "getFtFromCm: inchesPart: " + inchesPart);
        return new int[]{feetPart, inchesPart};
    }

    //Convert a string of weight from Kilograms to Pounds and vice versa
    public static String configWeight(Context context, String weight, boolean toLb){
        // The direction is decided only by whether the text contains the lb resource string, and
        // anything else is treated as kilograms. Text already in the wanted unit is returned
        // unchanged.
        if((toLb && weight.contains(context.getResources().getString(R.string.lb))) || (!toLb && !weight.contains(context.getResources().getString(R.string.lb)))){
            //The weight parameter is already in pounds and we want pounds or
            //The weight parameter is already in kg and we want kg.
            //We do nothing.
        }else if(toLb){
            //The weight parameter is in kg and we want lb instead.
            int[] lbWeight = getLbFromKg(weight, context.getResources().getString(R.string.kg));
            // Example: "70.0 kg" gives {154, 3}. That is written as 154, the point resource, 3, a
            // space and the lb text.
            weight = lbWeight[0] + context.getResources().getString(R.string.point) +lbWeight[1] + " " + context.getResources().getString(R.string.lb);

        }else {
            //The weight parameter is in lb and we want kg instead
            int[] kgWeight = getKgFromLb(weight, context.getResources().getString(R.string.lb));
            // Example: "150.0 lb" gives {68, 0}; see getKgFromLb for the trace.
            weight = kgWeight[0] + context.getResources().getString(R.string.point) +kgWeight[1] + " " + context.getResources().getString(R.string.kg);
        }

        return weight;
    }

    //Get the weight in Kg according to current setting
    public static float getWeightInKg(Context context, String weight){
        float floatWeight;
        // A string containing the kg text is parsed directly, for example "70.5 kg" gives 70.5.
        // Any other string is treated as pounds and converted.
        if(weight.contains(context.getResources().getString(R.string.kg))){
            floatWeight = Float.valueOf(weight.replace(context.getResources().getString(R.string.kg), "").trim());
        }else{
            int[] realWeight = getKgFromLb(weight, context.getResources().getString(R.string.lb));
            // Rebuilding the number from the two parts works because the fraction from getKgFromLb
            // is a single digit, produced by its "0.0" pattern; {68, 0} becomes 68.0.
            // Float.valueOf throws NumberFormatException on text it cannot read.
            floatWeight = Float.valueOf(realWeight[0] + "." + realWeight[1]);
        }

        return floatWeight;
    }

    //Get the integer and decimal parts of the weight value
    public static int[] getWeightFromString(String string, String text) {
        // Dots become spaces before the unit text is removed, so "70.5 kg" with text kg becomes
        // "70 5". A part that fails to parse stays 0, and input with no fractional part throws
        // ArrayIndexOutOfBoundsException, which is not caught.
        string = string.replace(".", " ").replace(text, "").trim();
        String[] strings = string.split(" ");

        int[] ints = new int[2];

        try {
            ints[0] = Integer.parseInt(strings[0]);
            ints[1] = Integer.parseInt(strings[1]);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        return ints;
    }

    //Get Kg from Lb string and text.
    public static int[] getKgFromLb(String strLb, String lb){
        // Null or empty input returns the fixed fallback {50, 0} without parsing.
        if(strLb == null || strLb.length() == 0){
            //Something bad happened, reset to default 50
            return new int[]{50, 0};
        }else{
            // Dots become spaces before the unit is removed, leaving the integer and the fraction
            // as two tokens. The input needs a fractional part, as configWeight's output has;
            // otherwise strings[1] is out of range and that exception is not caught.
            strLb = strLb.replace(".", " ").replace(lb, "").trim();
            String[] strings = strLb.split(" ");

            int[] finalArray = new int[2];
            // Locale.ROOT forces '.' as the decimal separator, so the formatted result can be
            // split on '.' in every device locale. A comma-decimal locale would give "68,0", and
            // the split would find no second part.
            DecimalFormat format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));

            try{
                // Example: "150.0 lb" becomes 150.0 × 0.45359237 = 68.039, formatted to one
                // decimal as "68.0" and split into {68, 0}.
                String kgString = String.valueOf(format.format((Double.parseDouble(strings[0] + "." + strings[1]) * 0.45359237)));
                String[] kgStringSplit = kgString.replace(".", " ").split(" ");
                finalArray[0] = Integer.parseInt(kgStringSplit[0]);
                finalArray[1] = Integer.parseInt(kgStringSplit[1]);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            return finalArray;
        }

    }

    //Get Lb from Kg string and text.
    public static int[] getLbFromKg(String strKg, String kg){
        // Null or empty input returns the fixed fallback {22, 0} without parsing.
        if(strKg == null || strKg.length() == 0){
            //Something bad happened, reset to default 22
            return new int[]{22, 0};
        }else {
            strKg = strKg.replace(".", " ").replace(kg, "").trim();
            String[] strings = strKg.split(" ");

            int[] finalArray = new int[2];
            DecimalFormat format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));

            try{
                // Example: "70.0 kg" becomes 70.0 × 2.20462262 = 154.32, formatted as "154.3" and
                // split into {154, 3}. The Locale.ROOT pattern keeps '.' as the separator here
                // too.
                String lbString = String.valueOf(format.format((Double.parseDouble(strings[0] + "." + strings[1]) * 2.20462262)));
                String[] lbStringSplit = lbString.replace(".", " ").split(" ");
                finalArray[0] = Integer.parseInt(lbStringSplit[0]);
                finalArray[1] = Integer.parseInt(lbStringSplit[1]);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            return finalArray;
        }
    }

    //Get the weight value from the string
    public static float getWeight(Context context, String string){
        float weight = 0;
        try {
            // Both unit texts are stripped, so a value in either unit parses; "70.5 lb" gives
            // 70.5. A null string is caught and gives 0, but text that is not a number throws
            // NumberFormatException to the caller.
            weight = Float.valueOf(string.replace(context.getResources().getString(R.string.kg), "").replace(context.getResources().getString(R.string.lb), "").trim());
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        return weight;
    }

    //Get the time left from milliseconds
    public static int[] getTimeLeft(long millis){
        // Division truncates: 125,999 ms is 125 s, giving {2, 5}.
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;

        return new int[]{minutes, seconds};
    }

    //Get the user's age according to the DOB
    public static int getAge(String dob) {
        // The input must be year, month and day separated by dashes.
        SimpleDateFormat dfDate  = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar now = Calendar.getInstance();
        final Calendar birth = Calendar.getInstance();

        try {
            // If parsing fails, birth keeps the current time, so the age works out to 0.
            birth.setTime(dfDate.parse(dob));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A birth date after now returns -1 instead of an age.
        if (birth.after(now)) {
            return -1;
        } else {
            // Starts from the year difference and subtracts one when this year's birthday has not
            // come yet. Example: 34 years apart, with a birthday on day 20 of the current month
            // and today being day 19, gives 33.
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);

            final int birthMonth = birth.get(Calendar.MONTH);
            final int nowMonth = now.get(Calendar.MONTH);
            if (birthMonth > nowMonth) {
                age--;
            } else if (nowMonth == birthMonth) {
                final int birthDay = birth.get(Calendar.DAY_OF_MONTH);
                final int nowDay = now.get(Calendar.DAY_OF_MONTH);

                if (birthDay > nowDay) {
                    age--;
                }
            }

            Log.d(TAG, "getAge: age: " + age);
            return age;
        }
    }

    //Helper to hide the keyboard
    public static void hideKeyboard(Activity activity, View editText){
        // A null view does nothing. Otherwise the view's window token tells the input method which
        // window's keyboard to hide.
        if (editText != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

    }

    //Get a date from time stamp
    public static String getDate(long millis){
        Date date = new Date(millis);
        // Uses the default locale and time zone: a month abbreviation, a two-digit day and a
        // four-digit year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    //Get the date with time from time stamp
    public static String getDateWithTime(long millis){
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy - HH:mm:ss aa", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    //Get date for fitbit API
    public static String getDateForFitBit(long millis){
        Date date = new Date(millis);
        // Gives a four-digit year, a two-digit month and a two-digit day separated by dashes, in
        // the device time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    //Get the run start time
    public static String getStartTimeForFitBit(long endTime, int runDuration){
        Date date;
        // Runs longer than 120 s start duration + 60 s before the end, and shorter runs get a
        // fixed 120 s window. Example: a 300 s run ending at 10:30 gives 10:24, and a 90 s run
        // gives 10:28.
        if(runDuration > 120){
            long startTime = endTime - (runDuration + 60) * 1000;
            date = new Date(startTime);
        }else{
            long startTime = endTime - 120 * 1000;
            date = new Date(startTime);
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    //Add seconds to a time string
    public static String addSeconds(String startTime, int seconds){
        // startTime must have three colon-separated numbers; fewer parts throw
        // ArrayIndexOutOfBoundsException.
        String[] timeSplit = startTime.split(":");

        // The date part is today's, but only the time of day is shown, and the add rolls past
        // midnight: "23:59:30" plus 45 gives "00:00:15".
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeSplit[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(timeSplit[1]));
        calendar.set(Calendar.SECOND, Integer.parseInt(timeSplit[2]));

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        calendar.add(Calendar.SECOND, seconds);

        return sdf.format(calendar.getTime());
    }

    //Get the end time for fitbit API
    public static String getEndTimeForFitBit(long endTime){
        Date date = new Date(endTime);
        // The end time in 24-hour hours and minutes; seconds are dropped, not rounded.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    //Get the date with time from time stamp based on user preferences
    public static String getDateWithTime(Context context, long millis){
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat;

        // Follows the device's 12- or 24-hour setting rather than the locale default.
        if (!android.text.format.DateFormat.is24HourFormat(context)){
            simpleDateFormat = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault());
        }else{
            simpleDateFormat = new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.getDefault());
        }

        return simpleDateFormat.format(date);
    }

    //Get the month and day for recent runs card
    public static String getMonthDay(long millis){
        Date date = new Date(millis);
        // Zero-padded, so month 3, day 5 gives 03/05; getMonthDayShort drops the padding and gives
        // 3/5.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static String getMonthDayShort(long millis){
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/d", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    //Get the measurement of {@param distance} according to the user preference
    public static String getDistance(Context context, float distance, boolean isMiles){
        // distance is taken in miles. Miles are shown rounded to two decimals, and kilometres come
        // from milesTokm. Example: 3.1 shows as 3.1 mi or 4.99 km (3.1 × 1.60934 = 4.989).
        if(isMiles){
            //We need miles
            return Utils.getFormatedNumber(Utils.roundNumber(distance, 2)) + " " + context.getResources().getString(R.string.mi);
        }else{
            //We need kilometers
            return Utils.getFormatedNumber(Utils.milesTokm(distance)) + " " + context.getString(R.string.km);
        }
    }

    //Get the measurement of {@param distance} according to the user preference
    public static Double getDistanceDouble(double distance, boolean isMiles){
        // The formatted text is parsed back into a number with the same locale's format, so
        // grouping and decimal commas ("1,234.56", "3,5") are read correctly. If the parse fails,
        // the input distance is returned as given, in miles.
        try {
            if(isMiles){
                //We need miles
                return NumberFormat.getNumberInstance(Locale.getDefault()).parse(Utils.getFormatedNumber(Utils.roundNumber(distance, 2))).doubleValue();
            }else{
                //We need kilometers
                return NumberFormat.getNumberInstance(Locale.getDefault()).parse(Utils.getFormatedNumber(Utils.milesTokm(distance))).doubleValue();
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }catch (ParseException e){
            e.printStackTrace();
        }
        return distance;

    }

    //Return the string miles or kilometers according to the user preference
    public static String getDistanceMeasurement(Context context, boolean isMiles){
        if(isMiles){
            //We need miles
            return context.getResources().getString(R.string.mi);
        }else{
            //We need kilometers
            return context.getString(R.string.km);
        }
    }

    //Return the string mph or kilometers according to the user preference
    public static String getSpeedMeasurement(Context context, boolean isMiles){
        if(isMiles){
            //We need miles
            return context.getResources().getString(R.string.mph);
        }else{
            //We need kilometers
            return context.getString(R.string.km);
        }
    }

    //Convert a distance in miles to kilometer and round up to 2 decimals
    public static double milesTokm(double miles){
        // Example: 5 miles is 8.0467 km, which rounds to 8.05.
        return roundNumber(miles * 1.60934, 2) ;
    }

    //Convert a distance in kilometer to mile and round up to 2 decimals
    public static double kmTomiles(double km){
        // Example: 5 km is 3.106855 miles, which rounds to 3.11.
        return roundNumber(km * 0.621371, 2);
    }

    //Get the distance value in string according to user preferences
    public static String getPaceUserPrefValue(boolean mph, float distance){
        // distance is the stored miles-per-hour value; in mph mode it is returned as the float's
        // own string.
        if(mph){
            return String.valueOf(distance);
        }else{
            // Going through String.valueOf keeps the float's short decimal form: 3.2f widened
            // directly is 3.2000000476837158, but read back from "3.2" it is 3.2. Example: 3.5 mph
            // becomes 5.63 km/h after milesTokm, then 5.6 at one decimal.
            return String.valueOf(roundNumber(milesTokm(Double.valueOf(String.valueOf(distance))), 1));
        }
    }

    //Get the distance value for a certain pace level (stride 1 = walk, 2 = jog, 3 = run)
    public static float getPaceUserPrefValue(int runStride, int level, boolean mph, User user){
        // Levels 1 to 6 select warm-up through cool-down, in the same order as getLevelString. The
        // string from the overload above is parsed back to a float, and any other stride or level
        // returns 0.
        if(runStride == 1){
            if(level == 1){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getWalk_warmUp()));
            }else if(level == 2){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getWalk_niceAndSteady()));
            }else if (level == 3){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getWalk_pickItUp()));
            }else if (level == 4){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getWalk_toTheMax()));
            }else if(level == 5){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getWalk_walkItOut()));
            }else if(level == 6){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getWalk_coolDown()));
            }
        }else if(runStride == 2){
            if(level == 1){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getJog_warmUp()));
            }else if(level == 2){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getJog_niceAndSteady()));
            }else if (level == 3){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getJog_pickItUp()));
            }else if (level == 4){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getJog_toTheMax()));
            }else if(level == 5){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getJog_walkItOut()));
            }else if(level == 6){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getJog_coolDown()));
            }
        }else if(runStride == 3){
            if(level == 1){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getRun_warmUp()));
            }else if(level == 2){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getRun_niceAndSteady()));
            }else if (level == 3){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getRun_pickItUp()));
            }else if (level == 4){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getRun_toTheMax()));
            }else if(level == 5){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getRun_walkItOut()));
            }else if(level == 6){
                return Float.valueOf(getPaceUserPrefValue(mph, user.getPace().getRun_coolDown()));
            }
        }

        return 0;
    }

    //Get the pace string according to mile per hour
    public static String getStrideUserPrefString(Context context, int level, boolean showText, User user){
        // Unit and stride come from shared preferences rather than from parameters: distancePref
        // defaults to true (mph), and runStride defaults to Constants.RUN_STRIDE_DEFAULT.
        SharedPreferences sharedPreferences = context.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        StringBuilder pace = new StringBuilder();

        boolean mph = sharedPreferences.getBoolean("distancePref", true);
        int runStride = sharedPreferences.getInt("runStride", Constants.RUN_STRIDE_DEFAULT);

        // Uses the same stride and level table as getPaceUserPrefValue. An unknown stride or level
        // appends no number, so with showText the result is just a space and the unit text.
        if(runStride == 1){
            switch (level){
                case 1: pace.append(getPaceUserPrefValue(mph, user.getPace().getWalk_warmUp())); break;
                case 2: pace.append(getPaceUserPrefValue(mph, user.getPace().getWalk_niceAndSteady())); break;
                case 3: pace.append(getPaceUserPrefValue(mph, user.getPace().getWalk_pickItUp())); break;
                case 4: pace.append(getPaceUserPrefValue(mph, user.getPace().getWalk_toTheMax())); break;
                case 5: pace.append(getPaceUserPrefValue(mph, user.getPace().getWalk_walkItOut())); break;
                case 6: pace.append(getPaceUserPrefValue(mph, user.getPace().getWalk_coolDown())); break;
                default: break;
            }
        }else if(runStride == 2){
            switch (level){
                case 1: pace.append(getPaceUserPrefValue(mph, user.getPace().getJog_warmUp())); break;
                case 2: pace.append(getPaceUserPrefValue(mph, user.getPace().getJog_niceAndSteady())); break;
                case 3: pace.append(getPaceUserPrefValue(mph, user.getPace().getJog_pickItUp())); break;
                case 4: pace.append(getPaceUserPrefValue(mph, user.getPace().getJog_toTheMax())); break;
                case 5: pace.append(getPaceUserPrefValue(mph, user.getPace().getJog_walkItOut())); break;
                case 6: pace.append(getPaceUserPrefValue(mph, user.getPace().getJog_coolDown())); break;
                default: break;
            }
        }else if(runStride == 3){
            switch (level){
                case 1: pace.append(getPaceUserPrefValue(mph, user.getPace().getRun_warmUp())); break;
                case 2: pace.append(getPaceUserPrefValue(mph, user.getPace().getRun_niceAndSteady())); break;
                case 3: pace.append(getPaceUserPrefValue(mph, user.getPace().getRun_pickItUp())); break;
                case 4: pace.append(getPaceUserPrefValue(mph, user.getPace().getRun_toTheMax())); break;
                case 5: pace.append(getPaceUserPrefValue(mph, user.getPace().getRun_walkItOut())); break;
                case 6: pace.append(getPaceUserPrefValue(mph, user.getPace().getRun_coolDown())); break;
                default: break;
            }
        }

        // The suffix follows the same mph preference that chose the conversion, for example 5.6
        // followed by a space and the kph text.
        if(showText){
            if(mph){
                pace.append(" " + context.getString(R.string.mph));
            }else{
                pace.append(" " + context.getString(R.string.kph));
            }
        }

        return pace.toString();
    }

    //Calculate the distance according to unit/h mph / kph
    public synchronized static double calculateDistance(float mph, int seconds){
        // Spans of two seconds or less count as no distance; otherwise hours = seconds / 3600. The
        // result is in the speed's distance unit: 6 mph for 600 s is 6 × 0.1667 = 1.0 mile.
        BigDecimal sec = BigDecimal.valueOf(0);
        if(seconds > 2){
            sec = BigDecimal.valueOf((double)seconds/3600);
        }

        return mph * sec.floatValue();
    }

    //Calculate the calories burned
    public static float calculateCaloriesBurned(float speed, int incline, float weightKg, float seconds) {
        // Durations of two seconds or less give 0 calories; otherwise minutes = seconds / 60.
        BigDecimal minutes = BigDecimal.valueOf(0) ;
        if (seconds > 2){
            minutes = BigDecimal.valueOf((double) seconds / 60);
        }

        final float coefficient = 26.8f;
        final float constant = 3.5f;

        float walkingFilter = 0.1f;
        float walkingConstant = 1.8f;

        float runningFilter = 0.2f;
        float runningConstant = 0.9f;

        float inclineDec = (float) incline / 100;
        float filter;
        float inclineConstant;

        double walkingStrideSpeed = 3.7;
        // Speeds at or below 3.7 use the walking factors and faster speeds use the running ones.
        // The incline factor is larger for walking (1.8) than for running (0.9).
        if (speed <= walkingStrideSpeed){
            //walking
            filter = walkingFilter;
            inclineConstant = walkingConstant;
        }else{
            //running
            filter = runningFilter;
            inclineConstant = runningConstant;
        }

        // Per minute: (26.8 × speed × filter + 26.8 × speed × inclineConstant × incline/100 + 3.5)
        // × weightKg / 200, then multiplied by minutes. Example, walking at 3 with incline 5, 70
        // kg, 600 s: 8.04 + 7.236 + 3.5 = 18.776, × 70 / 200 = 6.57 per minute, × 10 = 65.7.
        float coefficientInclineSpeed = (coefficient * speed * filter) + (coefficient * speed * inclineConstant * inclineDec);
        float netCoefficient = coefficientInclineSpeed + constant;
        float minuteCoefficient = netCoefficient * weightKg / 200f;
        return minuteCoefficient * minutes.floatValue();
    }

    //Round a number to the given number of decimals (half down)
    public static double roundNumber(double number, int decimal){
        if(decimal >= 0){
            // new BigDecimal(double) keeps the exact binary value, so HALF_DOWN acts only on exact
            // ties. 0.125 rounds to 0.12, while 2.675, stored just below that value, gives 2.67. A
            // negative decimal count returns 0.
            BigDecimal bigDecimal = new BigDecimal(number);
            bigDecimal = bigDecimal.setScale(decimal, BigDecimal.ROUND_HALF_DOWN);
            return bigDecimal.doubleValue();
        }
        return 0;
    }

    //Round the value to the given number of decimals (half down)
    public static double roundUp(double number, int decimal){
        if(decimal >= 0){
            // Same computation as roundNumber, including the 0 returned for a negative decimal
            // count.
            BigDecimal bigDecimal = new BigDecimal(number);
            bigDecimal = bigDecimal.setScale(decimal, BigDecimal.ROUND_HALF_DOWN);
            return bigDecimal.doubleValue();
        }
        return 0;
    }

    //Find the half of a number
    public static int findHalf(int number){
        Log.d(TAG, "---------------------------------------------------");
        Log.d(TAG, "findHalf: " + number);
        // Halves as a double, then rounds ties away from zero: 7 gives 4, 6 gives 3 and -7 gives
        // -4.
        BigDecimal bigDecimal = new BigDecimal((double)number/2);
        bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
        Log.d(TAG, "findHalf: half: " + bigDecimal.intValue());
        Log.d(TAG, "---------------------------------------------------");
        return bigDecimal.intValue();
    }

    //Display the number in proper format
    public static String getFormatedNumber(int number){
        // Uses the default locale's grouping marks: 1234567 shows as 1,234,567 in English or
        // 1.234.567 in German.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        return numberFormat.format(number);
    }

    //Display the number in proper format
    public static String getFormatedNumber(double number){
        // At most three fraction digits are kept, rounded half-even, so 1234.5678 shows as
        // 1,234.568 in an English locale.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        return numberFormat.format(number);
    }

    //Display the number in proper format
    public static String getFormatedNumber(float number){
        // The float is widened to double for formatting, and the three-digit limit hides the
        // widening error, so 0.1f still shows as 0.1.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        return numberFormat.format(number);
    }

    //Get the card titles
    public static String getCardTitle(Context context, int cardType){
        // Unknown card types return an empty string.
        String title = "";
        switch (cardType){
            case Constants.CARD_TREADRIZE: title = context.getString(R.string.treadrize); break;
            case Constants.CARD_USER_INFO: title = context.getString(R.string.user_profile); break;
            case Constants.CARD_SHARED_RUNS: title = context.getString(R.string.top_shared_runs); break;
            case Constants.CARD_MY_RUNS: title = context.getString(R.string.my_runs); break;
            case Constants.CARD_WEEKLY_STATS: title = context.getString(R.string.weekly_stats); break;
            case Constants.CARD_MONTHLY_STATS: title = context.getString(R.string.monthly_stats); break;
            case Constants.CARD_YEARLY_STATS: title = context.getString(R.string.yearly_stats); break;
            case Constants.CARD_STEPS: title = context.getString(R.string.steps); break;
            case Constants.CARD_CALORIES: title = context.getString(R.string.calories_burned); break;
            case Constants.CARD_DISTANCE: title = context.getString(R.string.distance); break;
            case Constants.CARD_HEART_RATE: title = context.getString(R.string.heart_rate); break;
            case Constants.CARD_STRETCHES_PRE: title = context.getString(R.string.pre_workout_stretches); break;
            case Constants.CARD_STRETCHES_POST: title = context.getString(R.string.post_workout_stretches); break;
            case Constants.CARD_LAST_RUN: title = context.getString(R.string.last_workout); break;
            case Constants.CARD_RUN_TYPES: title = context.getString(R.string.run_type_hills_intro); break;
            case Constants.CARD_DEFAULT_RUNS: title = context.getString(R.string.default_runs); break;
            case Constants.CARD_TIPS: title = context.getString(R.string.workout_tips); break;
            case Constants.CARD_FAV_RUNS: title = context.getString(R.string.my_fav_workouts); break;
            default: break;
        }

        return title;
    }

    //Get the type of the run
    public static String getTypeString(Context context, int runType){
        // Types outside 1 to 3 give an empty string.
        String typeString = "";
        switch (runType){
            case 1: typeString = context.getString(R.string.run_type_hills); break;
            case 2: typeString = context.getString(R.string.run_type_sprints); break;
            case 3: typeString = context.getString(R.string.run_type_distance); break;
            default: break;
        }
        return typeString;
    }

    //Get the level of the run
    public static String getLevelString(Context context, int speedLevel){
        // Levels 1 to 6 are the pace phases shared with getPaceColor, getPaceDescription and the
        // pace lookups; other values give an empty string.
        String levelString = "";

        switch (speedLevel){
            case 1:
                levelString = context.getString(R.string.warm_up);
                break;
            case 2:
                levelString = context.getString(R.string.nice_and_steady);
                break;
            case 3:
                levelString = context.getString(R.string.pick_it_up);
                break;
            case 4:
                levelString = context.getString(R.string.to_the_max);
                break;
            case 5:
                levelString = context.getString(R.string.walk_it_out);
                break;
            case 6:
                levelString = context.getString(R.string.cool_down);
                break;
            default:
                break;
        }

        return levelString;
    }

    //Get the color of the pace level
    public static int getPaceColor(Context context, int speedLevel){

        // An unknown level returns 0, which as an ARGB colour is fully transparent.
        int color = 0;

        switch (speedLevel){
            case 1:
                color = context.getResources().getColor(R.color.warmUp);
                break;
            case 2:
                color = context.getResources().getColor(R.color.niceAndSteady);
                break;
            case 3:
                color = context.getResources().getColor(R.color.pickItUp);
                break;
            case 4:
                color = context.getResources().getColor(R.color.toTheMax);
                break;
            case 5:
                color = context.getResources().getColor(R.color.walkOut);
                break;
            case 6:
                color = context.getResources().getColor(R.color.coolDown);
                break;
            default:
                break;
        }

        return color;
    }

    //Get the pace description
    public static String getPaceDescription(Context context, int paceLevel, int strideType){
        String description = "";

        // Levels 1, 5 and 6 have one text for every stride. Levels 2 to 4 choose by stride (1
        // walk, 2 jog, 3 run), and an unknown stride or level leaves the result empty.
        switch (paceLevel){
            case 1:
                description = context.getString(R.string.warmup_description);
                break;
            case 2:
                switch (strideType){
                    case 1:
                        description = context.getString(R.string.nice_and_steady_description_walk);
                        break;
                    case 2:
                        description = context.getString(R.string.nice_and_steady_description_jog);
                        break;
                    case 3:
                        description = context.getString(R.string.nice_and_steady_description_run);
                        break;
                }
                break;
            case 3:
                switch (strideType){
                    case 1:
                        description = context.getString(R.string.pick_it_up_description_walk);
                        break;
                    case 2:
                        description = context.getString(R.string.pick_it_up_description_jog);
                        break;
                    case 3:
                        description = context.getString(R.string.pick_it_up_description_run);
                        break;
                }
                break;
            case 4:
                switch (strideType){
                    case 1:
                        description = context.getString(R.string.to_the_max_description_walk);
                        break;
                    case 2:
                        description = context.getString(R.string.to_the_max_description_jog);
                        break;
                    case 3:
                        description = context.getString(R.string.to_the_max_description_run);
                        break;
                }
                break;
            case 5:
                description = context.getString(R.string.walkout_description);
                break;
            case 6:
                description = context.getString(R.string.cooldown_description);
                break;
            default:
                break;
        }

        return description;
    }

    //Generate an unique ID for each run
    public static String createRunId(){
        // A random UUID in its 36-character text form, so ids depend on neither time nor device.
        String runId = UUID.randomUUID().toString();
        Log.d(TAG, "createRunId: " + runId);
        return runId;
    }

    //Return a boolean if the signed in user is the app owner
    public static boolean isPelteRa(){
        try {
            // True only when a user is signed in and that user's email equals the fixed address.
            // Any exception, such as one from a null email, is logged and gives false.
            if (FirebaseAuth.getInstance().getCurrentUser() != null
                    && FirebaseAuth.getInstance().getCurrentUser().getEmail().equals("owner@example.com")) {
                return true;
            }
            return false;
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    //Clear error on the TextInputLayout
    public static void clearError(TextInputLayout textInputLayout){
        // Turning error mode off also removes the error view, so the layout stops reserving room
        // for it.
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
    }

    //Helper method to show a view with fade in/fade out
    public static void fadeView(Context context, View view, boolean fadeIn, int duration){
        if(fadeIn){
            // The fade-in runs inside an AnimationSet with fillAfter, so the fully visible end
            // state is kept. Alpha is set to 1 at the start because the animation's alpha
            // multiplies the view's own, and a view left at 0 by a fade-out would otherwise stay
            // hidden.
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(fadeInAnimation);
            animationSet.setDuration(duration);
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setAlpha(1);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animationSet);
        }else{
            // The fade-out has no fillAfter, so the view would snap back to full opacity when it
            // ends. Setting alpha to 0 in onAnimationEnd keeps it hidden, though it still takes
            // space and receives touches.
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setDuration(duration);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setAlpha(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * Returns the Sunday at the start of its day and the Saturday six days later at the end of its day. Which
     * Sunday is picked depends on the default locale's first day of the week. Where weeks start on
     * Monday, Calendar resolves to the Sunday that ends the current week.
     */
    public static Date[] getWeekStartEnd(Context context){
        Date firstOfWeek, lastOfWeek;

        //Date format
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        //Get the first of the week
        Calendar cal = Calendar.getInstance();
        // starting Sunday
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        firstOfWeek = cal.getTime();

        //Get last day of the week
        cal.add(Calendar.DATE, 6);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        lastOfWeek = cal.getTime();

        return new Date[]{firstOfWeek, lastOfWeek};
    }

    public static String getWeekString(Context context){
        StringBuilder stringBuilder = new StringBuilder();
        DateFormat dateFormatMonth = new SimpleDateFormat("MMMM", Locale.getDefault());
        DateFormat dateFormatDay = new SimpleDateFormat("d", Locale.getDefault());
        Date[] dates = getWeekStartEnd(context);

        // Compares the month names of the two ends. A week within one month reads like month 3-9,
        // and a week spanning two months reads like month 31 - next month 6, with spaces around
        // the dash only in that case.
        if(dateFormatMonth.format(dates[0]).equals(dateFormatMonth.format(dates[1]))){
            //The week is in the same month
            stringBuilder.append(dateFormatMonth.format(dates[0]) + " ");
            stringBuilder.append(dateFormatDay.format(dates[0]) + "-");
            stringBuilder.append(dateFormatDay.format(dates[1]));
        }else {
            //We have to display two months
            stringBuilder.append(dateFormatMonth.format(dates[0]) + " ");
            stringBuilder.append(dateFormatDay.format(dates[0]) + " - ");
            stringBuilder.append(dateFormatMonth.format(dates[1]) + " ");
            stringBuilder.append(dateFormatDay.format(dates[1]));
        }

        return stringBuilder.toString();
    }

    //Check if a date is in the current week
    public static boolean isInCurrentWeek(Context context, long timeStamp){
        Date date = new Date(timeStamp);
        Date[] dates = getWeekStartEnd(context);

        // Date.compareTo only returns -1, 0 or 1, so the product is non-negative exactly when the
        // timestamp lies between the two bounds, with both ends included. The first bound is at
        // midnight and the last at the end of its day.
        return dates[0].compareTo(date)*date.compareTo(dates[1]) >= 0;
    }

    //Get the month string for the current month
    public static String getMonthString(){
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.getDefault());
        return sdf.format(Calendar.getInstance().getTime());
    }

    //Check if a date is in the current month
    public static boolean isInCurrentMonth(long timeStamp){
        // Formatting both dates to month and year and comparing the text checks the calendar month
        // and the year together, in the default time zone. The same month of another year does not
        // match.
        SimpleDateFormat sdf = new SimpleDateFormat("MM yyyy", Locale.getDefault());

        Date date = new Date(timeStamp);
        Date currentDate = Calendar.getInstance().getTime();

        return sdf.format(date).equals(sdf.format(currentDate));
    }

    //Get the string for the current year
    public static String getYearString(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
        return sdf.format(Calendar.getInstance().getTime());
    }

    //Check if a date is in the current year
    public static boolean isInCurrentYear(long timeStamp){
        // Matches on the calendar year only, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());

        Date date = new Date(timeStamp);
        Date currentDate = Calendar.getInstance().getTime();

        return sdf.format(date).equals(sdf.format(currentDate));
    }

    //Display the history runs in a dialog fragment
    public static void displayHistoryRunDialog(final MainActivity activity, final Run run, RunHistory runHistory){
        //Get the current fragment
        final Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);

        //Create the fragment
        RunFragment runFragment = RunFragment.newInstance(activity.getUser(), run, runHistory, Constants.PAGE_HISTORY_FRAGMENT, -1, 0,
                null, 0, activity.getVoiceArrayList());
        //Replace the current fragment with the run fragment
        activity.getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getTag())
                .replace(R.id.main_container, runFragment).commit();
        // The first fragment in the manager's list names the back-stack entry, so Back returns to
        // it; an empty list makes get(0) throw. commit() is asynchronous, so the page and the nav
        // bar update before the replacement is applied.
        activity.setCurrentPage(MainActivity.PAGE_RUN);
        activity.animateNavBar(true);
    }

    //Build notifications
    public static Notification createNotification(Context context, String channelID, String title, String content, PendingIntent pendingIntent, int id){
        Notification notification;
        // Both branches build the same low-priority, auto-cancelling message notification with
        // default sound, vibration and lights. Only a non-null pendingIntent adds a tap action,
        // and id is the small icon resource.
        if(pendingIntent != null){
            notification = new NotificationCompat.Builder(context, channelID)
                    .setSmallIcon(id)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(content))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setColor(context.getApplicationContext().getResources().getColor(R.color.colorPrimaryVariant))
                    .setContentInfo(context.getString(R.string.app_name))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
        }else {
            notification = new NotificationCompat.Builder(context, channelID)
                    .setSmallIcon(id)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(content))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setColor(context.getApplicationContext().getResources().getColor(R.color.colorPrimaryVariant))
                    .setContentInfo(context.getString(R.string.app_name))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .build();
        }

        return notification;
    }

    //Show the notification
    public static void displayNotification(Context context, int mNotificationID, Notification notification){
        // A null notification is skipped; posting again with the same id replaces the notification
        // already shown.
        if(notification != null){
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(mNotificationID, notification);
        }
    }

    //Show the Notification for foreground services
    public static void displayForegroundServiceNotification(Service service, int mNotificationID, Notification notification, boolean bNotificationCompat){
        // On API 26 and above the service is promoted with startForeground using this
        // notification. On older versions nothing happens here, whatever bNotificationCompat is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(service.getApplicationContext());
            service.startForeground(mNotificationID, notification);
        } else if (bNotificationCompat && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //Do Nothing
            //A foreground service is only started from API 26
		}
	}

    //Clear a specific notification
    public static void clearNotification(Context context, int notificationId){
        // Cancels by the id used in displayNotification; an id with nothing showing does nothing.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    //Check if a run exists in the history of the user
    public static boolean isInHistory(ArrayList<Run> runHistory, String id){
        boolean isInHistory = false;

        try {
            // The loop checks every entry without stopping at the first match. A null list is
            // caught and gives false.
            for (Run run : runHistory) {
                if (run.getRunId().equals(id)) {
                    isInHistory = true;
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        return isInHistory;
    }

    //Check if a limitation time frame is over
    public static boolean isTimeFrameOver(long timeStamp, int timeFrame){
        boolean isOver = false;
        // A timestamp of 0 counts as never set and is never reported as over.
        if(timeStamp != 0){
            final Date pastDate = new Date(timeStamp);
            final long currentTime = new Date().getTime();
            final long lookBackTime = pastDate.getTime();
            // Integer division drops partial days, so 7 days and 23 hours count as 7.
            final long days = (currentTime - lookBackTime) / Constants.ONE_DAY;

            Log.d(TAG, "isTimeFrameOver: days: " + days);
            // Over only after more than timeFrame whole days, so 7 means from day 8 on. A future
            // timestamp gives negative days and is never over.
            if(days > timeFrame){
                isOver = true;
            }
        }

        return isOver;
    }

    //Get the substring before the first word starting with "("
    public static String getSubString(String string, String splitter){
        String[] split = string.split(" ");
        StringBuilder finalString = new StringBuilder();
        boolean continueLoop = false;

        // Once a word starts with "(", that word and every word after it are dropped, so "Hills
        // Run (Level 2) x" gives "Hills Run".
        for (String value : split) {
            if (value.startsWith("(") || continueLoop) {
                continueLoop = true;
            } else {
                finalString.append(value + " ");
            }
        }

        return finalString.toString().trim();
    }

    //Return a boolean if the time stamp is in future
    public static synchronized boolean isInFuture(long timeStamp){
        // The test is strictly later than now; a timestamp equal to the current millisecond is not
        // in the future.
        final Date queryDate = new Date(timeStamp);
        final Date todayDate = new Date(System.currentTimeMillis());
        return (todayDate.compareTo(queryDate)) < 0;
    }

    //Return a boolean if the date string is in future
    public static synchronized boolean isInFuture(String date){
        // Parses a month abbreviation, day and year in the default locale and time zone, to
        // midnight at the start of that day. A date therefore stops being in the future as soon as
        // its day begins. Unparseable text leaves queryDate at its creation time, which is not
        // after the later todayDate, so the result is false.
        final DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        Date queryDate = new Date();

        try {
            queryDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final Date todayDate = new Date(System.currentTimeMillis());
        return (todayDate.compareTo(queryDate)) < 0;
    }

    //Display the badge dialog
    public static void displayBadgeDialog(Activity activity, int badgeType) {
        // Uses a full-screen style with a transparent window background, so only the layout's own
        // shapes show.
        Dialog badgeDialog = new Dialog(activity, R.style.AlertDialogFullScreen);
        badgeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        badgeDialog.setContentView(R.layout.dialog_badge);
        badgeDialog.setCancelable(true);

        final TextView title_textView = badgeDialog.findViewById(R.id.title_textView);
        final TextView desc_textView = badgeDialog.findViewById(R.id.desc_textView);
        final ImageView badge_imageView = badgeDialog.findViewById(R.id.badge_imageView);

        // Types 0 to 3 are runs, distance, calories and steps, the same numbers displayUserDialog
        // passes. Other types show the layout's default texts and image.
        switch (badgeType){
            case 0: {
                title_textView.setText(activity.getResources().getString(R.string.runs_badge));
                desc_textView.setText(activity.getResources().getString(R.string.runs_badge_desc));
                badge_imageView.setImageResource(R.drawable.ic_badge_runs);
                break;
            }
            case 1: {
                title_textView.setText(activity.getResources().getString(R.string.distance_badge));
                desc_textView.setText(activity.getResources().getString(R.string.distance_badge_desc));
                badge_imageView.setImageResource(R.drawable.ic_badge_distance);
                break;
            }
            case 2: {
                title_textView.setText(activity.getResources().getString(R.string.calories_badge));
                desc_textView.setText(activity.getResources().getString(R.string.calories_badge_desc));
                badge_imageView.setImageResource(R.drawable.ic_badge_calories);
                break;
            }
            case 3: {
                title_textView.setText(activity.getResources().getString(R.string.steps_badge));
                desc_textView.setText(activity.getResources().getString(R.string.steps_badge_desc));
                badge_imageView.setImageResource(R.drawable.ic_badge_steps);
                break;
            }
        }

        final MaterialButton close = badgeDialog.findViewById(R.id.close_button);
        setHaptic(close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                badgeDialog.dismiss();
            }
        });

        badgeDialog.show();
    }

    //Display the user dialog for users with the only user ID
    public static void displayUserDialog(final Activity activity, final String userId){
        //Get the user object from its id
        Log.d(TAG, "getUserData: userId: " + userId);
        try {
            // The read is asynchronous; the callback runs later on the main thread and opens the
            // dialog only when the document exists. A failed read or a missing user is only
            // logged, so the caller sees nothing.
            FirebaseFirestore.getInstance().document("collectionUsers/" + userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "getUserInfo: Success");
                        try {
                            final DocumentSnapshot documentSnapshot = task.getResult();
                            if (documentSnapshot.exists()) {

                                // The document is mapped to User and a badge object is built from
                                // it. The overload below then shows the photo, name, registration
                                // date and badge counts.
                                final User userToDisplay = documentSnapshot.toObject(User.class);
                                TreadRBadge userBadge = new TreadRBadge(userToDisplay);

                                Log.d(TAG, "onComplete: userToDisplay: " + userToDisplay.getDisplayName());
                                Utils.displayUserDialog(activity, userBadge.getNewBadge(), userToDisplay.getPhotoUrl(),
                                        userToDisplay.getDisplayName(), userToDisplay.getRegistrationDate());
                            }
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(TAG, "getUserInfo: Failed: ");
                    }
                }
            });
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Display the user dialog
    public static void displayUserDialog(Activity activity, Badge userBadge, String photoUrl, String userName, long registrationDate) {
        // The dialog and all its listeners are built fresh on each call; nothing is kept between
        // calls.
        Dialog userDialog = new Dialog(activity, R.style.AlertDialogFullScreen);
        userDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        userDialog.setContentView(R.layout.dialog_user_info);
        userDialog.setCancelable(true);

        final ImageView photo_imageView = userDialog.findViewById(R.id.photo_imageView);

        final TextView userName_textView = userDialog.findViewById(R.id.userName_textView);
        final TextView regDate_textView = userDialog.findViewById(R.id.regDate_textView);

        final TextView runsBadge_textView = userDialog.findViewById(R.id.runsBadge_textView);
        final TextView distanceBadge_textView = userDialog.findViewById(R.id.distanceBadge_textView);
        final TextView caloriesBadge_textView = userDialog.findViewById(R.id.caloriesBadge_textView);
        final TextView stepsBadge_textView = userDialog.findViewById(R.id.stepsBadge_textView);

        final ImageView runsBadge_imageView = userDialog.findViewById(R.id.runsBadge_imageView);
        final ImageView distanceBadge_imageView = userDialog.findViewById(R.id.distanceBadge_imageView);
        final ImageView caloriesBadge_imageView = userDialog.findViewById(R.id.caloriesBadge_imageView);
        final ImageView stepsBadge_imageView = userDialog.findViewById(R.id.stepsBadge_imageView);

        //Photo
        Glide.with(activity).load(photoUrl).error(R.drawable.ic_profile_photo).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(photo_imageView);

        //Username and registration date
        userName_textView.setText(userName);
        // registrationDate is in epoch milliseconds and is formatted by getDate.
        regDate_textView.setText(activity.getResources().getString(R.string.treadr_user_since) + " " +
                Utils.getDate(registrationDate));

        //Badges values
        runsBadge_textView.setText(Utils.getFormatedNumber(userBadge.getRunsBadge()));
        distanceBadge_textView.setText(Utils.getFormatedNumber(userBadge.getDistanceBadge()));
        caloriesBadge_textView.setText(Utils.getFormatedNumber(userBadge.getCaloriesBadge()));
        stepsBadge_textView.setText(Utils.getFormatedNumber(userBadge.getStepsBadge()));

        //Badge images
        Utils.setHaptic(runsBadge_imageView);
        runsBadge_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.displayBadgeDialog(activity, 0);
            }
        });

        Utils.setHaptic(distanceBadge_imageView);
        distanceBadge_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.displayBadgeDialog(activity, 1);
            }
        });

        Utils.setHaptic(caloriesBadge_imageView);
        caloriesBadge_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.displayBadgeDialog(activity, 2);
            }
        });

        Utils.setHaptic(stepsBadge_imageView);
        stepsBadge_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.displayBadgeDialog(activity, 3);
            }
        });

        final MaterialButton close = userDialog.findViewById(R.id.close_button);
        setHaptic(close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userDialog.dismiss();
            }
        });

        userDialog.show();
    }

    //Get the number of the heart rate zone for the current user
    public static int getHeartRateZone(User user) {
        int zone;
        // If HEART_RATE_AGES ascends, the zone is the highest index from 1 to 9 whose age the user
        // has reached, and 0 below HEART_RATE_AGES[1]. Index 0 is never read, and the array needs
        // at least ten entries.
        if (user.getAge() < Constants.HEART_RATE_AGES[9]) {
            if (user.getAge() >= Constants.HEART_RATE_AGES[8]) {
                zone = 8;
            } else if (user.getAge() >= Constants.HEART_RATE_AGES[7]) {
                zone = 7;
            } else if (user.getAge() >= Constants.HEART_RATE_AGES[6]) {
                zone = 6;
            } else if (user.getAge() >= Constants.HEART_RATE_AGES[5]) {
                zone = 5;
            } else if (user.getAge() >= Constants.HEART_RATE_AGES[4]) {
                zone = 4;
            } else if (user.getAge() >= Constants.HEART_RATE_AGES[3]) {
                zone = 3;
            } else if (user.getAge() >= Constants.HEART_RATE_AGES[2]) {
                zone = 2;
            } else if (user.getAge() >= Constants.HEART_RATE_AGES[1]) {
                zone = 1;
            } else {
                zone = 0;
            }
        } else {
            zone = 9;
        }

        Log.d(TAG, "getHeartRateZone: " + zone);
        return zone;
    }

    //Check if the sale is displayed for the current user
    public static boolean isDisplaySale(Sale sale, User user, SharedPreferences sharedPreferences){
        // The checks run in order, and the first one that fails hides the sale: start date still
        // ahead, expiry reached, no user, a premium user on a free-only sale, or too few completed
        // runs. Empty date strings skip the date checks, and a run minimum of 0 skips the count.
        Log.d(TAG, "isDisplaySale: " + sale.getTitle());

        //Check the current date
        if(!sale.getStartDate().equals("") && isInFuture(sale.getStartDate())){
            // An unparseable start date counts as not in the future, so it does not hide the sale.
            return false;
        }

        // Expiry dates parse to midnight, so a sale is hidden from the start of its expiry day. An
        // unparseable expiry counts as not in the future and hides the sale.
        if(!sale.getExpiryDate().equals("") && !isInFuture(sale.getExpiryDate())){
            return false;
        }

        if(user == null){
            return false;
        }

        if(sale.isFreeUsersOnly() && user.isPremiumUser()){
            return false;
        }

        //Check the number of runs
        if(sale.getRunQtyMin() > 0 && user.getCompleteRunQty() < sale.getRunQtyMin()){
            return false;
        }

        return true;
    }

    //Make sure that emails match the exact pattern
    public static boolean verifyEmail(String strEmail) {
        if (strEmail == null) return false;
        // Create the Pattern using the regular expression
        Pattern pattern = Pattern.compile("^[(a-zA-Z-0-9-\\_\\+\\.)]+@[(a-z-A-z)]+\\.[(a-zA-z)]{2,3}$");
        // Used to match and validation email
        Matcher matcher = pattern.matcher(strEmail);
        // matches() requires the whole string to fit the pattern. After the @ the domain allows
        // exactly one dot followed by two or three characters, so a multi-part domain or a longer
        // ending does not match.
        return matcher.matches();

    }

    /**
     * Close failures are logged and swallowed, so callers can use this in finally blocks without
     * replacing an exception thrown earlier.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Works in two steps. doInBackground makes sure the share has a local image file, downloading
     * one if needed, and onPostExecute opens the system share chooser for that file. Only the
     * first argument passed to execute is used.
     */
    public static class ShareTask extends AsyncTask<SocialMediaShare, Void, SocialMediaShare> {
        /**
         * The reference is static, so every ShareTask instance shares it and it holds the context
         * from the most recent constructor call. Because it is weak, it does not keep that context
         * alive.
         */
        private static WeakReference<Context> context;

        public ShareTask(Context context){
            Log.d(TAG, "ShareTask: ");
            ShareTask.context = new WeakReference<>(context);
        }

        @Override
        protected SocialMediaShare doInBackground(SocialMediaShare... socialMediaShares) {
            // Downloads only when there is no image file yet and an internal path to save to;
            // otherwise the share is returned as given. This runs on the worker thread, so the
            // network read does not block the UI.
            if(socialMediaShares[0].getImageFile() == null && socialMediaShares[0].getInternalImagePath() != null){
                File file = new File(socialMediaShares[0].getInternalImagePath());
                InputStream inputStream = null;
                FileOutputStream os = null;
                try {
                    inputStream = new URL(socialMediaShares[0].getImageUrl()).openStream ();
                    Bitmap bitmap  = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                    os = new FileOutputStream(file);
                    // The format follows the URL ending: PNG for ".png" and JPEG at quality 80 for
                    // everything else, including URLs that end in a query string.
                    if(socialMediaShares[0].getImageUrl().endsWith(".png")){
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, os);
                    }else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                    }
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(os);
                }
                // The file is attached even when the download or write failed, so onPostExecute
                // shares whatever is at that path.
                socialMediaShares[0].setImageFile(file);
            }

            return socialMediaShares[0];
        }

        @Override
        protected void onPostExecute(SocialMediaShare socialMediaShare) {
            try {
                // Runs on the main thread. The file is exposed as a content URI through the
                // FileProvider authority, and FLAG_ACTIVITY_NEW_TASK allows starting from a
                // non-Activity context. If the weak context has been cleared, get() returns null,
                // the exception is caught and no chooser appears.
                final Intent shareIntent = new Intent();
                shareIntent.setType("image/*");
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, socialMediaShare.getSubject());
                shareIntent.putExtra(Intent.EXTRA_TEXT, socialMediaShare.getDescription());
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(context.get(), "com.peltera.runwithtreadr.provider",
                                socialMediaShare.getImageFile()));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.get().startActivity(Intent.createChooser(shareIntent, context.get().getResources().getString(R.string.share)));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
