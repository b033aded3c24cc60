/*
 * One-shot device location through the Baidu location SDK, exposed as a lazily created shared
 * instance. requestLocation first asks for coarse and fine location permissions. If they are
 * granted it calls startLocation, which configures a new client, waits for the first fix, stores a
 * simplified copy in the static latestLocation, reports the fix to the caller and stops the
 * client. If permission is denied, the callback receives null instead.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;

import androidx.annotation.Nullable;

import app.permission.PermissionCallback;
import app.permission.PermissionRequest;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.privetor.yourcar.YourCarApp;
import com.privetor.yourcar.data.SimpleBdLocation;

import java.util.List;

/**
 * 定位功能封装 <br/>
 */
public class LocationHelper
{
	/**
	 * The holder class is initialized only on first access, so INSTANCE is built lazily; the
	 * public constructor still allows other instances.
	 */
	public static class LocationHelperHolder
	{
		public static final LocationHelper INSTANCE = new LocationHelper();

		public static LocationHelper getInstance()
		{
			return INSTANCE;
		}
	}

	public static LocationHelper getInstance()
	{
		return LocationHelperHolder.getInstance();
	}

	public LocationHelper()
	{
	}

	public void requestLocation(final Activity activity, final LocationCallback locationCallback)
	{
		PermissionRequest.request(activity, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).onResult(new PermissionCallback()
		{
			@Override
			public void onGranted()
			{
				startLocation(locationCallback);
			}

			@Override
			public void onDenied(List<String> perms)
			{
				// Denial reports null and never starts the client, so callers must handle a null
				// location.
				locationCallback.onLocation(null);
			}
		});
	}

	/**
	 * Does not check permissions itself; calling it directly without them relies on the SDK's own
	 * behaviour. Each call creates and registers a fresh client.
	 */
	public void startLocation(final LocationCallback locationCallback)
	{
		// 使用 百度地图 SDK 定位
		LocationClient locationClient = new LocationClient(YourCarApp.Companion.getInstance());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests coordinates in the "bd09ll" coordinate type, which is what the BDLocation
		// latitude and longitude then carry.
		option.setCoorType("bd09ll");
		option.setIsNeedLocationPoiList(true);
		option.setIsNeedAddress(true);
		option.setIgnoreKillProcess(false);
		locationClient.setLocOption(option);
		// 注册定位监听
		locationClient.registerLocationListener(new BDAbstractLocationListener()
		{
			@Override
			public void onReceiveLocation(BDLocation bdLocation)
			{
				// Replaced on every fix, and shared through a static field by all callers and
				// instances.
				latestLocation = new SimpleBdLocation();
				// When the latitude's string form equals this exact value, an empty string is
				// stored instead of the number; the longitude check below follows the same rule.
				if(!String.valueOf(bdLocation.getLatitude()).equals("4.9E-324")){
					latestLocation.setLatitude(String.valueOf(bdLocation.getLatitude()));
				}else{
					latestLocation.setLatitude("");
				}

				if(!String.valueOf(bdLocation.getLongitude()).equals("4.9E-324")){
					latestLocation.setLongitude(String.valueOf(bdLocation.getLongitude()));
				}else {
					latestLocation.setLongitude("");
				}

				latestLocation.setProvince(bdLocation.getProvince());
				latestLocation.setCity(bdLocation.getCity());
				latestLocation.setDistrict(bdLocation.getDistrict());

				// The caller gets the raw BDLocation, not the simplified copy, and the client is
				// stopped only after the callback returns, so it delivers at most one fix per
				// start.
				locationCallback.onLocation(bdLocation);
				locationClient.stop();
			}
		});

		locationClient.start();
	}

	/**
	 * Stays null until the first fix arrives.
	 */
	public static SimpleBdLocation latestLocation;

	public static interface LocationCallback
	{
		void onLocation(@Nullable BDLocation bdLocation);
	}
}
