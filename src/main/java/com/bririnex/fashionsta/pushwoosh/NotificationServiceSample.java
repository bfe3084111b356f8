/*
 * Routes Pushwoosh push messages to screens of the app. onMessageReceived only logs, and leaves
 * display to the library. Opening a notification reaches handlePush through
 * startActivityForPushMessage. handlePush reads target, id and name from the payload into the
 * string fields, then picks a screen by target. If this package is on top of the most recent task,
 * that screen starts directly. Otherwise SplashActivity receives id, type and title. An unknown or
 * missing target starts the app's launcher activity with the raw payload instead.
 */
package com.bririnex.fashionsta.pushwoosh;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.util.Log;

import com.bririnex.fashionsta.FragmentsHandlerActivity;
import com.bririnex.fashionsta.NavigationDrawerActivity;
import com.bririnex.fashionsta.ProductDetailsActivity;
import com.bririnex.fashionsta.SplashActivity;
import com.bririnex.fashionsta.WebPageActivity;
import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

//Pushwoosh class to handle the push received and open
public class NotificationServiceSample extends NotificationServiceExtension {

    //To store and handle push data from pushwoosh server
    String strType = "", strId = "", strMessage = "", strTitle = "";
    /**
     * Shared by every branch that builds an intent and overwritten on each push. It is not read
     * again after startActivity.
     */
    Intent intentPush;



    /**
     * Returning false does not intercept the message, so the library goes on to show the
     * notification itself.
     */
    @Override
    public boolean onMessageReceived(PushMessage message) {
        //this method is called on each push message received
        //return true to intercept notification handling, if a push is a silent message, for example

        Log.d("Fashionsta", "NotificationService.onMessageReceived: " + message.toJson().toString());
        return false;
    }

    /**
     * The superclass method is not called, so the library's own activity start is replaced
     * entirely by handlePush.
     */
    @Override
    protected void startActivityForPushMessage(PushMessage message){
        //this method is called on Notification opened or on silent push received

        handlePush(message);
    }


    /**
     * The annotation is a lint hint and nothing here checks the thread. Target values are compared
     * case-sensitively, so for example "p" or "cat" fall through to the final launcher branch.
     */
    @MainThread
    private void handlePush(final PushMessage message) {
        Log.d("Fashionsta", "NotificationService.handlePush: " + message.toJson().toString());

        JSONObject jPush = null;
        jPush = message.toJson();

        // Each push starts from empty fields, so a key it lacks is never taken from an earlier push.
        strType = ""; strId = ""; strTitle = "";
        // If a read throws, the keys after it are skipped and keep the empty value set above.
        // Routing still runs with whatever was read.
        try {
            // Each key is read only if present; the equals checks below never get null.
            if (jPush.has("target")){
                strType = jPush.getString("target");
            }
            if (jPush.has("id")){
                strId = jPush.getString("id");
            }
            if (jPush.has("name")){
                strTitle = jPush.getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Notification Type Product - P
        if (strType.equals("P")) {

            // Every typed branch uses the same rule. If the top activity of the most recent task
            // belongs to this package, the target screen opens directly. Otherwise (or with no task
            // at all) SplashActivity starts with id, type and title so it can forward after startup.
            String strPackageName = "com.bririnex.fashionsta";
            // Each branch fetches the activity manager and top package again. The package name is
            // a fixed literal rather than the context's package name, so it must match the
            // installed package for the direct path to be taken.
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            // The task list is fetched twice, once for the empty check and once for the top
            // activity. With no task the result is "", which never equals the package name, so the
            // splash path is chosen.
            String topPackageName = am.getRunningTasks(1).isEmpty() ? "" : am.getRunningTasks(1).get(0).topActivity.getPackageName();

            // Example: target "P", id "42", name "Shirt" with the app in front starts
            // ProductDetailsActivity with id "42", title "Shirt" and fashion_id "0". With the app
            // not in front, SplashActivity gets id "42", type "P" and title "Shirt".
            if (topPackageName.equals(strPackageName)){
                Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);
                intent.putExtra("activity", "push");
                intent.putExtra("id", strId); //Product id passed
                intent.putExtra("title", strTitle); //Product Title passed
                intent.putExtra("fashion_id", "0");
                // NEW_TASK is needed because the start comes from the application context, not
                // from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            } else{

                intentPush = new Intent(getApplicationContext(), SplashActivity.class);
                intentPush.putExtra("activity", "push");
                intentPush.putExtra("id", strId);
                intentPush.putExtra("type", strType);
                intentPush.putExtra("title", strTitle);
                // NEW_TASK with RESET_TASK_IF_NEEDED brings an existing task of the app forward
                // and resets it as a launcher start would. This lets the splash screen begin
                // cleanly before it forwards to the target.
                intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getApplicationContext().startActivity(intentPush);
            }

        //Notification Type Category - CL and C
        }else if (strType.equals("CL") || strType.equals("C")) {

            String strPackageName = "com.bririnex.fashionsta";
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            String topPackageName = am.getRunningTasks(1).isEmpty() ? "" : am.getRunningTasks(1).get(0).topActivity.getPackageName();

            // CL and C share this route. NavigationDrawerActivity gets only id and title with no
            // type extra, so these extras alone do not tell the two targets apart.
            if (topPackageName.equals(strPackageName)){

                intentPush = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
                intentPush.putExtra("activity", "push");
                intentPush.putExtra("id", strId);
                intentPush.putExtra("title", strTitle);
                intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intentPush);
            } else{

                intentPush = new Intent(getApplicationContext(), SplashActivity.class);
                intentPush.putExtra("activity", "push");
                intentPush.putExtra("id", strId);
                intentPush.putExtra("type", strType);
                intentPush.putExtra("title", strTitle);
                intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getApplicationContext().startActivity(intentPush);
            }

        //Notification Type - T
        }else if (strType.equals("T")) {

            String strPackageName = "com.bririnex.fashionsta";
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            String topPackageName = am.getRunningTasks(1).isEmpty() ? "" : am.getRunningTasks(1).get(0).topActivity.getPackageName();

            if (topPackageName.equals(strPackageName)){

                // Target T opens the fragment host with urltype "tv" and type "product". The id
                // goes under the capitalised key "Id", unlike the lower-case "id" used on the
                // splash path.
                intentPush = new Intent(getApplicationContext(), FragmentsHandlerActivity.class);
                intentPush.putExtra("activity", "push");
                intentPush.putExtra("head", strTitle);
                intentPush.putExtra("type", "product");
                intentPush.putExtra("urltype", "tv");
                intentPush.putExtra("keyword", "");
                intentPush.putExtra("image", "");
                intentPush.putExtra("Id", strId);
                intentPush.putExtra("name", "");
                intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intentPush);
            } else{

                intentPush = new Intent(getApplicationContext(), SplashActivity.class);
                intentPush.putExtra("activity", "push");
                intentPush.putExtra("id", strId);
                intentPush.putExtra("type", strType);
                intentPush.putExtra("title", strTitle);
                intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getApplicationContext().startActivity(intentPush);
            }

        //Notification Type Page/banner - E
        }else if (strType.equals("E")) {

            String strPackageName = "com.bririnex.fashionsta";
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            String topPackageName = am.getRunningTasks(1).isEmpty() ? "" : am.getRunningTasks(1).get(0).topActivity.getPackageName();

            if (topPackageName.equals(strPackageName)){
                // The page screen reads its own keys: the title goes in as head and the id value
                // as link.
                intentPush = new Intent(getApplicationContext(), WebPageActivity.class);
                intentPush.putExtra("activity", "push");
                intentPush.putExtra("head", strTitle);
                intentPush.putExtra("link", strId); //strId -Contains URL
                intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intentPush);
            } else{

                intentPush = new Intent(getApplicationContext(), SplashActivity.class);
                intentPush.putExtra("activity", "push");
                intentPush.putExtra("id", strId);
                intentPush.putExtra("type", strType);
                intentPush.putExtra("title", strTitle);
                intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getApplicationContext().startActivity(intentPush);
            }

