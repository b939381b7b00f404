package app.util;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint({"StaticFieldLeak"})
public abstract class AppContextHolder {
  public static Context appContext;
  // Same Context under the name Kotlin callers read; App.onCreate sets both.
  public static Context context;
}
