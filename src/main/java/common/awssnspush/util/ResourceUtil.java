package common.awssnspush.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * リソースユーティリティ.
 */
public class ResourceUtil {
    /**
     * 文字列リソースの取得.
     * @param context context
     * @param name リソース名
     * @return 文字列
     */
    public static String getString(Context context, String name) {
        int id = getIdentifier(context, "string", name);
        String result = null;
        // getIdentifier returns 0 when the name is not found, so null is returned instead.
        if (id > 0) {
            result = context.getString(id);
        }
        return result;
    }

    /**
     * リソースIDの取得.
     * @param context context
     * @param resourceType リソースタイプ
     * @param name リソース名
     * @return resource id
     */
    public static int getIdentifier(Context context, String resourceType, String name) {
        return context.getResources().getIdentifier(
                name,
                resourceType,
                context.getPackageName());
    }

    /**
     * システムリソースIDの取得.
     * @param resourceType リソースタイプ
     * @param name リソース名
     * @return resource id
     */
    public static int getSystemId(String resourceType, String name) {
        return Resources.getSystem().getIdentifier(
                name,
                resourceType,
                "android");
    }

    /**
     * dimensionリソースのピクセルサイズ取得.
     *
     * @param context context
     * @param name リソース名
     * @return pixel size(リソースが存在しない場合は0)
     */
    public static int getDimensionPixelSize(Context context, String name) {
        // The same variable holds the resource id and then the pixel size; 0 means the resource
        // was not found.
        int id = getIdentifier(context,"dimen",name);
        if (id > 0) {
            Resources res = context.getResources();
            id = res.getDimensionPixelSize(id);
        } else {
            id = 0;
        }
        return id;
    }
}
