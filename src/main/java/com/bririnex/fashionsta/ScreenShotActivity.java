/*
 * Shows a screenshot file passed in by the starting activity and lets the user share it, or close
 * the screen while keeping or deleting the file. The File arrives in the "picture" extra and is
 * shown with Glide. The share button wraps it in a FileProvider URI for an ACTION_SEND chooser.
 * The Done button opens a bottom sheet whose Save, Delete and Cancel choices decide what happens
 * to the file. The back key is disabled, so the bottom sheet's Save and Delete are the ways this
 * code closes the screen.
 */
package com.bririnex.fashionsta;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bririnex.fashionsta.helper.AppController;
import com.bririnex.fashionsta.helper.Global;

import java.io.File;
import java.util.Locale;

public class ScreenShotActivity extends AppCompatActivity
{
    private AppController appController;
    private Global globalClass;
    private TextView txtDone;
    private ImageView imgScreenShot, imgShare;
    private File imgFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_shot);

        appController = (AppController) getApplicationContext();
        globalClass = new Global(this);

        // Forces English for locale, default font and the Done label's typeface, regardless of any
        // saved language.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        FontsOverride.setDefaultFont(this, "DEFAULT", "en");

        Typeface typSemibold = Typeface.createFromAsset(getAssets(), globalClass.fontMedium("en"));

        txtDone = (TextView) findViewById(R.id.txtDone);
        imgScreenShot = (ImageView) findViewById(R.id.imgScreenShot);
        imgShare = (ImageView) findViewById(R.id.imgShare);

        imgShare.setColorFilter(getResources().getColor(R.color.black));

        txtDone.setTypeface(typSemibold);

        Bundle extras = getIntent().getExtras();
        // Precondition: the starting intent must carry a File under "picture". imgFile is shared
        // by the image view, shareIt and the Delete action.
        imgFile = (File) extras.get("picture");
        Glide.with(ScreenShotActivity.this).load(Uri.fromFile(imgFile))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imgScreenShot);

        imgShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shareIt();
            }
        });

        // The dialog is rebuilt and a fresh layout inflated on every tap of Done, so its listeners
        // always refer to the dialog currently shown.
        txtDone.setOnClickListener(new View.OnClickListener()
        {
            private BottomSheetDialog bottomSheerDialog;

            @Override
            public void onClick(View v)
            {
                final View view = getLayoutInflater().inflate(R.layout.screen_shot_alert, null);

                bottomSheerDialog = new BottomSheetDialog(ScreenShotActivity.this);
                view.setBackgroundColor(Color.TRANSPARENT);
                bottomSheerDialog.setContentView(view);
                bottomSheerDialog.setCanceledOnTouchOutside(true);
                bottomSheerDialog.setCancelable(false);

                final TextView txtSave = (TextView) view.findViewById(R.id.txtSave);
                final TextView txtDelete = (TextView) view.findViewById(R.id.txtDelete);
                final TextView txtCancel = (TextView) view.findViewById(R.id.tvCancel);

                txtSave.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        bottomSheerDialog.dismiss();
                        // Save keeps the file on disk and just closes the screen.
                        finish();
                    }
                });

                txtCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancel only closes the sheet, leaving the screenshot screen open.
                        bottomSheerDialog.dismiss();
                    }
                });

                txtDelete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        bottomSheerDialog.dismiss();
                        // Delete removes the screenshot file from storage before closing the
                        // screen.
                        imgFile.delete();
                        finish();
                    }
                });

                bottomSheerDialog.show();

                View parent = (View) view.getParent();
                parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        });
    }

    /**
     * The empty body swallows the back key, so the system back action does not close this screen.
     */
    @Override
    public void onBackPressed()
    {

    }

    private void shareIt()
    {
        // The authority is the package name plus ".fileprovider" and has to match a FileProvider
        // declared for the app. The file must also lie under one of that provider's configured
        // paths.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imgFile);

        // Only the presence of the "msg" extra is checked, never its value. With it, the share
        // adds an "Order Details" subject and text. Without it, only the image is sent.
        if (getIntent().hasExtra("msg"))
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Order Details");
            shareIntent.putExtra(Intent.EXTRA_TEXT,"Order Details");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the receiving app read access to the content URI, which it could not open
            // otherwise.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        }
        else
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        }
    }
}
