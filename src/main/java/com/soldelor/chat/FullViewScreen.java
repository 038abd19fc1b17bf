/*
 * Shows one image from a chat message full screen, together with its caption and a progress
 * spinner. onCreate sets up the ImageLoader, reads the serialized ConversationItem passed under
 * "message" and uses the first entry of its media list. A local path is loaded from disk if the
 * file exists. Otherwise the remote base URL plus the relative URL is decoded, stripped of its
 * query string and downloaded. The spinner shows while a download runs; on failure a toast names
 * the failure type.
 */
package com.soldelor.chat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldelor.android.ScaleImageView;
import com.soldelor.android.Utilities;
import com.soldelor.sdk.pojo.ConversationItem;
import com.soldelor.sdk.pojo.Media;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

public class FullViewScreen extends ActionBarActivity {
	ScaleImageView image;
	TextView captionTxt;
	ConversationItem message;
	ImageLoader loader;
	DisplayImageOptions options;
	String imageUrl;
	String[] splitted;
	ProgressBar spinner;
	TextView senderName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullview);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.nophotos).showImageOnFail(R.drawable.nophotos)
				.resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build();
		loader = ImageLoader.getInstance();
		loader.init(config);
		image=(ScaleImageView)findViewById(R.id.image);
		captionTxt=(TextView)findViewById(R.id.captionTxt);
		spinner=(ProgressBar)findViewById(R.id.loading);
		senderName=(TextView)findViewById(R.id.senderName);

		// The intent must carry a ConversationItem whose media list has at least one entry; only
		// element 0 is read.
		message=(ConversationItem)getIntent().getSerializableExtra("message");
		// A null caption hides the caption view; an empty caption still shows it.
		if(message.getMel().get(0).getCaption()!=null)
			captionTxt.setText(message.getMel().get(0).getCaption());	
		else
			captionTxt.setVisibility(View.GONE);

				if(message.getMel().get(0).getlPath()!=null){

					if(new File(message.getMel().get(0).getlPath().replaceAll("file:/+", "")).exists()==true)	{
						// This call passes no options, so it uses the defaults from the config
						// above; the listener puts the placeholder in the view when loading
						// starts.
						loader.displayImage("file://"+message.getMel().get(0).getlPath().replaceAll("file:/+", ""), image, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								image.setImageResource(R.drawable.nophotos);
							    super.onLoadingStarted(imageUri, view);
							}
						});
					}else{
						// A local path whose file is missing shows the placeholder and does not
						// try the remote URL.
						image.setImageResource(R.drawable.nophotos);
					}
					
				}else{
					String imageUrl =message.getMel().get(0).getmBUrl() + message.getMel()
							.get(0).getmUrl();
					imageUrl = Utilities.decodeUrl(imageUrl);
					// Splitting on "?" keeps the part before any query string, so "base/p.jpg?x=1"
					// loads "base/p.jpg"; a URL with no "?" is used whole.
					String[] splitted = imageUrl.split("\\?");
					loader.displayImage(splitted[0], image, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							String message = null;
							switch (failReason.getType()) {
								case IO_ERROR:
									message = "Input/Output error";
									break;
								case DECODING_ERROR:
									message = "Image can't be decoded";
									break;
								case NETWORK_DENIED:
									message = "Downloads are denied";
									break;
								case OUT_OF_MEMORY:
									message = "Out Of Memory error";
									break;
								case UNKNOWN:
									message = "Unknown error";
									break;
							}
							// The failure type chooses the toast text; the spinner is hidden
							// whatever the type.
							Toast.makeText(FullViewScreen.this, message, Toast.LENGTH_SHORT).show();
							spinner.setVisibility(View.GONE);
						}
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
				}
	}
}
