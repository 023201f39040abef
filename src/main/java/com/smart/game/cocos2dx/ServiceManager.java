/*
 * Loads service objects named in the project.json asset and fans activity lifecycle events out to
 * them. setup stores the context, reads the list, builds each service by reflection and hands it
 * the GL surface view. init and each dispatch method then call the matching hook on every service
 * in list order. The list stays null until loadServices runs, so setup must come before init or
 * any dispatch. A single lazily created instance holds the list and the context.
 */
package com.smart.game.cocos2dx;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.smart.game.cocos2dx.service.SDKClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceManager {

	/**
	 * Null until loadServices runs; after that it is a list, possibly empty, in the order the
	 * names appear in the asset.
	 */
	private List<SDKClass> services = null;
	private Context appContext = null;
	private static ServiceManager instance = null;

	public static ServiceManager getInstance() {
		if (instance == null) {
			instance = new ServiceManager();
		}
		return instance;
	}

	/**
	 * Lines are joined without separators, so a multi-line JSON file arrives as one line. On a
	 * read error the partial text is cleared and an empty result is returned. The JSON parse in
	 * loadServices then rejects it.
	 */
	private String readAssetText(Context context, String assetName) {
		StringBuilder sb = new StringBuilder();
		AssetManager am = context.getAssets();
		try (BufferedReader bf = new BufferedReader(new InputStreamReader(am.open(assetName)))) {
			String line = null;
			while ((line = bf.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			sb.delete(0, sb.length());
		}
		return sb.toString().trim();
	}

	public void setup(GLSurfaceView glSurfaceView, Context context) {
		appContext = context;
		loadServices();
		for (SDKClass service : services) {
			service.setGLSurfaceView(glSurfaceView);
		}
	}

	/**
	 * Only services already loaded by setup receive init.
	 */
	public void init(Context context) {
		appContext = context;
		for (SDKClass service : services) {
			service.init(context);
		}
	}

	// Instantiates the service classes listed under "serviceClassPath" in the project.json asset.
	public void loadServices() {
		// Services are collected in a local list and assigned at the end, so a failing entry keeps
		// those built before it. With three names and the second failing, the list holds just the
		// first. Each name needs an accessible no-arg constructor and a type assignable to
		// SDKClass, or the loop stops there.
		List<SDKClass> temp = new ArrayList<SDKClass>();
		try {
			String projectConfigJsonStr = readAssetText(appContext, "project.json");
			JSONObject projectConfig = new JSONObject(projectConfigJsonStr);
			JSONArray serviceClassStrings = projectConfig.getJSONArray("serviceClassPath");
			if (serviceClassStrings == null) {
				return;
			}
			int serviceCount = serviceClassStrings.length();
			for (int i = 0; i < serviceCount; i++) {
				Class<?> serviceClass = Class.forName(serviceClassStrings
						.getString(i));
				SDKClass serviceObj = (SDKClass) (serviceClass
						.newInstance());
				temp.add(serviceObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		services = temp;
	}

	/**
	 * Each dispatch calls one hook on every service in list order. None catches exceptions, so a
	 * throwing service stops the ones after it.
	 */
	public void dispatchResume() {
		for (SDKClass service : services) {
			service.onResume();
		}
	}

	public void dispatchPause() {
		for (SDKClass service : services) {
			service.onPause();
		}
	}

	public void dispatchDestroy() {
		for (SDKClass service : services) {
			service.onDestroy();
		}
	}

	public void dispatchRestart() {
		for (SDKClass service : services) {
			service.onRestart();
		}
	}

	public void dispatchStop() {
		for (SDKClass service : services) {
			service.onStop();
		}
	}

	public void dispatchBackPressed() {
		for (SDKClass service : services) {
			service.onBackPressed();
		}
	}

	public void dispatchStart() {
		for (SDKClass service : services) {
			service.onStart();
		}
	}

	public void dispatchNewIntent(Intent intent) {
		for (SDKClass service : services) {
			service.onNewIntent(intent);
		}
	}

	public void dispatchActivityResult(int requestCode, int resultCode,Intent data) {
		for (SDKClass service : services) {
			service.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void dispatchSaveState(Bundle outState) {
		for (SDKClass service : services) {
			service.onSaveInstanceState(outState);
		}
	}

	public void dispatchRestoreState(Bundle savedInstanceState) {
		for (SDKClass service : services) {
			service.onRestoreInstanceState(savedInstanceState);
		}
	}

	public void dispatchConfigChanged(Configuration newConfig) {
		for (SDKClass service : services) {
			service.onConfigurationChanged(newConfig);
		}
	}

}
