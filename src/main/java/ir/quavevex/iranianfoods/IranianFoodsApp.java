/*
 * Ends its own process at startup unless the device's manufacturer or brand, in lower case,
 * contains "samsung". This check runs before super.onCreate. The two static helpers read the
 * version name and version code of the package that holds a given class.
 */
package ir.quavevex.iranianfoods;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class IranianFoodsApp extends Application {
	
	@Override
	public void onCreate() {
		
		// The app only runs on Samsung devices
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		String brand = Build.BRAND.toLowerCase();
		if (			
			manufacturer.contains("samsung") ||
			brand.contains("samsung")
			) {
			//do nothing
		} else {			
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onCreate();		
	}	
	
	public static String getVersionName(Context context, Class<?> cls) 
	{
	  try {
	    ComponentName comp = new ComponentName(context, cls);
	    // The package name comes from a ComponentName built from the context and class; if the
	    // package is not found, the name helper returns null and the code helper returns -1.
	    PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	    return pinfo.versionName;
	  } catch (PackageManager.NameNotFoundException e) {
	    return null;
	  }
	}
	
	
	public static int getVersionCode(Context context, Class<?> cls) 
	{
	  try {
	    ComponentName comp = new ComponentName(context, cls);
	    PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	    return pinfo.versionCode;
	  } catch (PackageManager.NameNotFoundException e) {
	    return -1;
	  }
	}
	
	

}
