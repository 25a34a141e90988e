/*
 * Collects the applicant's seven consent checkboxes and one photo, saves them to the "PrefStep9"
 * preferences, and reports whether the step is valid. A photo comes either from the camera,
 * through a pre-inserted MediaStore entry, or from the document picker. Both paths end in
 * createFileImage, which fixes EXIF rotation, caps the size, writes a JPEG into the app's files
 * directory and shows a thumbnail with a delete button. The shared fields imagePath, photoError
 * and errorVisible connect the thumbnail, the delete handler and the inline photo error. The Next
 * button validates everything, writes "step9_validation" to "PrefApplication" and finishes with
 * RESULT_OK only when all checks pass.
 */
package com.e.ncfuadmission.ui.statements;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.e.ncfuadmission.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Step9_ApplicationActivity extends Step {
    /**
     * The activity itself, kept as a Context for permission checks, content resolver access and
     * creating views.
     */
    private Activity activity;
    //коды запросов на открытие окон
    private static final int REQUEST_PICK_PHOTO = 1;
    /**
     * Request code for the document picker; onActivityResult switches on it and on
     * REQUEST_PICK_PHOTO.
     */
    private static final int REQUEST_PICK_DOCK = 2;
    /**
     * Absolute path of the saved photo, or null when there is none; a non-null value is the whole
     * "photo present" condition used by the Next button.
     */
    private String imagePath;
    private SharedPreferences sPref;
    private LinearLayout photoButtonLayout;
    private ConstraintLayout photoLayout;
    private View.OnClickListener imageDelete;
    /**
     * The error TextView that setError inserts under the photo block, or null while no photo error
     * is shown; that null check stops a second copy being added.
     */
    private TextView photoError = null;
    /**
     * Becomes true after the first Next press, so deleting the photo later shows the photo error
     * again at once.
     */
    private boolean errorVisible = false;

    /**
     * MediaStore entry the camera writes into; it must survive until onActivityResult, so it is
     * also saved in the instance state.
     */
    private Uri outputFileUri;

    //начальный метод, который отвечает за весь интерфейс
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //загрузка лейаута
        setContentView(R.layout.activity_step9_application);
        activity = Step9_ApplicationActivity.this;
        // The camera app may outlive this activity: its output entry comes back with the state.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }

        //кнопка для перехода на 10 экран
        Button next = findViewById(R.id.buttonToFinalStep);

        //поля с чекбоксами
        CheckBox licenseCopyCheckBox = findViewById(R.id.licenseCopyCheckBox);
        CheckBox certificateCopyCheckBox = findViewById(R.id.certificateCopyCheckBox);
        CheckBox specialRightsInformationCheckBox = findViewById(R.id.specialRightsInformationCheckBox);
        CheckBox deadlinesCheckBox = findViewById(R.id.deadlinesCheckBox);
        CheckBox admissionRulesCheckBox = findViewById(R.id.admissionRulesCheckBox);
        CheckBox personalDataCheckBox = findViewById(R.id.personalDataCheckBox);
        CheckBox informationReliableCheckBox = findViewById(R.id.informationReliableCheckBox);

        TextView error = findViewById(R.id.error);

        //лейаут, который отвечает за добавление фотографии
        photoButtonLayout = findViewById(R.id.photoButtonLayout);
        photoLayout = findViewById(R.id.image_constraint_layout);

        //текст для перехода на лицензию вуза
        TextView licenseCopyLinkView = findViewById(R.id.licenseCopyLink);

        //создание SharedPreferences для предыдущей сессии
        sPref = getSharedPreferences("PrefStep9",MODE_PRIVATE);
        // Separate preferences file that holds only the step result flag, apart from this screen's
        // field values in sPref.
        final SharedPreferences application = getSharedPreferences("PrefApplication",MODE_PRIVATE);

        //метод для удаления фотографии
        imageDelete = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation leftRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
                Animation fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                // The delete button's parent is the abitPhotoLayout RelativeLayout that
                // createPhotoImageView fills with the thumbnail at index 0 and the button at index
                // 1.
                RelativeLayout viewGroup = (RelativeLayout) v.getParent();

                //анимация удаления изображения
                viewGroup.getChildAt(0).startAnimation(fade);
                viewGroup.getChildAt(1).startAnimation(fade);

                viewGroup.removeAllViews();
                //удаление файла по пути
                File file = new File(imagePath);
                // The result of delete is ignored, so a file that is already gone is not an error
                // here.
                file.delete();
                imagePath = null;

                photoButtonLayout.setVisibility(View.VISIBLE);
                photoButtonLayout.startAnimation(leftRightAnim);

                // The error is only re-shown after Next has been pressed once and none is
                // currently displayed.
                if(errorVisible && photoError == null){
                    setError(photoLayout, getString(R.string.select_photo));
                }

                //SharedPreferences для страницы шаг9
                SharedPreferences.Editor ed = sPref.edit();
                // imagePath is null here; putString with null removes the key, so the next
                // onCreate finds no saved photo.
                ed.putString("imagePath", imagePath);
                ed.commit();
            }
        };

        //обновление фотографии
        imagePath = sPref.getString("imagePath", null);
        // A saved path restores the thumbnail. If the file cannot be read, the path is dropped and
        // the add-photo buttons stay visible.
        if(imagePath != null){
            GetFileImage(imagePath);
        }

        //обновление всех полей (SharedPreference != null)
        licenseCopyCheckBox.setChecked(sPref.getBoolean("licenseCopyCheckBox", false));
        certificateCopyCheckBox.setChecked(sPref.getBoolean("certificateCopyCheckBox", false));
        specialRightsInformationCheckBox.setChecked(sPref.getBoolean("specialRightsInformationCheckBox", false));
        deadlinesCheckBox.setChecked(sPref.getBoolean("deadlinesCheckBox", false));
        admissionRulesCheckBox.setChecked(sPref.getBoolean( "admissionRulesCheckBox", false));
        personalDataCheckBox.setChecked(sPref.getBoolean("personalDataCheckBox", false));
        informationReliableCheckBox.setChecked(sPref.getBoolean("informationReliableCheckBox", false));

        //логика для кнопки "Далее"
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Valid only if all seven checkboxes are ticked and a photo exists; the two
                // conditions are folded into this flag in two stages.
                boolean step9_validation = true;
                //валидация
                if(!(licenseCopyCheckBox.isChecked() && certificateCopyCheckBox.isChecked()
                        && specialRightsInformationCheckBox.isChecked() && deadlinesCheckBox.isChecked()
                        && admissionRulesCheckBox.isChecked() && personalDataCheckBox.isChecked()
                        && informationReliableCheckBox.isChecked())){
                    step9_validation = false;
                }
                // The general error text depends only on the checkboxes; the missing photo has its
                // own error, added below.
                if(!step9_validation){
                    error.setVisibility(View.VISIBLE);
                } else {
                    error.setVisibility(View.GONE);
                }
                // Here the flag also takes the photo into account, so a fully ticked form without
                // a photo is still invalid.
                if(step9_validation && imagePath != null){
                    step9_validation = true;
                } else {
                    step9_validation = false;
                }

                //SharedPreferences для страницы шаг9
                SharedPreferences.Editor ed = sPref.edit();
                ed.putBoolean("licenseCopyCheckBox", licenseCopyCheckBox.isChecked());
                ed.putBoolean("certificateCopyCheckBox", certificateCopyCheckBox.isChecked());
                ed.putBoolean("specialRightsInformationCheckBox", specialRightsInformationCheckBox.isChecked());
                ed.putBoolean("deadlinesCheckBox", deadlinesCheckBox.isChecked());
                ed.putBoolean("admissionRulesCheckBox", admissionRulesCheckBox.isChecked());
                ed.putBoolean("personalDataCheckBox", personalDataCheckBox.isChecked());
                ed.putBoolean("informationReliableCheckBox", informationReliableCheckBox.isChecked());
                ed.commit();
                SharedPreferences.Editor ed2 = application.edit();
                // Other screens read this flag from "PrefApplication" to see whether step 9 is
                // complete.
                ed2.putBoolean("step9_validation", step9_validation);
                ed2.commit();

                if(imagePath == null){
                    setError(photoLayout, getString(R.string.select_photo));
                }

                // Set after setError so that it only affects later deletions, not this press.
                errorVisible = true;

                if(step9_validation){
                    Intent intent = new Intent();
                    // An empty intent with RESULT_OK tells the calling activity that the step is
                    // done.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    findViewById(R.id.correct_mistakes).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //логика для открытия окна для скачивания документов
    public void DownloadDocument(View view) {
        // Each case opens a fixed document address in whatever app handles ACTION_VIEW; a view id
        // not listed does nothing.
        switch (view.getId()) {
            case R.id.licenseCopyLink: //лицензия вуза
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://university.example/files/Licenziya-2016-2021g-novyi.pdf")));
                break;
            case R.id.certificateCopyLink: //свидетельство
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://university.example/files/svidetelstvo-o-gosudarstvennoj-akkreditacii_3369_27.03.2020.pdf")));
                break;
            case R.id.specialRightsInformationCheckBox: //правовая информация
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://university.example/files/Informaciya-o-predostavlenii-osobyh-prav-2021.pdf")));
                break;
            case R.id.deadlinesCheckBox: // "сроки..."
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://university.example/files/daty_priema.pdf")));
                break;
            case R.id.admissionRulesCheckBox: // "правилами приема и техническими требованиями по использованию дистанционных методов взаимодействия с абитуриентами"
                // This document has no address, so no app may take it: then nothing opens.
                Intent rules = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
                if (rules.resolveActivity(getPackageManager()) != null) startActivity(rules);
                break;
        }
    }

    /**
     * Opens the camera only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted; otherwise it
     * only asks for them, and the user must tap again after granting.
     */
    public void openCamera(View view) {

        // check Camera and Storage permission
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // The MediaStore entry is created empty with a JPEG MIME type; the camera app fills it
            // through EXTRA_OUTPUT.
            final ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            outputFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Read and write grants let the camera app open the content URI that this app owns.
            takePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            // With EXTRA_OUTPUT set, the result intent carries no image, so onActivityResult reads
            // the photo from outputFileUri.
            startActivityForResult(takePicture, REQUEST_PICK_PHOTO);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1
            );
        }
    }

    //метод открытия галереи (выбор фотографии)
    public void openPhoneStorage(View view) {
        Intent watchFoder = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        watchFoder.addCategory(Intent.CATEGORY_OPENABLE);
        watchFoder.setType("*/*");
        watchFoder.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/jpeg"});
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(watchFoder, REQUEST_PICK_DOCK);
        } else {
            // The permission dialog is asynchronous, so this second check usually runs before the
            // user answers and sees the old state.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(watchFoder, REQUEST_PICK_DOCK);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so the camera's target entry is still known if the
        // activity is recreated while the camera is open.
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    //метод в зависимости на выбор фотографии(загрузка выбранной фотографии)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing; the previous photo and imagePath stay as
        // they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PHOTO: {

                    final Uri path = outputFileUri;
                    // Tells observers of the entry that the camera has written to it before it is
                    // read back.
                    getContentResolver().notifyChange(path, null);
                    try {
                        createFileImage(path);
                        // The photo is kept only in the private file: the camera's gallery entry goes.
                        getContentResolver().delete(path, null, null);
                    } catch (Exception e) {
                        Toast.makeText(Step9_ApplicationActivity.this, "Failed to load", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case REQUEST_PICK_DOCK: {
                    // For a single pick the URI comes from getData; for several picks the items
                    // come from ClipData.
                    final Uri path = data.getData();

                    if (data.getClipData() != null) {
                        // Every item is written to the same file, so imagePath ends up as the last
                        // item's path, and each item adds its own thumbnail.
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            try {
                                createFileImage(data.getClipData().getItemAt(i).getUri());
                            } catch (Exception e) {
                                Toast.makeText(Step9_ApplicationActivity.this, "Failed to load", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        createFileImage(path);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Reads orientation first from a separate stream, then decodes the bitmap from the same URI,
     * resizes, rotates, saves and persists the path. IOExceptions are handled here; other
     * exceptions reach the caller.
     */
    private void createFileImage(Uri uri) {
        try {
            //ориентация фотографии
            int orientation = 0;
            try (InputStream inputStream = activity.getContentResolver().openInputStream(uri)) {
                ExifInterface exif = new ExifInterface(inputStream);
                // A missing tag yields ORIENTATION_UNDEFINED, which the switch maps to 0 degrees
                // like every value other than the three rotations.
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;
                    default:
                        orientation = 0;
                        break;
                }
            }
            //создание битмапа из пути к файлу
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            //нужные размеры, а так же коэффициент который изменяет ширину/высоту в зависимости от размеров входящей картинки
            int needSize = 1920;
            double pixelWidth = bitmap.getWidth();
            double pixelHeight = bitmap.getHeight();
            // The larger side is capped at 1920 pixels. For a 4000×3000 image the width is larger,
            // so scaleCenterCrop gets (int)(1920*0.75)=1440 and 1920; a 3000×4000 image gives 1920
            // and 1440. An image whose sides are both 1920 or less is kept unchanged.
            if (pixelWidth > needSize || pixelHeight > needSize) {
                if (pixelWidth < pixelHeight) {
                    bitmap = scaleCenterCrop(bitmap, needSize, (int) (needSize * (pixelWidth / pixelHeight)));
                } else if (pixelWidth > pixelHeight) {
                    bitmap = scaleCenterCrop(bitmap, (int) (needSize * (pixelHeight / pixelWidth)), needSize);
                } else {
                    bitmap = scaleCenterCrop(bitmap, needSize, needSize);
                }
            }
            //поворачивание фотографии на нужное количество градусов
            Matrix matrix = new Matrix();
            // Rotation is applied after resizing, to the smaller bitmap; with 0 degrees
            // createBitmap just copies it.
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            //поиск папки для сохранения файла
            File path = getAppExternalFilesDir();
            File file = null;
            // Below Android Q the photo goes in an "NCFU" subfolder as "step9.dv"; from Q on it is
            // ".step9.jpg" directly in the directory. Either way each new photo overwrites the
            // previous one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                file = new File(path, "/NCFU");
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(file, "step9.dv");
            } else {
                file = new File(path, ".step9.jpg");
            }

            OutputStream filOutputStream = new FileOutputStream(file);
            //сам bitmap
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, filOutputStream);

            filOutputStream.flush();
            filOutputStream.close();

            // The path is set only after the file is fully written and closed, so a failed write
            // leaves the previous value.
            imagePath = file.getPath();

            // The thumbnail is built from the rotated full bitmap, not re-read from the file.
            createPhotoImageView(bitmap);

            //SharedPreferences для страницы шаг9
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString("imagePath", imagePath);
            ed.commit();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
        }
    }

    //обращение по пути к фотографии
    private void GetFileImage(String imagePath) {
        // A plain file URI, so the content resolver reads the private file directly.
        Uri uri = Uri.fromFile(new File(imagePath));
        // The stream is opened only to test that the file can be read; the bitmap is decoded
        // separately by getBitmap.
        try (InputStream inputStream = activity.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap;
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            createPhotoImageView(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            // The parameter hides the field, so this.imagePath is needed to clear the stored path;
            // the add-photo buttons then remain visible.
            this.imagePath = null;
        }
    }

    //создание нужного imageview для фотографии
    private void createPhotoImageView(Bitmap bitmap) {
        // Sizes are in dp, turned into pixels for the current screen; at density 2.0, 140dp×105dp
        // becomes 280×210 pixels.
        int abitPhotoWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        int abitPhotoHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());
        int abitPhotoMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        // The thumbnail is cut to 140×105 dp and then its corners are rounded with a 10 dp radius.
        bitmap = scaleCenterCrop(bitmap, abitPhotoWidth, abitPhotoHeight);
        bitmap = getRoundedCornerBitmap(bitmap, radius);

        ImageView img = new ImageView(activity);
        img.setImageBitmap(bitmap);
        img.setPadding(abitPhotoMargin, 0, abitPhotoMargin, 0);
        RelativeLayout abitPhotoLayout = findViewById(R.id.abitPhotoLayout);
        abitPhotoLayout.addView(img);

        ImageView delete = new ImageView(activity);
        delete.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_image_delete));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The delete icon sits at the end edge of the RelativeLayout, over the thumbnail; the
        // delete handler relies on it being the second child.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.topMargin = abitPhotoMargin;
        layoutParams.rightMargin = radius;
        delete.setLayoutParams(layoutParams);
        delete.setOnClickListener(imageDelete);
        abitPhotoLayout.addView(delete);

        // INVISIBLE keeps the button row's space in the layout, unlike GONE; imageDelete makes it
        // visible again.
        photoButtonLayout.setVisibility(View.INVISIBLE);

        // A shown photo error is removed as soon as a photo appears, and the photo block's
        // background is reset.
        if(photoError != null){
            ((LinearLayout)photoError.getParent()).removeView(photoError);
            photoLayout.setBackground(null);
            photoError = null;
        }
    }

    //удобный метод для создания ошибки, для переданного parent и text
    private void setError(ConstraintLayout cl, String text) {
        // Only one photo error exists at a time; later calls do nothing until createPhotoImageView
        // clears photoError.
        if(photoError == null){
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

            TextView textView = new TextView(activity);
            textView.setText(text);
            textView.setTextColor(getColor(R.color.validate_red));

            // The ConstraintLayout must sit directly inside a LinearLayout, or this cast fails.
            LinearLayout parent = (LinearLayout) cl.getParent();
            // Index just after the photo block, so the error appears directly under it.
            int pos = parent.indexOfChild(cl) + 1;

            textView.setBackground(ContextCompat.getDrawable(activity, R.drawable.application_error_textview));
            photoError = textView;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(padding, 0, padding, 0);
            textView.setLayoutParams(params);
            parent.addView(textView, pos);
        }
    }
}
