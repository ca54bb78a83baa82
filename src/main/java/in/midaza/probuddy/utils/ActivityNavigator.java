/*
 * Starts activities from any Context with FLAG_ACTIVITY_CLEAR_TOP set, so when the target activity
 * is already in the task, the activities above it are closed rather than a new copy being stacked
 * on top. One variant also attaches a Bundle of extras.
 */
package in.midaza.probuddy.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityNavigator {

    public static void startActivity(Context packageContext, Class<?> activityClass){
        Intent intent = new Intent(packageContext, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        packageContext.startActivity(intent);
    }

    /**
     * Same as startActivity, with no extra behaviour.
     */
    public static void openActivity(Context packageContext, Class<?> activityClass){
        startActivity(packageContext, activityClass);
    }

    public static void startActivityWithExtras(Context packageContext, Class<?> activityClass, Bundle extras){
        Intent intent = new Intent(packageContext, activityClass);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        packageContext.startActivity(intent);
    }

}
