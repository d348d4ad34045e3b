/*
 * Shows the driver's stored picture and lets the driver replace it. onCreate stores the token,
 * which both server URLs need, and then calls getpic to show the current picture. The button opens
 * a content chooser through choosepiclauncher. The chosen image is read as a bitmap, compressed to
 * JPEG and posted as a multipart request through Volley. A successful upload calls getpic again so
 * that the new picture replaces the old one on screen.
 */
package com.obtarix.dartdrive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obtarix.dartdrive.util.apidata;
import com.obtarix.dartdrive.util.VolleyMultipartRequest;
import com.obtarix.dartdrive.util.driverpicresult;
import com.obtarix.dartdrive.util.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class driverpic extends AppCompatActivity {
    protected String token;
    /**
     * Registered as a field so that registration happens before the activity starts. A result
     * without a data Uri is ignored, and a failure to read the image is only printed, so nothing
     * is uploaded in either case.
     */
    final ActivityResultLauncher<Intent> choosepiclauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result-> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if(data!=null && data.getData()!=null){
                Uri selectedImageUri = data.getData();
                try{
                    Bitmap bitmap=MediaStore.Images.Media.getBitmap(getContentResolver(),selectedImageUri);
                    uploadBitmap(bitmap);
                }catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    });

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driverpic);

        Intent intent = getIntent();
        token = intent.getStringExtra("token");

        getpic();

        Button btnchoosepic = (Button)findViewById(R.id.btnuploadpic);
        btnchoosepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosepic();
            }
        });
    }

    private void choosepic(){
        Intent intent = new Intent();
        intent.setType("image/*");
        // With multiple selection off, the chooser returns one item as the intent's data Uri,
        // which is what the launcher callback reads.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,false);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        choosepiclauncher.launch(intent);
    }

    /**
     * Quality 20 on the 0–100 JPEG scale keeps the upload small at the cost of image detail; the
     * whole encoded file is returned as one byte array.
     */
    public byte[] getFileDataFromDrawable(Bitmap b) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Any successful network response triggers getpic, which reloads the picture from the server
     * instead of showing the local bitmap. Any Volley error only shows a toast, so the driver has
     * to choose the picture again to retry.
     */
    private void uploadBitmap(final Bitmap bitmap) {
        String filename = "uploadedpicture.jpg";
        String url = apidata.driverpicupload + token;
        //our custom volley request
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        getpic();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(driverpic.this, "Unable to upload the picture, please try again.", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The server receives the picture in a part named "image" with a fixed file name,
                // so every upload looks the same apart from its bytes.
                params.put("image", new DataPart(filename, getFileDataFromDrawable(bitmap)));
                return params;
            }
        };

        //adding the request to volley
        Volley.newRequestQueue(this).add(volleyMultipartRequest);
    }

    private void getpic(){
        // The server is expected to return a JSON array of driverpicresult. Only the first element
        // is used: found "1" means a picture exists, and pic holds it as Base64. Any exception
        // while fetching or parsing is swallowed, so the image view keeps its previous state.
        String url = apidata.driverpic + token;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                httpclient hc = new httpclient();
                try {
                    final driverpicresult[] pics=hc.Get(url, driverpicresult[].class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView iv=(ImageView) findViewById(R.id.imageView);
                            // An empty or null array, or found other than "1", hides the image
                            // view instead of leaving an older picture visible.
                            if(pics!=null && pics.length>0 && pics[0].found.equalsIgnoreCase("1")) {
                                byte[] imageBytes = Base64.decode(pics[0].pic, Base64.DEFAULT);
                                Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                                iv.setImageBitmap(decodedImage);
                                iv.setVisibility(View.VISIBLE);
                            }
                            else
                                iv.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception ex) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();
    }

}
