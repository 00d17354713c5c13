/*
 * Base widget provider that routes widget broadcasts and package change events through a license
 * check, then calls one overridable hook for each resulting status. onReceive keeps the widget ids
 * from the last update in a static field and clears them on disable; doAction reads them and
 * passes them to the hooks. Subclasses override getCallback to supply a custom action that also
 * triggers the check, and override the on* hooks to draw each state.
 */
package net.peltarel.android.license.sdk;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

 public class SdkAppWidgetProvider extends AppWidgetProvider {	
	/**
	 * Static, so ids stored by one broadcast are visible to later ones on any instance. It is null
	 * before an update with ids arrives and again after disable.
	 */
	private static int[] appWidgetIds;
	
	/**
	 * Returns null by default, so the callback branch never matches until a subclass returns an
	 * action string.
	 */
	protected String getCallback(){
		return null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		// Only a non-empty id array is stored and acted on; an update without ids is ignored.
		if(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)){
		    Bundle extras = intent.getExtras();
		    if(extras != null){
		        int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		        if(appWidgetIds != null && appWidgetIds.length > 0){
		        	SdkAppWidgetProvider.appWidgetIds = appWidgetIds;
		            this.doAction(context);
		        }
		    }
		}else if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)){
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					this.onDeleted(context, appWidgetIds);
				}
			}
		}else if(AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)){
			 this.onEnabled(context);
		}else if(AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)){
			SdkAppWidgetProvider.appWidgetIds = null;
			 this.onDisabled(context);
		}else if(action.equals(this.getCallback())){
			Logger.logd("SdkAppWidgetProvider => callback");
			 this.doAction(context);
		}else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)
        		|| Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
        	Logger.logd("SdkAppWidgetProvider => client install or uninstall");
        	// Gets the package name by stripping the package: prefix from the data URI; for
        	// example, package:com.example.app gives com.example.app.
        	final String pkgname = intent.getData().toString().replace("package:", "");
        	 // A package change triggers a check only when widget ids are stored and
        	 // LicenseToolkit.isClientPkgname accepts the package.
        	 if(SdkAppWidgetProvider.appWidgetIds != null && SdkAppWidgetProvider.appWidgetIds.length > 0){
        		 if (LicenseToolkit.isClientPkgname(pkgname)) {
        			 this.doAction(context);
        		 }
        	 }
         }
	}
	
	// Dispatches the widget license status to the matching callback.
	private void doAction(Context context){
		// Statuses 0 to 6 map in order to onUpdate and the six hooks below; any other value calls
		// nothing. The stored ids are passed as they are and may be null when this is reached
		// through the callback action before any update.
		final int status = LicenseToolkit.acquireClientAndLicenseForWidget(context);
		   Logger.logd("SdkAppWidgetProvider => status: "+status);
	       switch(status){
           case 0:
        	   this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
               break;
            case 1:
            	this.onClientNotInstall(context, AppWidgetManager.getInstance(context), appWidgetIds);
                break;
            case 2:
                this.onLicenseInvaild(context, AppWidgetManager.getInstance(context), appWidgetIds);
                break;
            case 3:
                this.onClientMustUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                break;
            case 4:
                this.onLoginClient(context, AppWidgetManager.getInstance(context), appWidgetIds);
                break;
            case 5:
                this.onVersionUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                break;
            case 6:
                this.onNetworkFail(context, AppWidgetManager.getInstance(context), appWidgetIds);
                break;
	       }
	}
    /**
     * Called when the store client is not installed. Does nothing unless overridden.
     */
	public void onClientNotInstall(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
    	
    }
    /**
     * Called when a version update is reported. Does nothing unless overridden.
     */
    public void onVersionUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){

    }

    /**
     * Called when the store client must be updated. Does nothing unless overridden.
     */
    public void onClientMustUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){

    }
    /**
     * Called when the license is invalid. Does nothing unless overridden.
     */
     public void onLicenseInvaild(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
     
     }

    /**
     * Called when the user has to log in to the store client. Does nothing unless overridden.
     */	
	public void onLoginClient(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){

    }
    /**
     * Called when the license check failed because of the network. Does nothing unless overridden.
     */
	public void onNetworkFail(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
		
	}

}
