package app.util;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint({"StaticFieldLeak"})
public abstract class AppContextHolder {
  public static Context appContext;
}
