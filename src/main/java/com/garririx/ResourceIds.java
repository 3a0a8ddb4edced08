/*
 * Holds integer resource identifiers as static fields, grouped into nested holder classes by
 * resource kind: colors, drawables, integers, strings and styles. Each holder and the outer class
 * has a private constructor, so none of them can be instantiated and the values are read only
 * through the static fields.
 */
package com.garririx;

public final class ResourceIds {
  private ResourceIds() {
  }

  public final static class color {
    public static int background = 2131034140;
    public static int colorAccent = 2131034160;
    public static int ic_background_color = 2131034182;

    private color() {
    }
  }

  public final static class drawable {
    public static int ic_launcher = 2131165308;
    public static int ic_notification = 2131165309;

    private drawable() {
    }
  }

  public final static class integer {
    public static int com_vk_sdk_AppId = 2131296259;

    private integer() {
    }
  }

  public final static class string {
    public static int app_name = 2131558428;
    public static int default_web_client_id = 2131558460;
    public static int gcm_defaultSenderId = 2131558467;
    public static int google_api_key = 2131558468;
    public static int google_app_id = 2131558469;
    public static int google_crash_reporting_api_key = 2131558470;
    public static int google_storage_bucket = 2131558471;
    public static int project_id = 2131558536;

    private string() {
    }
  }

  public final static class style {
    public static int GdxTheme = 2131624101;

    private style() {
    }
  }
}
