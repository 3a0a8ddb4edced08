/*
 * Stores the launch platform and classifies it as desktop or not.
 */
package com.garririx.platform;

public final class VkLaunchPlatform{

	private static String platform;

	private VkLaunchPlatform(){
	}

	public static boolean isDesktopClient(){
		// Before setPlatform, or with an empty value, the client counts as desktop;
		// "mobile_android" gives false.
		return platform == null
			|| platform.isEmpty()
			|| "desktop_web".equals(platform)
			|| "web_external".equals(platform)
			|| platform.startsWith("desktop_")
			// iPad считаем десктопом.
			|| platform.equals("mobile_ipad");
	}

	public static void setPlatform(String platform){
		VkLaunchPlatform.platform = platform;
	}

}