        //Notification Type Brand - B
        }else if (strType.equals("B")) {

            String strPackageName = "com.bririnex.fashionsta";
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            String topPackageName = am.getRunningTasks(1).isEmpty() ? "" : am.getRunningTasks(1).get(0).topActivity.getPackageName();

            if (topPackageName.equals(strPackageName)){

                // B and CAT build identical intents with urltype "category_id", so both targets
                // open the same kind of screen. Unlike T, no "name" extra is added.
                intentPush = new Intent(getApplicationContext(), FragmentsHandlerActivity.class);
                intentPush.putExtra("activity", "push");
                intentPush.putExtra("head", strTitle);
                intentPush.putExtra("type", "product");
                intentPush.putExtra("urltype", "category_id");
                intentPush.putExtra("keyword", "");
                intentPush.putExtra("image", "");
                intentPush.putExtra("Id", strId);
                intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intentPush);
            } else{

                intentPush = new Intent(getApplicationContext(), SplashActivity.class);
                intentPush.putExtra("activity", "push");
                intentPush.putExtra("id", strId);
                intentPush.putExtra("type", strType);
                intentPush.putExtra("title", strTitle);
                intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getApplicationContext().startActivity(intentPush);
            }

        //Notification Type Category - CAT
        }else if (strType.equals("CAT")) {

            String strPackageName = "com.bririnex.fashionsta";
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            String topPackageName = am.getRunningTasks(1).isEmpty() ? "" : am.getRunningTasks(1).get(0).topActivity.getPackageName();

            if (topPackageName.equals(strPackageName)){

                intentPush = new Intent(getApplicationContext(), FragmentsHandlerActivity.class);
                intentPush.putExtra("activity", "push");
                intentPush.putExtra("head", strTitle);
                intentPush.putExtra("type", "product");
                intentPush.putExtra("urltype", "category_id");
                intentPush.putExtra("keyword", "");
                intentPush.putExtra("image", "");
                intentPush.putExtra("Id", strId);
                intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intentPush);
            } else{

                intentPush = new Intent(getApplicationContext(), SplashActivity.class);
                intentPush.putExtra("activity", "push");
                intentPush.putExtra("id", strId);
                intentPush.putExtra("type", strType);
                intentPush.putExtra("title", strTitle);
                intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getApplicationContext().startActivity(intentPush);
            }

        //Other Notification Type
        }else{

            // Every other target lands here, including the empty one left when the payload has no
            // target key. The package's launch intent starts with the full JSON under
            // PUSH_RECEIVE_EVENT and without separate id, type or title extras.
            intentPush = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            intentPush.addCategory(Intent.CATEGORY_LAUNCHER);
            intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intentPush.putExtra("PUSH_RECEIVE_EVENT", message.toJson().toString());
            getApplicationContext().startActivity(intentPush);
        }

    }


}
