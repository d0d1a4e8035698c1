/*
 * Finds drawables and styles by name in the context's package; getIdentifier returns 0 when no
 * resource has that name.
 */
package app.ads;

import android.content.Context;

/**
 * 按名字查找资源，资源在游戏的包中
 */
public class ResourceUtil {

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}
}
