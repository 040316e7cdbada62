/*
 * Holds the resource ids and main activity class that each client app supplies, so shared code
 * such as the widget service can read the icon, names, about text and other values without knowing
 * which client it runs in. Instances are not created here: getInstance finds one by asking the
 * given context, and then its application context, for the custom service name SERVICE.
 */
package es.cynotix.twolines.android.core.clientassets;

import android.content.Context;

/**
 * Esta clase la utilizaremos para setear los recursos nativos de cada
 * cliente, como el icono, el nombre de la app u otros, y para proveerlos.
 * 
 */
public class AssetManager {

	/**
	 * Name passed to getSystemService to look up the shared instance; some context must answer it,
	 * or getInstance throws.
	 */
	public static final String SERVICE = "es.cynotix.twolines.android.core.clientassets.AssetManager.SERVICE";

	/**
	 * Every int field holds an Android resource id and stays 0, which is not a valid resource,
	 * until its setter is called.
	 */
	private int							appIconRes;
	/**
	 * Activity class that the widget service uses as the target of the intent fired when the
	 * widget is clicked.
	 */
	private Class<?>					mainActivityClass;
	private int							appBigIconRes;
	private int							aboutTextRes;
	private int							appNameRes;
	private int							adMobIdRes;
	private int							hostAppProcessNameRes;
	private int							googlePlayHostAppURLRes;
	private int							hostAppNameRes;

	public static AssetManager getInstance(Context context) {
		AssetManager assetManager = (AssetManager) context
				.getSystemService(SERVICE);
		// The activity or service context may not know the custom service, so the application
		// context is tried next before giving up.
		if (assetManager == null) {
			assetManager = (AssetManager) context.getApplicationContext()
					.getSystemService(SERVICE);
			if (assetManager == null) {
				throw new IllegalStateException("assetManager not available");
			}
		}
		return assetManager;
	}

	public int getAppIconRes() {
		return appIconRes;
	}

	public void setAppIconRes(int appIconRes) {
		this.appIconRes = appIconRes;
	}

	public Class<?> getMainActivityClass() {
		return mainActivityClass;
	}

	public void setMainActivityClass(Class<?> mainActivityClass) {
		this.mainActivityClass = mainActivityClass;
	}

	public int getAppBigIconRes() {
		return appBigIconRes;
	}

	public void setAppBigIconRes(int appBigIconRes) {
		this.appBigIconRes = appBigIconRes;
	}

	public int getAboutTextRes() {
		return aboutTextRes;
	}

	public void setAboutTextRes(int aboutTextRes) {
		this.aboutTextRes = aboutTextRes;
	}

	public int getAppNameRes() {
		return appNameRes;
	}

	public void setAppNameRes(int appNameRes) {
		this.appNameRes = appNameRes;
	}

	public int getAdMobIdRes() {
		return adMobIdRes;
	}

	public void setAdMobIdRes(int adMobIdRes) {
		this.adMobIdRes = adMobIdRes;
	}

	public int getHostAppProcessNameRes() {
		return hostAppProcessNameRes;
	}

	public void setHostAppProcessNameRes(int hostAppProcessNameRes) {
		this.hostAppProcessNameRes = hostAppProcessNameRes;
	}

	public int getGooglePlayHostAppURLRes() {
		return googlePlayHostAppURLRes;
	}

	public void setGooglePlayHostAppURLRes(int googlePlayHostAppURLRes) {
		this.googlePlayHostAppURLRes = googlePlayHostAppURLRes;
	}

	public int getHostAppNameRes() {
		return hostAppNameRes;
	}

	public void setHostAppNameRes(int hostAppNameRes) {
		this.hostAppNameRes = hostAppNameRes;
	}

}
