/*
 * Reads a comma-joined list of scanned image paths from the "PrefStep6" preferences and keeps the
 * paths whose image can be opened and decoded. It turns the first kept image into JPEG bytes and
 * posts them, base64-encoded, in a form together with a language string. sendRequest drives the
 * whole path: GetFileImage filters the paths, the bytes land in the byteArray field, and a
 * Runnable on the UI thread builds and enqueues the OkHttp call. When the call succeeds, the
 * response body is stored in the UUID field from another UI-thread Runnable, so that field is set
 * only some time after sendRequest returns.
 */
package com.e.ncfuadmission.ui.statements;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.e.ncfuadmission.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SendApplicationRequest {

    //activity
    private Activity activity;

    //список путей к изображениям
    private ArrayList<String> imagePathArray = new ArrayList<>();

    //bitmap для преобразования пути файла картинки в массив байтов
    private Bitmap bitmap;

    private ByteArrayOutputStream byteArrayOutputStream;

    /**
     * Holds the JPEG bytes of the first kept image; it stays null when no path survives the check
     * or decoding fails, and then the form goes out without an image field.
     */
    private byte[] byteArray;

    //UUID заявления для связи с сервером
    private String UUID;

    //данные сохраненные в настройках
    private SharedPreferences sPref;

    /**
     * The activity supplies the content resolver, the preferences, the string resource and the UI
     * thread that sendRequest uses.
     */
    public SendApplicationRequest(Activity activity)
    {
        this.activity = activity;
    }

    //проверяем наличие файла по пути
    private boolean GetFileImage(String path)
    {
        // A path counts as usable only when the file can be opened through the content resolver
        // and decoded into a bitmap; an IOException from either step yields false, and the decoded
        // bitmap is discarded.
        Uri uri = Uri.fromFile(new File(path));
        try (InputStream inputStream = activity.getContentResolver().openInputStream(uri)) {
            MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
            return true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    //отправляем заявление
    public void sendRequest()
    {
        //получаем пути отсканированных документов из памяти
        sPref = activity.getSharedPreferences("PrefStep6", Context.MODE_PRIVATE);
        // An absent key gives the empty default, and splitting an empty string yields one empty
        // element.
        String path = sPref.getString("imagePathArray", "");
        String[] pathArray = path.split(",");

        //если есть documents, заполняем массив путей
        if(pathArray[0]!="")
        {
            // Paths are checked one by one, and the ones that open and decode are kept in their
            // stored order.
            for(int i=0; i<pathArray.length; i++)
            {
                if(GetFileImage(pathArray[i]))
                    imagePathArray.add(pathArray[i]);
            }
        }

        //если отсканированные пути заполнены, переводим изображение в массив байтов
        if(imagePathArray.size()!=0)
        {
            // Only the first kept path is encoded and sent; the other kept paths are collected but
            // not uploaded here.
            Uri uri = Uri.fromFile(new File(imagePathArray.get(0)));
            try (InputStream inputStream = activity.getContentResolver().openInputStream(uri)) {
                bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                byteArrayOutputStream = new ByteArrayOutputStream();
                // The bitmap is re-encoded as JPEG at quality 100, whatever format the file had.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byteArray = byteArrayOutputStream.toByteArray();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        // enqueue hands the network work to OkHttp's own threads, so this Runnable returns at once
        // and does not block the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run()
            {
                OkHttpClient client = new OkHttpClient();
                // The form carries the language string and, when an image was read, its bytes in
                // base64.
                FormBody.Builder formBodyBuilder = new FormBody.Builder()
                        .add("lang", activity.getString(R.string.application_language));
                if (byteArray != null) formBodyBuilder.add("image", Base64.encodeToString(byteArray, Base64.DEFAULT));
                FormBody formBody = formBodyBuilder.build();
                Request request = new Request.Builder()
                        .url("https://admission-portal.example/admission/UploadImage")
                        .post(formBody)
                        .tag("uploadImage")
                        .build();
                // A failed call only prints its stack trace, and UUID keeps its previous value.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A response outside the success range is ignored, leaving UUID unchanged.
                        if(response.isSuccessful()) {
                            // The body is read here on the OkHttp callback thread, and only the
                            // assignment is posted back to the UI thread.
                            String myResponse = Objects.requireNonNull(response.body()).string();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    UUID = myResponse;
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
