/*
 * Promotion screen opened by GumpSDK.showExchange: it shows an image file that was downloaded
 * beforehand. Tapping the image opens the download link in another app, and the close image only
 * finishes the screen. Opening the screen stores the show time, which keeps
 * GumpPreference.shouldShowExchange false for the next 24 hours. Closing it hands control back to
 * GumpSDK.start on the activity that launched it.
 */
package com.g.root;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.g.root.util.DeviceUtil;
import com.g.root.util.ResourceUtil;

public class ExchangeWindow extends Activity {
	private ImageView webImage;
	private ImageView closeImage;
	public static Activity sourceActivity=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(GumpSDK.getSettings().isScreenLandscape ?
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutByName(getApplicationContext(), "ex_win"));
		webImage=findViewById(ResourceUtil.getIdByName(getApplicationContext(), "web"));
		closeImage=findViewById(ResourceUtil.getIdByName(getApplicationContext(), "close"));
		Intent intent=getIntent();
		final String bitmapPath=intent.getStringExtra("bitmap");
		final String downUrl=intent.getStringExtra("downUrl");
		webImage.setImageBitmap(BitmapFactory.decodeFile(bitmapPath));
		webImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_VIEW);
				// The device id is joined with '&', so downUrl is expected to already carry a
				// query string.
				intent.setData(Uri.parse(downUrl+"&deviceId="+DeviceUtil.getDeviceId(ExchangeWindow.this)));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				ExchangeWindow.this.finish();
				
			}
		});
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExchangeWindow.this.finish();
			}
		});		
		GumpPreference.getInstance(this).setShowExchangeTime(System.currentTimeMillis());
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because onCreate already stored the show time, this second start skips the exchange and
		// opens ContainerActivity. Clearing the field keeps it from running again on a later
		// destroy.
		if(sourceActivity!=null){
			GumpSDK.start(sourceActivity);
			sourceActivity=null;
		}
	}
}
